/*
 * Gives callers coroutine access to a store of users, playlists, categories, streams, recent
 * items, EPG sources and import status. Every method but one is a suspend function that runs its
 * work on Dispatchers.IO, and most of them forward a single call to the injected
 * MyCustomRepositoryClass and return its result. Several reads turn a null answer into a neutral
 * default (an empty ArrayList, 0 or false), while others return the repository's value unchanged.
 * Two methods use Common for playlist picture files instead, and only the picture-existence check
 * stays on the caller's thread. The class keeps no state beyond its three constructor values, so
 * any order between calls, such as between the makeEmpty and add methods, is set by the caller.
 */
package com.quatetra.bestreamfivezerotvboxapp.repository

import android.content.Context

import com.quatetra.bestreamfivezerotvboxapp.callback.GetSeriesStreamCallback
import com.quatetra.bestreamfivezerotvboxapp.callback.GetSeriesStreamCallbackOneStream
import com.quatetra.bestreamfivezerotvboxapp.callback.GetSeriesStreamCategoriesCallback
import com.quatetra.bestreamfivezerotvboxapp.callback.LiveStreamCategoriesCallback
import com.quatetra.bestreamfivezerotvboxapp.callback.LiveStreamCategoriesCallbackOneStream
import com.quatetra.bestreamfivezerotvboxapp.callback.LiveStreamsCallback
import com.quatetra.bestreamfivezerotvboxapp.callback.LiveStreamsCallbackOneStreamAPI
import com.quatetra.bestreamfivezerotvboxapp.callback.VodCategoriesCallback
import com.quatetra.bestreamfivezerotvboxapp.callback.VodStreamsCallback
import com.quatetra.bestreamfivezerotvboxapp.callback.VodStreamsCallbackOneStream
import com.quatetra.bestreamfivezerotvboxapp.interfaces.AuthRepositoryInterface
import com.quatetra.bestreamfivezerotvboxapp.model.ImportStatusModel
import com.quatetra.bestreamfivezerotvboxapp.model.LiveStreamCategoryIdDBModel
import com.quatetra.bestreamfivezerotvboxapp.model.LiveStreamsDBModel
import com.quatetra.bestreamfivezerotvboxapp.model.MultiUserDBModel
import com.quatetra.bestreamfivezerotvboxapp.model.PlaylistPictureFilePathExistsModel
import com.quatetra.bestreamfivezerotvboxapp.model.RecentMoviesInfoModel
import com.quatetra.bestreamfivezerotvboxapp.model.SeriesDBModel
import com.quatetra.bestreamfivezerotvboxapp.model.SeriesDBModelOneStream
import com.quatetra.bestreamfivezerotvboxapp.model.SortingModelClass
import com.quatetra.bestreamfivezerotvboxapp.model.VodStreamDBModelOneStream
import com.quatetra.bestreamfivezerotvboxapp.utils.Common

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds the data-access object, the auth interface and an Android Context, all given at
 * construction. The Context is what the picture-file check in Common receives.
 */
