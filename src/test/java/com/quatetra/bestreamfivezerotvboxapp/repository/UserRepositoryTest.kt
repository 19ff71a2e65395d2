/*
 * Robolectric tests of UserRepository and the shared database it wraps. They cover users and
 * playlists, per-user catalogue imports and their removal, import status, category and stream
 * reads, recently watched lists, EPG sources and programmes, and category sorting. Most calls act
 * for the user stored in the login preferences, so tests switch users with login before seeding or
 * reading. Row counts are read back with raw SQL on the tables cats, streams, parental, recent,
 * epg and import_status.
 */
package com.quatetra.bestreamfivezerotvboxapp.repository

import com.quatetra.bestreamfivezerotvboxapp.callback.*
import com.quatetra.bestreamfivezerotvboxapp.model.*
import com.quatetra.bestreamfivezerotvboxapp.utils.AppConst
import com.quatetra.bestreamfivezerotvboxapp.utils.Common
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()
    private val db = Common.repo!!
    private val repo = UserRepository(db, CustomNetworkRepositoryClass(context), context)

    private fun login(id: Int) = Common.loginPrefs(context).edit().putInt(AppConst.LOGIN_PREF_USER_ID, id).commit()

    /**
     * from is pasted into the SQL text, including any WHERE clause; args fill its ? placeholders
     * as strings.
     */
    private fun rows(from: String, vararg args: Any) =
        db.readableDatabase.rawQuery("SELECT COUNT(*) FROM $from", args.map { "$it" }.toTypedArray()).use { it.moveToFirst(); it.getInt(0) }

    /**
     * Writes one ? per value, so the values must follow the table's column order, e.g. epg takes
     * user, channel, title, start, stop.
     */
    private fun insert(table: String, vararg v: Any) =
        db.writableDatabase.execSQL("INSERT INTO $table VALUES (${v.joinToString { "?" }})", v)

    private fun user(name: String) = MultiUserDBModel().apply { username = name; serverUrl = "s"; type = "api" }

    private fun cat(id: String) = arrayListOf(LiveStreamCategoriesCallbackOneStream.Content(id, id))

    /**
     * Writes, for the current user, live categories 1 and 2, live streams 10, 11 and 12, movie
     * categories 3, 4 (parent 3) and 5, movies 20 and 21, series categories 6 and 7, and series 30
     * and 31. Each set comes in both the plain and OneStream forms.
     */
    private suspend fun seed() = with(repo) {
        addLiveCategories(listOf(LiveStreamCategoriesCallback().apply { categoryId = "1"; categoryName = "News" }), "")
        addLiveCategoriesOneStream(cat("2"), "")
        addAllAvailableChannel(listOf("10", "11").map { LiveStreamsCallback().apply { streamId = it; categoryId = "1" } }, "")
        addAllAvailableChannelOneStreamAPI(arrayListOf(LiveStreamsCallbackOneStreamAPI.Content("12", categoryId = "2")), "")
        addMovieCategories(listOf(VodCategoriesCallback("3"), VodCategoriesCallback("4", parentId = 3)), "")
        addMovieCategoriesOneStream(cat("5"))
        addAllAvailableMovies(listOf(VodStreamsCallback("20", added = "100")), "")
        addAllAvailableMoviesOneStreamAPI(arrayListOf(VodStreamsCallbackOneStream.Content("21", added = "200")), "")
        addSeriesCategories(arrayListOf(GetSeriesStreamCategoriesCallback("6")), "")
        addSeriesCategoriesOneStream(cat("7"))
        addAllSeriesStreams(arrayListOf(GetSeriesStreamCallback("30", lastModified = "300")), "")
        addAllSeriesStreamsOneStreamAPI(arrayListOf(GetSeriesStreamCallbackOneStream.Content("31", added = "50")), "")
    }

    @Test
    fun usersAndPlaylists(): Unit = runBlocking {
        val (a, b) = listOf("a", "b").map { db.addMultiUserDB(user(it)) }
        // A fresh model with a registered user's fields counts as registered.
        // getLoggedInUserAutoID gives b's ID, which getUserDetails reads back, and a null user
        // gives null.
        assertTrue(db.checkRegistration(user("a")) && !db.checkRegistration(user("c")))
        assertEquals(listOf("b", null), listOf(user("b"), null).map { db.getUserDetails(repo.getLoggedInUserAutoID(it))?.username })
        for (u in listOf(a, b)) {
            login(u)
            seed()
            listOf("password", "skip").forEach { insert("parental", u, it) }
        }
        repo.deleteDataForUser(a)
        repo.deletePasswordDataForUser(a, "api")
        repo.deleteFromParentalPasswordSkipStatus(a)
        repo.deleteUserAPI(a)
        assertEquals(listOf(b), repo.getAllUsers().map { it.id })
        assertEquals(0, repo.checkUserExists(a))
        // User a's rows are all gone. User b keeps 7 categories (2 live, 3 movie, 2 series), 7
        // streams (3 live, 2 movie, 2 series) and its 2 parental rows.
        assertEquals(listOf(0, 0, 0, 7, 7, 2), listOf(a, b).flatMap { u ->
            listOf("cats", "streams", "parental").map { rows("$it WHERE user_id = ?", u) }
        })
        // The picture file does not exist until it is written, and after the delete the check
        // gives false again.
        val pic = repo.checkPlaylistPictureExists("b", b).file
        pic.writeText("png")
        assertTrue(repo.checkPlaylistPictureExists("b", b).exists)
        assertTrue(repo.deletePlaylistPicturePath(pic))
        assertFalse(repo.checkPlaylistPictureExists("b", b).exists)
    }

    @Test
    fun importAndStatus(): Unit = runBlocking {
        for (u in listOf(1, 2)) { login(u); seed() }
        val counts = { listOf("live", "movie", "series").map { db.getStreamsCount(it) } + rows("cats WHERE user_id = ?", 2) }
        // User 2 has 3 live, 2 movie and 2 series streams, and 7 category rows.
        assertEquals(listOf(3, 2, 2, 7), counts())
        // A null list is refused with false.
        assertFalse(repo.addAllAvailableMoviesOneStreamAPI(null, ""))
        with(repo) {
            makeEmptyLiveCategory(2, "api", "")
            makeEmptyMovieCategory(2, "api", "")
            makeEmptySeriesCategories(2, "api", "")
            makeEmptyLiveStreams(2, "api", "", false)
            makeEmptySeriesStreams(2, "api", "", false)
            makeEmptyVODStreams(2, "api", "", true)
        }
        assertEquals(listOf(0, 0, 0, 0), counts())
        login(1)
        // Back as user 1, the live and series streams are still there but the movies are gone;
        // only the VOD call passed true.
        assertEquals(listOf(3, 0, 2, 0), counts())
        repo.addImportDataStatusList(arrayListOf(ImportStatusModel("live", "0"), ImportStatusModel("movie", "0")), "api")
        // Both statuses were stored under api, so m3u counts none.
        assertEquals(listOf(2, 0), listOf("api", "m3u").map { repo.getImportTableCount(it) })
        repo.updateImportStatus("live", "1")
        assertEquals(1, rows("import_status WHERE type = ? AND status = ?", "live", "1"))
        repo.deleteImportStatusForUser(1, "api")
        assertEquals(0, repo.getImportTableCount("api"))
    }

    @Test
    fun reads(): Unit = runBlocking {
        login(1)
        repo.addAllAvailableChannel(listOf(LiveStreamsCallback().apply { streamId = "13"; categoryId = "1" }), "")
        login(2)
        seed()
        // Category 1 counts user 2's streams 10 and 11 but not user 1's stream 13; category 2,
        // named "2", counts stream 12.
        assertEquals(listOf("1 News 2", "2 2 1"), db.allLiveCategories.map {
            "${it.liveStreamCategoryID} ${it.liveStreamCategoryName} ${it.liveStreamCounter}"
        })
        // Movie category 4 has parent 3, so the parental list, which takes only parent ID zero,
        // gives 3 and 5.
        assertEquals(listOf("12", "12", "345", "35", "67", "67"), with(repo) {
            listOf(
                getAllLiveCategoriesFromMainTable(), getAllliveCategoriesForParental(), getAllMovieCategoriesFromMainTable(),
                getAllMovieCategoriesHavingParentIdZeroForParental(), getAllSeriesCategoriesFromMainTable(), getAllSeriesCategoriesForParental()
            )
        }.map { l -> l.joinToString("") { it.liveStreamCategoryID!! } })
        // Category "0" gives all of the current user's live streams, here 10, 11 and 12.
        assertEquals(listOf("12", "101112"), listOf("2", "0").map { c -> db.getLiveStreamsByCategory(c).joinToString("") { it.streamId!! } })
        // Newest first by their added or modified value: movie 21 (200) comes before 20 (100), and
        // series 30 (300) before 31 (50).
        assertEquals(listOf("21", "20", "21", "20", "30", "31", "30", "31"), with(repo) {
            getLastAddedMovies("", 2).map { it.streamId } + getLastAddedMoviesOneStreamAPI("", 2).map { it.id } +
                getLastAddedSeries("", 2).map { it.seriesId } + getLastAddedSeriesOneStreamAPI("", 2).map { it.id }
        })
    }

    @Test
    fun recentlyWatched(): Unit = runBlocking {
        login(2)
        fun m(id: String, type: String) = RecentMoviesInfoModel(id, type = type)
        val left = { listOf(rows("recent WHERE user_id = ?", 2), rows("recent WHERE user_id = ?", 1)) }
        with(repo) {
            // Each user gets a movie, series and live row, and the OneStream add puts a fourth row
            // on the logged-in user 2, giving 4 and 3.
            for (u in listOf(1, 2)) listOf("movie", "series", "live").forEach { addToRecentMoviesSeriesInfoTable(m("1", it), "", u) }
            addToRecentMoviesSeriesInfoTableOneStream(m("9", "movie"))
            assertEquals(listOf(4, 3), left())
            clearRecentMoviesInfoTable("series")
            deleteALLLiveRecentlyWatched()
            deleteFromRecentMoviesSeriesInfoTableOneStream(2)
            // The three clears act only on user 2, leaving one of its four rows, while user 1
            // keeps three.
            assertEquals(listOf(1, 3), left())
            addToRecentMoviesSeriesInfoTable(m("2", "series"), "", 2)
            deleteALLRecentwatchMoviesSeries()
            deleteFromRecentMoviesSeriesInfoTable(1)
        }
        assertEquals(listOf(0, 0), left())
    }

    @Test
    fun epg(): Unit = runBlocking {
        login(2)
        repo.addEPGSource("P", "custom", "x", "0")
        repo.addEPGSource("P", "panel", "p", "1")
        // Gives 2 for the user that added sources and null for user 1, which has none.
        assertEquals(listOf(2, null), listOf(2, 1).map { repo.getPanelEPGSource(it) })
        for ((u, s) in listOf(2 to 200L, 2 to 0L, 2 to 100L, 1 to 100L)) insert("epg", u, "c", "t$s", s, s + 100)
        // Programmes that overlap 150 to 250, for the current user only, in start order: t100 (100
        // to 200) and t200 (200 to 300). t0 ends at 100, and user 1's t100 is not returned.
        assertEquals(listOf("t100", "t200"), db.getProgrammes("c", 150, 250).map { it.title })
        repo.makeEmptyEPGWithUserID(2, "api")
        repo.deleteAllEPGSources(2, "api")
        // Only user 1's programme row is left, and user 2 has no panel source.
        assertEquals(listOf(0, 1, null), listOf(db.getProgrammes("c", 0, 300).size, rows("epg"), repo.getPanelEPGSource(2)))
    }

    @Test
    fun sorting(): Unit = runBlocking {
        login(1)
        repo.addSortingCategories(arrayListOf(SortingModelClass("1", "live")))
        login(2)
        // User 2 gets categories 1 to 3 as live and 4 and 5 as movie; counts cover only the
        // current user, so user 1's entry is not counted.
        repo.addSortingCategories(ArrayList((1..5).map { SortingModelClass("$it", if (it < 4) "live" else "movie", it) }))
        assertEquals(5, repo.sortingTableCount())
        repo.deleteUnavailableCategoriesFromSortingTable("1, 3")
        repo.makeEmptySortingTable(false, "movie")
        // After the list removal and the movie clear, one of user 2's five entries is left.
        assertEquals(1, repo.sortingTableCount())
        repo.makeEmptySortingTable(true)
        assertEquals(0, repo.sortingTableCount())
        login(1)
        // The full clear emptied only user 2's entries; user 1 still has one.
        assertEquals(1, repo.sortingTableCount())
    }
}
