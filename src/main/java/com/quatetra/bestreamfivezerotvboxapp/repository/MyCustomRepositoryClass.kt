/*
 * Keeps every playlist's data in one SQLite file, tagging each row with the owning user id so that
 * several logins share the same tables. Imports go through addTo and insertAll, which write a
 * whole list in one transaction and replace any row that collides on the table's UNIQUE key. Reads
 * go through query, which binds every argument as text and maps each cursor row. Most methods take
 * the current user from Common on every call, so changing the stored user id changes which rows
 * are seen. Clearing works per user and per type, and some calls can clear a type for all users at
 * once.
 */
package com.quatetra.bestreamfivezerotvboxapp.repository

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.quatetra.bestreamfivezerotvboxapp.callback.*
import com.quatetra.bestreamfivezerotvboxapp.model.*
import com.quatetra.bestreamfivezerotvboxapp.utils.Common

/** The app's local database; rows belong to the given user, else to the current one. Types: live, movie, series. */
class MyCustomRepositoryClass(private val context: Context) : SQLiteOpenHelper(context, "app.db", null, 1) {
    /**
     * Other tables key their rows by user_id, type and item id, so re-importing an id replaces the
     * old row; epg, epg_sources and parental have no unique key and simply append.
     */
    override fun onCreate(db: SQLiteDatabase) {
        listOf(
            "users(id INTEGER PRIMARY KEY AUTOINCREMENT, name, username DEFAULT '', password, server_url DEFAULT '', type DEFAULT '')",
            "cats(user_id INTEGER, type, cat_id, name, parent_id INTEGER DEFAULT 0, UNIQUE(user_id, type, cat_id))",
            "streams(user_id INTEGER, type, stream_id, name, category_id, added, epg_channel_id, UNIQUE(user_id, type, stream_id))",
            "import_status(user_id INTEGER, login_type, type, status, UNIQUE(user_id, login_type, type))",
            "recent(user_id INTEGER, onestream INTEGER, type, stream_id, name, UNIQUE(user_id, onestream, type, stream_id))",
            "epg(user_id INTEGER, channel_id TEXT, title TEXT, start INTEGER, stop INTEGER)",
            "epg_sources(user_id INTEGER, name, source_type, url, is_default)",
            "sorting(user_id INTEGER, type, cat_id, position INTEGER, UNIQUE(user_id, type, cat_id))",
            "parental(user_id INTEGER, kind)"
        ).forEach { db.execSQL("CREATE TABLE $it") }
    }

    /**
     * The schema is at version 1, so the upgrade step does nothing.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Read on each call, so rows follow whichever user Common reports at that moment.
     */
    private fun uid() = Common.getCurrentUserID(context)

    /**
     * Pairs columns with row entries by position and stores each value as its text form; a null or
     * missing entry leaves the column out so its DEFAULT applies, e.g. a cats row without
     * parent_id gets 0.
     */
    private fun values(cols: Array<out String>, row: List<Any?>) =
        ContentValues().apply { cols.forEachIndexed { i, c -> row.getOrNull(i)?.let { put(c, "$it") } } }