class UserRepository(
    private val repo: MyCustomRepositoryClass,
    private val authRepo: AuthRepositoryInterface, private val context: Context
) {

    /**
     * Returns the stored users, or a new empty list when the repository answers null, so a caller
     * can loop over the result at once. withContext suspends the caller until the IO work ends.
     */
    suspend fun getAllUsers(): ArrayList<MultiUserDBModel> =
        withContext(Dispatchers.IO) {
            repo.getAllUsers() ?: ArrayList()
        }

    /**
     * The nullable user is passed on unchanged. What comes back for null is decided by the
     * repository, not here.
     */
    suspend fun getLoggedInUserAutoID(lastLoggedInUser: MultiUserDBModel?): Int =
        withContext(Dispatchers.IO) {
            repo.getLoggedInUserAutoID(lastLoggedInUser)
        }

    /**
     * Unlike its neighbours, this is not a suspend function and does not switch to Dispatchers.IO.
     * The Common call therefore runs on whichever thread calls it, with the constructor's Context
     * supplied to it.
     */
    fun checkPlaylistPictureExists(username: String, userID: Int): PlaylistPictureFilePathExistsModel {
        return Common.checkPlaylistPictureFileExists(context, username, userID)
    }

    /**
     * A null count becomes 0, so a caller cannot tell a missing answer from an empty table. For
     * example, if the repository returns null for a given type, the result is 0.
     */
    suspend fun getImportTableCount(type: String): Int =
        withContext(Dispatchers.IO) {
            repo.getImportTableCount(type) ?: 0
        }

    /**
     * A null answer is kept as null rather than defaulted, so callers must handle it themselves.
     */
    suspend fun getPanelEPGSource(userID: Int): Int? =
        withContext(Dispatchers.IO) {
            repo.getPanelEPGSource(userID)
        }

    /**
     * Same null-to-0 rule as getImportTableCount.
     */
    suspend fun sortingTableCount(): Int =
        withContext(Dispatchers.IO) {
            repo.sortingTableCount() ?: 0
        }

    /**
     * The repository's list is returned as is, with no empty-list fallback like the one
     * getAllUsers applies. The same holds for the series and live main-table reads.
     */
    suspend fun getAllMovieCategoriesFromMainTable(): ArrayList<LiveStreamCategoryIdDBModel> =
        withContext(Dispatchers.IO) {
            repo.getAllMovieCategoriesFromMainTable()
        }

    suspend fun getAllSeriesCategoriesFromMainTable(): ArrayList<LiveStreamCategoryIdDBModel> =
        withContext(Dispatchers.IO) {
            repo.getAllSeriesCategoriesFromMainTable()
        }

    /**
     * Each of the four last-added reads turns a null answer into a new empty ArrayList. calledFrom
     * and userID reach the repository untouched. The OneStream variants return the OneStream model
     * types instead of LiveStreamsDBModel or SeriesDBModel.
     */
    suspend fun getLastAddedMovies(calledFrom: String, userID: Int): ArrayList<LiveStreamsDBModel> =
        withContext(Dispatchers.IO) {
            repo.getLastAddedMovies(calledFrom, userID) ?: ArrayList()
        }

    suspend fun getLastAddedMoviesOneStreamAPI(calledFrom: String, userID: Int): ArrayList<VodStreamDBModelOneStream> =
        withContext(Dispatchers.IO) {
            repo.getLastAddedMoviesOneStreamAPI(calledFrom, userID) ?: ArrayList()
        }

    suspend fun getLastAddedSeries(calledFrom: String, userID: Int): ArrayList<SeriesDBModel> =
        withContext(Dispatchers.IO) {
            repo.getLastAddedSeries(calledFrom, userID) ?: ArrayList()
        }

    suspend fun getLastAddedSeriesOneStreamAPI(calledFrom: String, userID: Int): ArrayList<SeriesDBModelOneStream> =
        withContext(Dispatchers.IO) {
            // The repository method called here lacks the API suffix that this wrapper's name
            // carries.
            repo.getLastAddedSeriesOneStream(calledFrom, userID) ?: ArrayList()
        }

    /**
     * Of the three parental category reads, only this live one falls back to an empty list. The
     * series and movie reads return whatever the repository gives.
     */
    suspend fun getAllliveCategoriesForParental(): ArrayList<LiveStreamCategoryIdDBModel> =
        withContext(Dispatchers.IO) {
            repo.getAllliveCategoriesForParental() ?: ArrayList()
        }

    suspend fun getAllSeriesCategoriesForParental(): ArrayList<LiveStreamCategoryIdDBModel> =
        withContext(Dispatchers.IO) {
            repo.getAllSeriesCategoriesForParental()
        }

    suspend fun getAllMovieCategoriesHavingParentIdZeroForParental(): ArrayList<LiveStreamCategoryIdDBModel> =
        withContext(Dispatchers.IO) {
            repo.getAllMovieCategoriesHavingParentIdZeroForParental()
        }

    suspend fun getAllLiveCategoriesFromMainTable(): ArrayList<LiveStreamCategoryIdDBModel> =
        withContext(Dispatchers.IO) {
            repo.getAllLiveCategoriesFromMainTable()
        }


    /**
     * The Int answer is returned unchanged, and its meaning is set by the repository.
     */
    suspend fun checkUserExists(userID: Int): Int =
        withContext(Dispatchers.IO) {
            repo.checkUserExists(userID)
        }

    /**
     * This and the recent-info writers and deleters that follow return Unit. The only signal a
     * caller can get back is an exception, if the repository throws one, which withContext
     * rethrows in the calling coroutine.
     */
    suspend fun addToRecentMoviesSeriesInfoTableOneStream(recentMoviesInfoModel: RecentMoviesInfoModel): Unit =
        withContext(Dispatchers.IO) {
            repo.addToRecentMoviesSeriesInfoTableOneStream(recentMoviesInfoModel)
        }

    suspend fun addToRecentMoviesSeriesInfoTable(recentMoviesInfoModel: RecentMoviesInfoModel, updatedFrom: String, userID: Int): Unit =
        withContext(Dispatchers.IO) {
            repo.addToRecentMoviesSeriesInfoTable(recentMoviesInfoModel, updatedFrom, userID)
        }

    suspend fun deleteALLLiveRecentlyWatched(): Unit =
        withContext(Dispatchers.IO) {
            repo.deleteALLLiveRecentlyWatched()
        }

    suspend fun deleteALLRecentwatchMoviesSeries(): Unit =
        withContext(Dispatchers.IO) {
            repo.deleteALLRecentwatchMoviesSeries()
        }

    suspend fun deleteFromRecentMoviesSeriesInfoTable(userID: Int): Unit =
        withContext(Dispatchers.IO) {
            repo.deleteFromRecentMoviesSeriesInfoTable(userID)
        }

    /**
     * updatedFrom goes to the repository as it is, and this layer does not check its value.
     */
    suspend fun clearRecentMoviesInfoTable(updatedFrom: String): Unit = withContext(Dispatchers.IO) {
        repo.clearRecentMoviesInfoTable(updatedFrom)
    }

    suspend fun deleteFromRecentMoviesSeriesInfoTableOneStream(userID: Int): Unit =
        withContext(Dispatchers.IO) {
            repo.deleteFromRecentMoviesSeriesInfoTableOneStream(userID)
        }

    /**
     * Each user-cleanup method from here on is its own withContext block, and nothing in this
     * class groups them. A caller removing a user must call them in the order it needs, and a
     * throw part-way leaves the earlier steps already done.
     */
    suspend fun deleteUserAPI(userID: Int): Unit = withContext(Dispatchers.IO) {
        repo.deleteUserAPI(userID)
    }

    suspend fun deleteDataForUser(userID: Int): Unit = withContext(Dispatchers.IO) {
        repo.deleteDataForUser(userID)
    }

    /**
     * currentUserLoginType is forwarded untouched along with userID. The EPG and makeEmpty methods
     * below pass the same pair.
     */
    suspend fun deletePasswordDataForUser(userID: Int, currentUserLoginType: String): Unit =
        withContext(Dispatchers.IO) {
            repo.deletePasswordDataForUser(userID, currentUserLoginType)
        }

    suspend fun deleteImportStatusForUser(userID: Int, currentUserLoginType: String): Unit =
        withContext(Dispatchers.IO) {
            repo.deleteImportStatusForUser(userID, currentUserLoginType)
        }

    suspend fun deleteFromParentalPasswordSkipStatus(userID: Int): Unit =
        withContext(Dispatchers.IO) {
            repo.deleteFromParentalPasswordSkipStatus(userID)
        }

    suspend fun makeEmptyEPGWithUserID(userID: Int, currentUserLoginType: String): Unit =
        withContext(Dispatchers.IO) {
            repo.makeEmptyEPGWithUserID(userID, currentUserLoginType)
        }

    suspend fun deleteAllEPGSources(userID: Int, currentUserLoginType: String): Unit =
        withContext(Dispatchers.IO) {
            repo.deleteAllEPGSources(userID, currentUserLoginType)
        }

    suspend fun makeEmptyLiveCategory(userID: Int, currentUserLoginType: String, updatedFrom: String): Unit =
        withContext(Dispatchers.IO) {
            repo.makeEmptyLiveCategory(userID, currentUserLoginType, updatedFrom)
        }

    /**
     * shouldClearAllData is handed over as given, and what it selects is decided by the
     * repository. makeEmptyVODStreams and makeEmptySeriesStreams do the same.
     */
    suspend fun makeEmptyLiveStreams(userID: Int, currentUserLoginType: String, updatedFrom: String, shouldClearAllData: Boolean): Unit =
        withContext(Dispatchers.IO) {
            repo.makeEmptyLiveStreams(userID, currentUserLoginType, updatedFrom, shouldClearAllData)
        }

    suspend fun makeEmptyMovieCategory(userID: Int, currentUserLoginType: String, updatedFrom: String): Unit =
        withContext(Dispatchers.IO) {
            repo.makeEmptyMovieCategory(userID, currentUserLoginType, updatedFrom)
        }

    suspend fun makeEmptyVODStreams(userID: Int, currentUserLoginType: String, updatedFrom: String, shouldClearAllData: Boolean): Unit =
        withContext(Dispatchers.IO) {
            repo.makeEmptyVODStreams(userID, currentUserLoginType, updatedFrom, shouldClearAllData)
        }

    suspend fun makeEmptySeriesStreams(userID: Int, currentUserLoginType: String, updatedFrom: String, shouldClearAllData: Boolean): Unit =
        withContext(Dispatchers.IO) {
            repo.makeEmptySeriesStreams(userID, currentUserLoginType, updatedFrom, shouldClearAllData)
        }

    suspend fun makeEmptySeriesCategories(userID: Int, currentUserLoginType: String, updatedFrom: String): Unit =
        withContext(Dispatchers.IO) {
            repo.makeEmptySeriesCategories(userID, currentUserLoginType, updatedFrom)
        }

    /**
     * All category IDs travel as one String. This layer neither splits nor checks it, so the
     * caller must build it in the form the repository reads.
     */
    suspend fun deleteUnavailableCategoriesFromSortingTable(categoryIDsToDeleteFromDB: String): Unit =
        withContext(Dispatchers.IO) {
            repo.deleteUnavailableCategoriesFromSortingTable(categoryIDsToDeleteFromDB)
        }

    /**
     * playlistName may be null and is passed on as null, while the other three strings are
     * non-null.
     */
    suspend fun addEPGSource(playlistName: String?, epgSourceTypePanel: String, source_url: String, defaultSource: String): Unit =
        withContext(Dispatchers.IO) {
            repo.addEPGSource(playlistName, epgSourceTypePanel, source_url, defaultSource)
        }

    /**
     * A null result becomes false, so false covers both the repository's own false and a null
     * answer. True is returned only when the repository itself returns true.
     */
    suspend fun addAllAvailableChannel(liveStreamsCallbacks: List<LiveStreamsCallback>, inTransactionOfData: String): Boolean =
        withContext(Dispatchers.IO) {
            repo.addAllAvailableChannel(liveStreamsCallbacks, inTransactionOfData) ?: false
        }

    /**
     * The content list may be null and is forwarded as null. The null-to-false rule of
     * addAllAvailableChannel also applies here and to the movie and series add methods below.
     */
    suspend fun addAllAvailableChannelOneStreamAPI(liveStreamsList: ArrayList<LiveStreamsCallbackOneStreamAPI.Content>?, inTransactionOfData: String): Boolean =
        withContext(Dispatchers.IO) {
            repo.addAllAvailableChannelOneStreamAPI(liveStreamsList) ?: false
        }

    suspend fun addAllAvailableMovies(vodStreamsCallbacks: List<VodStreamsCallback>, updatedFrom: String): Boolean =
        withContext(Dispatchers.IO) {
            repo.addAllAvailableMovies(vodStreamsCallbacks, updatedFrom) ?: false
        }

    suspend fun addAllAvailableMoviesOneStreamAPI(vodStreamsList: ArrayList<VodStreamsCallbackOneStream.Content>?, updatedFrom: String): Boolean =
        withContext(Dispatchers.IO) {
            repo.addAllAvailableMoviesOneStreamAPI(vodStreamsList) ?: false
        }

    suspend fun addAllSeriesStreams(seriesStreamsCallbacks: List<GetSeriesStreamCallback>, updatedFrom: String): Boolean =
        withContext(Dispatchers.IO) {
            repo.addAllSeriesStreams(seriesStreamsCallbacks, updatedFrom) ?: false
        }

    suspend fun addAllSeriesStreamsOneStreamAPI(seriesStreamsList: ArrayList<GetSeriesStreamCallbackOneStream.Content>?, updatedFrom: String): Boolean =
        withContext(Dispatchers.IO) {
            repo.addAllSeriesStreamsOneStreamAPI(seriesStreamsList) ?: false
        }

    suspend fun addLiveCategories(liveStreamCategoriesCallback: List<LiveStreamCategoriesCallback>, updatedFrom: String): Unit =
        withContext(Dispatchers.IO) {
            repo.addLiveCategories(liveStreamCategoriesCallback, updatedFrom)
        }

    /**
     * No return type is declared here or on addMovieCategories, so each returns whatever type its
     * repository call yields. addMovieCategoriesOneStream, by contrast, is fixed to Boolean.
     */
    suspend fun addLiveCategoriesOneStream(categoryList: ArrayList<LiveStreamCategoriesCallbackOneStream.Content>?, inTransactionOfData: String) =
        withContext(Dispatchers.IO) {
            repo.addLiveCategoriesOneStream(categoryList)
        }

    suspend fun addMovieCategories(vodCategoriesCallback: List<VodCategoriesCallback>, updatedFrom: String) =
        withContext(Dispatchers.IO) {
            repo.addMovieCategories(vodCategoriesCallback, updatedFrom)
        }

    suspend fun addMovieCategoriesOneStream(categoryList: ArrayList<LiveStreamCategoriesCallbackOneStream.Content>?): Boolean =
        withContext(Dispatchers.IO) {
            repo.addMovieCategoriesOneStream(categoryList) ?: false
        }

    /**
     * The list must not be null. The !! throws NullPointerException inside the IO block before the
     * repository is reached, and withContext rethrows it to the caller.
     */
    suspend fun addSeriesCategories(seriesStreamCategoriesCallback: ArrayList<GetSeriesStreamCategoriesCallback>?, updatedFrom: String): Boolean =
        withContext(Dispatchers.IO) {
            repo.addSeriesCategories(seriesStreamCategoriesCallback!!, updatedFrom) ?: false
        }

    suspend fun addSeriesCategoriesOneStream(categoryList: ArrayList<LiveStreamCategoriesCallbackOneStream.Content>?): Boolean =
        withContext(Dispatchers.IO) {
            repo.addSeriesCategoriesOneStream(categoryList) ?: false
        }

    /**
     * The whole list goes to the repository in one call within a single IO switch, not one call
     * per entry.
     */
    suspend fun addSortingCategories(sortingModelArray: ArrayList<SortingModelClass>): Unit =
        withContext(Dispatchers.IO) {
            repo.addSortingCategories(sortingModelArray)
        }

    /**
     * Forwards to the repository's importDataStatusArrayList, whose name differs from this
     * wrapper's, with type passed alongside the list.
     */
    suspend fun addImportDataStatusList(importStatusList: ArrayList<ImportStatusModel>, type: String): Unit =
        withContext(Dispatchers.IO) {
            repo.importDataStatusArrayList(importStatusList, type)
        }

    /**
     * Moves the Common file deletion onto Dispatchers.IO and returns its Boolean as given. So,
     * unlike checkPlaylistPictureExists, it runs on the IO dispatcher.
     */
    suspend fun deletePlaylistPicturePath(filePath: File): Boolean =
        withContext(Dispatchers.IO) {
            Common.deletePlaylistPictureFile(filePath)
        }

    /**
     * Kotlin picks between this one-argument form and the two-argument overload below by argument
     * count. Both pass shouldClearFullTable on unchanged, and only the overload adds a stream type
     * filter.
     */
    suspend fun makeEmptySortingTable(shouldClearFullTable: Boolean): Unit =
        withContext(Dispatchers.IO) {
            repo.makeEmptySortingTable(shouldClearFullTable)
        }

    /**
     * Passes the caller's flag and filter straight to the repository.
     */
    suspend fun makeEmptySortingTable(
        shouldClearFullTable: Boolean,
        streamTypeFilter: String
    ): Unit = withContext(Dispatchers.IO) {
        repo.makeEmptySortingTable(shouldClearFullTable, streamTypeFilter)
    }

    /**
     * type and status are both Strings passed in that order. Swapping them would still compile, so
     * callers must keep the order themselves.
     */
    suspend fun updateImportStatus(type: String, status: String): Unit =
        withContext(Dispatchers.IO) {
            repo.updateImportStatus(type, status)
        }
}
