/*
 * Holds the login preference file name and its keys, the storage-mode and app-type values stored
 * under them, and two mutable process-wide values that screens share.
 */
package com.quatetra.bestreamfivezerotvboxapp.utils

import com.quatetra.bestreamfivezerotvboxapp.model.LiveStreamsDBModel

object AppConst {
    const val LOGIN_SHARED_PREFERENCE = "loginPrefs"
    const val LOGIN_PREF_USER_ID = "userID"
    const val LOGIN_PREF_PANEL_URL = "panelUrl"
    const val LOGIN_PREF_STORAGE_MODE = "storageMode"
    const val LOGIN_PREF_APP_TYPE = "appType"
    const val APP_STORAGE_PREF_MODE_FIREBASE = "firebase"
    const val TYPE_M3U = "m3u"
    var shouldAnimateFragmentOnResume = false
    val liveFavouritesList = ArrayList<LiveStreamsDBModel>()
}
