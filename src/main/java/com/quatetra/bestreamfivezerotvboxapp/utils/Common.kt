/*
 * Reads the login preferences whose file and keys AppConst names, reports the locale's layout
 * direction, and finds or deletes the per-user playlist picture file in the app's private files
 * directory. repo is one shared repository slot that callers read with !!, so it must be set
 * before they run.
 */
package com.quatetra.bestreamfivezerotvboxapp.utils

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.view.View
import com.quatetra.bestreamfivezerotvboxapp.model.PlaylistPictureFilePathExistsModel
import com.quatetra.bestreamfivezerotvboxapp.repository.MyCustomRepositoryClass
import java.io.File
import java.util.Locale

object Common {
    var repo: MyCustomRepositoryClass? = null

    fun loginPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)

    /**
     * Gives -1 when no user ID is stored, which the tests treat as no user logged in.
     */
    fun getCurrentUserID(context: Context): Int = loginPrefs(context).getInt(AppConst.LOGIN_PREF_USER_ID, -1)

    fun getAppStoragePreferenceMode(context: Context): String? =
        loginPrefs(context).getString(AppConst.LOGIN_PREF_STORAGE_MODE, null)

    fun getCurrentAPPType(context: Context): String? = loginPrefs(context).getString(AppConst.LOGIN_PREF_APP_TYPE, null)

    /**
     * The context is not used: the answer comes from the default locale only.
     */
    fun isSelectedLocaleRTL(context: Context): Boolean =
        TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    fun checkPlaylistPictureFileExists(context: Context, username: String, userID: Int): PlaylistPictureFilePathExistsModel {
        // The name joins userID and username, so user 7 named ana gives playlist_7_ana. Only the
        // path is built here; no file is created.
        val file = File(context.filesDir, "playlist_${userID}_$username")
        return PlaylistPictureFilePathExistsModel(file.exists(), file)
    }

    /**
     * Gives false when the file did not exist or could not be removed.
     */
    fun deletePlaylistPictureFile(file: File): Boolean = file.delete()
}