    /**
     * endTransaction commits only if setTransactionSuccessful ran, so an exception rolls back
     * every row. A null list writes nothing and returns false; an empty list returns true.
     */
    private fun insertAll(table: String, rows: List<List<Any?>>?, vararg cols: String): Boolean {
        val db = writableDatabase
        db.beginTransaction()
        try {
            // CONFLICT_REPLACE deletes the row with the same UNIQUE key and inserts the new one
            // under a new rowid, which moves it to the end of rowid order.
            rows?.forEach { db.insertWithOnConflict(table, null, values(cols, it), SQLiteDatabase.CONFLICT_REPLACE) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return rows != null
    }

    /**
     * Arguments become text through string templates, so null binds as "null"; in comparisons an
     * INTEGER column's affinity turns numeric text back into a number. use closes the cursor.
     */
    private fun <T> query(sql: String, vararg args: Any?, row: (Cursor) -> T): ArrayList<T> =
        readableDatabase.rawQuery(sql, args.map { "$it" }.toTypedArray()).use { c ->
            ArrayList<T>().apply { while (c.moveToNext()) add(row(c)) }
        }

    /**
     * COUNT(*) always yields exactly one row, so index 0 exists.
     */
    private fun count(from: String, vararg args: Any?) = query("SELECT COUNT(*) FROM $from", *args) { it.getInt(0) }[0]

    private fun delete(table: String, where: String, vararg args: Any?) {
        writableDatabase.delete(table, where, args.map { "$it" }.toTypedArray())
    }

    /**
     * where is appended right after the table name, so it must begin with a space.
     */
    private fun users(where: String, vararg args: Any?) =
        query("SELECT id, name, username, password, server_url, type FROM users$where", *args) {
            MultiUserDBModel().apply {
                id = it.getInt(0); name = it.getString(1); username = it.getString(2)
                password = it.getString(3); serverUrl = it.getString(4); type = it.getString(5)
            }
        }

    fun getAllUsers(): ArrayList<MultiUserDBModel>? = users("")

    /**
     * Null when no row has that id.
     */
    fun getUserDetails(userID: Int): MultiUserDBModel? = users(" WHERE id = ?", userID).firstOrNull()

    /**
     * -1 for a null user or when no row matches username, server URL and type; null fields are
     * compared as empty text, which matches the columns' '' defaults.
     */
    fun getLoggedInUserAutoID(user: MultiUserDBModel?): Int = user?.run {
        users(" WHERE username = ? AND server_url = ? AND type = ?", username ?: "", serverUrl ?: "", type ?: "").firstOrNull()?.id
    } ?: -1

    fun checkRegistration(playlist: MultiUserDBModel): Boolean = getLoggedInUserAutoID(playlist) != -1

    /**
     * Returns the new row id, or -1 when SQLite's insert fails; null fields take their column
     * defaults.
     */
    fun addMultiUserDB(user: MultiUserDBModel): Int = with(user) {
        val cols = arrayOf("name", "username", "password", "server_url", "type")
        writableDatabase.insert("users", null, values(cols, listOf(name, username, password, serverUrl, type))).toInt()
    }

    /**
     * The result is 0 or 1, since id is the primary key.
     */
    fun checkUserExists(userID: Int): Int = count("users WHERE id = ?", userID)

    fun deleteUserAPI(userID: Int) = delete("users", "id = ?", userID)

    /**
     * Clears the user's content tables; the users row and the import_status and parental rows
     * stay.
     */
    fun deleteDataForUser(userID: Int) =
        listOf("cats", "streams", "recent", "epg", "epg_sources", "sorting").forEach { delete(it, "user_id = ?", userID) }

    fun deletePasswordDataForUser(userID: Int, loginType: String) = delete("parental", "user_id = ? AND kind = ?", userID, "password")

    fun deleteFromParentalPasswordSkipStatus(userID: Int) = delete("parental", "user_id = ? AND kind = ?", userID, "skip")

    /**
     * Rows are keyed by user, login type and type, so re-importing a type replaces its status.
     */
    fun importDataStatusArrayList(list: ArrayList<ImportStatusModel>, loginType: String) {
        val u = uid()
        insertAll("import_status", list.map { listOf(u, loginType, it.type, it.status) }, "user_id", "login_type", "type", "status")
    }

    /**
     * Updates that type's status under every login type of the current user.
     */
    fun updateImportStatus(type: String, status: String) {
        val where = "user_id = ? AND type = ?"
        writableDatabase.update("import_status", values(arrayOf("status"), listOf(status)), where, arrayOf("${uid()}", type))
    }

    fun getImportTableCount(loginType: String): Int? = count("import_status WHERE user_id = ? AND login_type = ?", uid(), loginType)

    fun deleteImportStatusForUser(userID: Int, loginType: String) =
        delete("import_status", "user_id = ? AND login_type = ?", userID, loginType)

    /**
     * Prefixes each row with the current user and the given type. cats rows fill three columns and
     * streams rows five, and shorter rows leave the rest to defaults: a movie row (id, name,
     * category, added) leaves epg_channel_id NULL.
     */
    private fun <T> addTo(table: String, type: String, list: List<T>?, row: (T) -> List<Any?>): Boolean {
        val u = uid()
        val cols = if (table == "cats") arrayOf("cat_id", "name", "parent_id")
        else arrayOf("stream_id", "name", "category_id", "added", "epg_channel_id")
        return insertAll(table, list?.map { listOf(u, type) + row(it) }, "user_id", "type", *cols)
    }

    private fun oneStreamCats(type: String, list: List<LiveStreamCategoriesCallbackOneStream.Content>?) =
        addTo("cats", type, list) { listOf(it.id, it.name) }

    /**
     * Unlike the other add methods, this one drops addTo's Boolean.
     */
    fun addLiveCategories(list: List<LiveStreamCategoriesCallback>, from: String) {
        addTo("cats", "live", list) { listOf(it.categoryId, it.categoryName) }
    }

    fun addLiveCategoriesOneStream(list: ArrayList<LiveStreamCategoriesCallbackOneStream.Content>?) = oneStreamCats("live", list)

    /**
     * Only movie categories carry parent_id; the other types keep the default 0.
     */
    fun addMovieCategories(list: List<VodCategoriesCallback>, from: String) =
        addTo("cats", "movie", list) { listOf(it.categoryId, it.categoryName, it.parentId) }

    fun addMovieCategoriesOneStream(list: ArrayList<LiveStreamCategoriesCallbackOneStream.Content>?): Boolean? =
        oneStreamCats("movie", list)

    fun addSeriesCategories(list: ArrayList<GetSeriesStreamCategoriesCallback>, from: String): Boolean? =
        addTo("cats", "series", list) { listOf(it.categoryId, it.categoryName) }

    fun addSeriesCategoriesOneStream(list: ArrayList<LiveStreamCategoriesCallbackOneStream.Content>?): Boolean? =
        oneStreamCats("series", list)

    fun addAllAvailableChannel(list: List<LiveStreamsCallback>, from: String): Boolean? =
        addTo("streams", "live", list) { listOf(it.streamId, it.name, it.categoryId, it.added, it.epgChannelId) }

    /**
     * The OneStream id goes into stream_id, so both APIs share the live rows of a user.
     */
    fun addAllAvailableChannelOneStreamAPI(list: ArrayList<LiveStreamsCallbackOneStreamAPI.Content>?): Boolean? =
        addTo("streams", "live", list) { listOf(it.id, it.name, it.categoryId, it.added, it.epgChannelId) }

    fun addAllAvailableMovies(list: List<VodStreamsCallback>, from: String): Boolean? =
        addTo("streams", "movie", list) { listOf(it.streamId, it.name, it.categoryId, it.added) }

    fun addAllAvailableMoviesOneStreamAPI(list: ArrayList<VodStreamsCallbackOneStream.Content>?): Boolean? =
        addTo("streams", "movie", list) { listOf(it.id, it.name, it.categoryId, it.added) }

    fun addAllSeriesStreams(list: List<GetSeriesStreamCallback>, from: String): Boolean? =
        addTo("streams", "series", list) { listOf(it.seriesId, it.name, it.categoryId, it.lastModified) }

    fun addAllSeriesStreamsOneStreamAPI(list: ArrayList<GetSeriesStreamCallbackOneStream.Content>?): Boolean? =
        addTo("streams", "series", list) { listOf(it.id, it.name, it.categoryId, it.added) }

    /**
     * clearAll removes the type for every user, not only userID.
     */
    private fun empty(table: String, type: String, userID: Int, clearAll: Boolean = false) =
        if (clearAll) delete(table, "type = ?", type) else delete(table, "user_id = ? AND type = ?", userID, type)

    fun makeEmptyLiveCategory(userID: Int, loginType: String, from: String) = empty("cats", "live", userID)

    fun makeEmptyMovieCategory(userID: Int, loginType: String, from: String) = empty("cats", "movie", userID)

    fun makeEmptySeriesCategories(userID: Int, loginType: String, from: String) = empty("cats", "series", userID)

    fun makeEmptyLiveStreams(userID: Int, loginType: String, from: String, clearAll: Boolean) = empty("streams", "live", userID, clearAll)

    fun makeEmptyVODStreams(userID: Int, loginType: String, from: String, clearAll: Boolean) = empty("streams", "movie", userID, clearAll)

    fun makeEmptySeriesStreams(userID: Int, loginType: String, from: String, clearAll: Boolean) =
        empty("streams", "series", userID, clearAll)

    /**
     * Lists each category with the count of the current user's streams of the same type in it. The
     * order is rowid, so a category re-imported through REPLACE moves to the end.
     */
    private fun cats(type: String, where: String = "") = query(
        "SELECT cat_id, name, (SELECT COUNT(*) FROM streams s WHERE s.user_id = c.user_id AND s.type = c.type AND " +
            "s.category_id = c.cat_id) FROM cats c WHERE user_id = ? AND type = ?$where ORDER BY rowid", uid(), type
    ) {
        LiveStreamCategoryIdDBModel().apply {
            liveStreamCategoryID = it.getString(0); liveStreamCategoryName = it.getString(1); liveStreamCounter = it.getInt(2)
        }
    }

    val allLiveCategories: ArrayList<LiveStreamCategoryIdDBModel> get() = cats("live")

    fun getAllLiveCategoriesFromMainTable() = cats("live")

    fun getAllMovieCategoriesFromMainTable() = cats("movie")

    fun getAllSeriesCategoriesFromMainTable() = cats("series")

    fun getAllliveCategoriesForParental(): ArrayList<LiveStreamCategoryIdDBModel>? = cats("live")

    fun getAllSeriesCategoriesForParental() = cats("series")

    /**
     * parent_id = 0 keeps only top-level movie categories; rows stored without a parent value
     * default to 0.
     */
    fun getAllMovieCategoriesHavingParentIdZeroForParental() = cats("movie", " AND parent_id = 0")

    fun getStreamsCount(type: String): Int = count("streams WHERE user_id = ? AND type = ?", uid(), type)

    /**
     * Reads rows of one type and user, with all five columns as text; where is appended after the
     * user filter, and its placeholders follow type and userID.
     */
    private fun <T> streams(type: String, userID: Int, where: String, vararg args: Any?, row: (Array<String?>) -> T) = query(
        "SELECT stream_id, name, category_id, added, epg_channel_id FROM streams WHERE type = ? AND user_id = ?$where",
        type, userID, *args
    ) { c -> row(Array(5) { c.getString(it) }) }

    private fun live(a: Array<String?>) = LiveStreamsDBModel().apply {
        streamId = a[0]; name = a[1]; categoryId = a[2]; added = a[3]; epgChannelId = a[4]
    }

    /**
     * "0" selects every stream of the user, because the first placeholder tests the id itself; the
     * same value is therefore bound twice.
     */
    fun getLiveStreamsByCategory(categoryId: String): ArrayList<LiveStreamsDBModel> =
        streams("live", uid(), " AND (? = '0' OR category_id = ?) ORDER BY rowid", categoryId, categoryId) { live(it) }

    /**
     * added is cast to an integer so stamps compare as numbers; non-numeric text casts to 0 and
     * sorts after real stamps.
     */
    private fun <T> lastAdded(type: String, userID: Int, row: (Array<String?>) -> T) =
        streams(type, userID, " ORDER BY CAST(added AS INTEGER) DESC", row = row)

    /**
     * Movies are mapped into the live stream model.
     */
    fun getLastAddedMovies(from: String, userID: Int): ArrayList<LiveStreamsDBModel>? = lastAdded("movie", userID) { live(it) }

    fun getLastAddedMoviesOneStreamAPI(from: String, userID: Int): ArrayList<VodStreamDBModelOneStream>? =
        lastAdded("movie", userID) { VodStreamDBModelOneStream(it[0], it[1], it[2], it[3]) }

    fun getLastAddedSeries(from: String, userID: Int): ArrayList<SeriesDBModel>? =
        lastAdded("series", userID) { SeriesDBModel(it[0], it[1], it[2], it[3]) }

    fun getLastAddedSeriesOneStream(from: String, userID: Int): ArrayList<SeriesDBModelOneStream>? =
        lastAdded("series", userID) { SeriesDBModelOneStream(it[0], it[1], it[2], it[3]) }

    /**
     * One row per user, source flag, type and stream; watching again replaces the row and gives it
     * a new rowid.
     */
    private fun addRecent(m: RecentMoviesInfoModel, userID: Int, oneStream: Int) {
        val row = listOf(userID, oneStream, m.type, m.streamId, m.name)
        insertAll("recent", listOf(row), "user_id", "onestream", "type", "stream_id", "name")
    }

    fun addToRecentMoviesSeriesInfoTable(m: RecentMoviesInfoModel, from: String, userID: Int) = addRecent(m, userID, 0)

    /**
     * OneStream entries get flag 1 and the others 0, so each delete below touches only its own
     * rows.
     */
    fun addToRecentMoviesSeriesInfoTableOneStream(m: RecentMoviesInfoModel) = addRecent(m, uid(), 1)

    fun deleteFromRecentMoviesSeriesInfoTable(userID: Int) = delete("recent", "user_id = ? AND onestream = 0", userID)

    fun deleteFromRecentMoviesSeriesInfoTableOneStream(userID: Int) = delete("recent", "user_id = ? AND onestream = 1", userID)

    /**
     * Clears the type under both flags for the current user.
     */
    fun clearRecentMoviesInfoTable(type: String) = delete("recent", "user_id = ? AND type = ?", uid(), type)

    fun deleteALLLiveRecentlyWatched() = clearRecentMoviesInfoTable("live")

    fun deleteALLRecentwatchMoviesSeries() = delete("recent", "user_id = ? AND type IN (?, ?)", uid(), "movie", "series")

    /**
     * With no unique key, repeat calls add duplicate sources.
     */
    fun addEPGSource(playlistName: String?, sourceType: String, url: String, isDefault: String) {
        val row = listOf(uid(), playlistName, sourceType, url, isDefault)
        insertAll("epg_sources", listOf(row), "user_id", "name", "source_type", "url", "is_default")
    }

    /**
     * rowid of the first panel source of the user, or null when there is none.
     */
    fun getPanelEPGSource(userID: Int): Int? =
        query("SELECT rowid FROM epg_sources WHERE user_id = ? AND source_type = ?", userID, "panel") { it.getInt(0) }.firstOrNull()

    fun deleteAllEPGSources(userID: Int, loginType: String) = delete("epg_sources", "user_id = ?", userID)

    fun makeEmptyEPGWithUserID(userID: Int, loginType: String) = delete("epg", "user_id = ?", userID)

    /**
     * Keeps every programme that starts before to and ends after from, so one from 11:00 to 13:00
     * returns for a 12:00 to 18:00 window. The results are sorted by start, which the row building
     * in EpgFragment needs.
     */
    fun getProgrammes(epgChannelId: String, from: Long, to: Long): ArrayList<EPGProgrammeModel> = query(
        "SELECT title, start, stop FROM epg WHERE user_id = ? AND channel_id = ? AND start < ? AND stop > ? ORDER BY start",
        uid(), epgChannelId, to, from
    ) { EPGProgrammeModel(it.getString(0), it.getLong(1), it.getLong(2)) }

    /**
     * Re-adding a category of the same type replaces its position.
     */
    fun addSortingCategories(list: ArrayList<SortingModelClass>) {
        val u = uid()
        insertAll("sorting", list.map { listOf(u, it.type, it.categoryId, it.position) }, "user_id", "type", "cat_id", "position")
    }

    fun sortingTableCount(): Int? = count("sorting WHERE user_id = ?", uid())

    /**
     * Takes comma-separated ids with one placeholder each: "3, 7" deletes cat_id 3 and 7 after
     * trimming, and an empty string yields a single empty id.
     */
    fun deleteUnavailableCategoriesFromSortingTable(categoryIDs: String) {
        val ids = categoryIDs.split(",").map { it.trim() }
        delete("sorting", "user_id = ? AND cat_id IN (${ids.joinToString { "?" }})", uid(), *ids.toTypedArray())
    }

    /**
     * Clears the whole table for the current user or only rows of streamTypeFilter; the default
     * empty filter matches only rows whose type is empty text.
     */
    fun makeEmptySortingTable(shouldClearFullTable: Boolean, streamTypeFilter: String = "") =
        if (shouldClearFullTable) delete("sorting", "user_id = ?", uid())
        else delete("sorting", "user_id = ? AND type = ?", uid(), streamTypeFilter)
}
