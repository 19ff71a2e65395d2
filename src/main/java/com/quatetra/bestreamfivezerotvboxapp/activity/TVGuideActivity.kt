/*
 * Shows a live-TV program guide by hosting one EpgFragment under the tag "epg_fragment" and
 * routing remote-control input to it. On create, live categories are read from the repository on
 * the IO dispatcher, two synthetic entries ("All" with id "0" and "Favourites" with id "-1") are
 * put in front, a starting category is picked and the fragment is added. Nearly every public
 * method looks the fragment up by tag and casts it, so these work only once that transaction has
 * run; some catch the failure and return a default, others do not. Key handling splits on
 * fullScreen(): a full-screen player gets keys passed to the fragment, otherwise the activity
 * throttles and steers D-pad focus itself.
 */
package com.quatetra.bestreamfivezerotvboxapp.activity

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.window.OnBackInvokedDispatcher
import androidx.lifecycle.lifecycleScope
import com.quatetra.bestreamfivezerotvboxapp.R
import com.quatetra.bestreamfivezerotvboxapp.databinding.ActivityTvguideBinding
import com.quatetra.bestreamfivezerotvboxapp.fragment.EpgFragment
import com.quatetra.bestreamfivezerotvboxapp.model.LiveStreamCategoryIdDBModel
import com.quatetra.bestreamfivezerotvboxapp.utils.AppConst
import com.quatetra.bestreamfivezerotvboxapp.utils.Common
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TVGuideActivity : BaseActivity() {
    private var binding: ActivityTvguideBinding? = null
    private var loginSharedPreferences: SharedPreferences? = null
    var ref: DatabaseReference? = null
    var liveListDetail: ArrayList<LiveStreamCategoryIdDBModel>? = null
    /**
     * Time in milliseconds of the last accepted up or down press; both directions share it.
     */
    private var DPADLastPressTime: Long = 0
    /**
     * Minimum gap in milliseconds between accepted up/down presses. For example, a press at 1000
     * and another at 1200 differ by 200 < 250, so the second is swallowed; one at 1300 is
     * accepted.
     */
    private val DpadPauseTime: Int = 250
    var liveListDetailAvailable: ArrayList<LiveStreamCategoryIdDBModel>? = null

    /**
     * Written only through the shouldBlockLeftRightDPADEvent(Boolean) setter below.
     */
    var shouldBlockLeftRightDPADEvent = false
    /**
     * Reset to false on create and whenever the user changes category.
     */
    var isChannelPlaying = false
    private var liveStreamSelectedCategoryID: String? = null
    private var liveStreamSelectedCategoryName: String? = null

    companion object {
        const val SELECTED_CATEGORY_ID = "SELECTED_CATEGORY_ID"
        const val SELECTED_CATEGORY_NAME = "SELECTED_CATEGORY_NAME"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTvguideBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        loginSharedPreferences = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, MODE_PRIVATE)

        isChannelPlaying = false

        // The Firebase reference is obtained only in Firebase storage mode; if that throws, ref
        // stays null.
        if (Common.getAppStoragePreferenceMode(this) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                ref = FirebaseDatabase.getInstance().reference
            } catch (_: Exception) {
            }
        }

        // Cleared before the fragment is added.
        AppConst.shouldAnimateFragmentOnResume = false
        loadCategoriesFromDB()
        handleBackPress()
    }

    private fun handleBackPress() {
        // From Android 13, back gestures arrive through this dispatcher. Full-screen playback
        // passes back to the fragment; otherwise the staged backPressed() runs. Older versions
        // rely on KEYCODE_BACK in onKeyDown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                if (fullScreen()) {
                    onBackPressInActivity()
                } else {
                    backPressed()
                }
            }
        }
    }

    private fun loadCategoriesFromDB() {
        // loading sidebar categories on background thread
        this.lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                try {
                    // After a load this is the same list object as liveListDetail, so clearing
                    // empties the old list; on the first call it is null and nothing happens.
                    liveListDetailAvailable?.clear()

                    liveListDetail = Common.repo?.allLiveCategories
                    // With no repository this throws; the catch swallows it,
                    // liveListDetailAvailable stays as before (null on first load), and no guide
                    // fragment is added below.
                    val liveStreamsCount = Common.repo?.getStreamsCount("live")!!

                    val all = LiveStreamCategoryIdDBModel()
                    val favourite = LiveStreamCategoryIdDBModel()
                    all.liveStreamCategoryID = "0"
                    all.liveStreamCategoryName = resources.getString(R.string.all)
                    all.liveStreamCounter = liveStreamsCount
                    favourite.liveStreamCategoryID = "-1"
                    favourite.liveStreamCategoryName = resources.getString(R.string.favourites)
                    favourite.liveStreamCounter = AppConst.liveFavouritesList.size

                    // The two synthetic entries take indices 0 and 1, so real categories start at
                    // index 2. If allLiveCategories returned null these adds are skipped and
                    // liveListDetailAvailable becomes null.
                    liveListDetail?.add(0, all)
                    liveListDetail?.add(1, favourite)
                    // Assigns the same reference, not a copy.
                    liveListDetailAvailable = liveListDetail
                } catch (_: Exception) {

                }
            }

            // Runs back on the main thread after the IO block finishes; for the M3U app type no
            // fragment is added here.
            if (Common.getCurrentAPPType(this@TVGuideActivity) != AppConst.TYPE_M3U) {
                if (!liveListDetailAvailable.isNullOrEmpty()) {
                    // Prefers the first real category. For example, with size 5 the entry at index
                    // 2 is chosen; with size 2 (only All and Favourites) the "All" entry with id
                    // "0" is used.
                    if ((liveListDetailAvailable?.size ?: 0) > 2) {
                        liveStreamSelectedCategoryID = liveListDetailAvailable?.get(2)?.liveStreamCategoryID
                        liveStreamSelectedCategoryName = liveListDetailAvailable?.get(2)?.liveStreamCategoryName
                    } else {
                        liveStreamSelectedCategoryID = liveListDetailAvailable?.get(0)?.liveStreamCategoryID
                        liveStreamSelectedCategoryName = liveListDetailAvailable?.get(0)?.liveStreamCategoryName
                    }
                    loadEPGFragment()
                }
            }
        }
    }

    /**
     * Every lookup in this activity depends on the tag "epg_fragment". commit() runs later, so
     * findFragmentByTag can return null until the transaction executes.
     */
    private fun loadEPGFragment() {
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.fragment_container,
                EpgFragment.newInstance(liveStreamSelectedCategoryID, liveStreamSelectedCategoryName),
                "epg_fragment"
            )
            .commit()
    }

    /**
     * False when the fragment is absent or not an EpgFragment.
     */
    fun checkLoaderisVisible(): Boolean {
        try {
            return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).checkLoaderisVisible()
        } catch (_: Exception) {

        }

        return false
    }

    fun onBackPressInActivity() {
        try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).onBackPress()
        } catch (_: Exception){

        }
    }

    @SuppressLint("GestureBackNavigation")
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // In full screen the fragment's result is returned; if the lookup fails, handling falls
        // through to super.onKeyDown.
        if (fullScreen()) {
            try {
                return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).onKeyDown(keyCode, event)
            } catch (_: Exception) {

            }
        } else {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    // Presses inside the pause window are consumed; an accepted press returns
                    // false so default focus search moves focus.
                    if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                        return true
                    }
                    DPADLastPressTime = System.currentTimeMillis()
                    return false
                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // Shares the timestamp with UP, so an UP followed by DOWN within 250 ms also
                    // swallows the DOWN.
                    if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                        return true
                    }
                    DPADLastPressTime = System.currentTimeMillis()
                    try {
                        // move focus from the filters down into the guide grid
                        if (currentFocus?.id == R.id.programguide_day_filter || currentFocus?.id == R.id.programguide_time_of_day_filter) {
                            val fragment = supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment

                            // The press is consumed even when the grid is null, so focus stays on
                            // the filter.
                            if (fragment.programGuideGrid != null) {
                                fragment.programGuideGrid?.requestFocus()
                            }
                            return true
                        }
                    } catch (_: Exception) {

                    }
                    return false
                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    try {
                        // A right press on the three top controls is always consumed. Only under
                        // an RTL locale does it also close an open sidebar; the LEFT branch below
                        // mirrors this for LTR.
                        if (currentFocus?.id == R.id.cl_jump_to_live || currentFocus?.id == R.id.cl_day_filter || currentFocus?.id == R.id.cl_time_of_day) {
                            if (Common.isSelectedLocaleRTL(this)) {
                                val fragment = supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment

                                if (fragment.checkSidebarIsOpen()) {
                                    fragment.hideOptionsSidebar(true)
                                }
                            }
                            return true
                        }
                    } catch (_: Exception){

                    }
                    return false
                }

                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    try {
                        if (currentFocus?.id == R.id.cl_jump_to_live || currentFocus?.id == R.id.cl_day_filter || currentFocus?.id == R.id.cl_time_of_day) {
                            if (!Common.isSelectedLocaleRTL(this)) {
                                val fragment = supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment

                                if (fragment.checkSidebarIsOpen()) {
                                    fragment.hideOptionsSidebar(true)
                                }
                            }
                            return true
                        }
                    } catch (_: Exception){

                    }
                    return false
                }

                // After the staged back handling the event still falls through to super.onKeyDown.
                KeyEvent.KEYCODE_BACK -> {
                    backPressed()
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Outside full screen every key-up is consumed and never reaches super; in full screen the
     * fragment's result is used, or true if the lookup fails.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (fullScreen()) {
            try {
                return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).onKeyUp(keyCode, event)
            } catch (_: Exception) {

            }
            return true
        } else {
            return true
        }
    }

    /**
     * Order matters: close the sidebar first, then move focus back to the top, and only then
     * finish. Each step ends the press. With no fragment attached, the activity finishes.
     */
    private fun backPressed() {
        try {
            if (supportFragmentManager.findFragmentByTag("epg_fragment") != null) {
                // sidebar is open, first hide it
                if ((supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).checkSidebarIsOpen()) {
                    (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).hideOptionsSidebar(true)
                    return
                }

                // main screen is loaded, now try to reset the focus to top grids
                if ((supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).shouldResetFocusToTop()) {
                    resetFocusToTop()
                    return
                }
            }

            // Reached when no fragment is attached or neither earlier step applied; a failed cast
            // is swallowed by the catch, so the activity stays open.
            finish()
        } catch (_: Exception) {

        }
    }

    /**
     * No catch here; callers reach it only after backPressed() has found the fragment.
     */
    private fun resetFocusToTop() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).resetFocusToTop()
    }

    fun setCurrentlySelectedEPGDaysFilterIndex(index: Int) {
        try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).setCurrentlySelectedEPGDaysFilterIndex(index)
        } catch (_: Exception) {

        }
    }

    /**
     * Returns index 0 when the fragment is absent.
     */
    fun getCurrentlySelectedEPGDaysFilterIndex(): Int {
        return try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).getCurrentlySelectedEPGDaysFilterIndex()
        } catch (_: Exception) {
            0
        }
    }

    fun setCurrentlySelectedEPGTimeOfDayFilterIndex(index: Int) {
        try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).setCurrentlySelectedEPGTimeOfDayFilterIndex(index)
        } catch (_: Exception) {

        }
    }

    /**
     * Returns index 0 when the fragment is absent.
     */
    fun getCurrentlySelectedEPGTimeOfDayFilterIndex(): Int {
        return try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).getCurrentlySelectedEPGTimeOfDayFilterIndex()
        } catch (_: Exception) {
            0
        }
    }

    /**
     * Unlike the filter-index accessors, this and the following dialog and date methods do not
     * catch a failed lookup, so they rely on the fragment being attached.
     */
    fun showProgramGuideDateDialog() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).showEPGDaysDialog()
    }
    fun getProgramGuideSelectedDate(): String {
        return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).getProgramGuideSelectedDate()
    }


    fun showProgramGuideTimeOfDayDialog() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).showEPGTimeOfDayDialog()
    }
    fun getProgramGuideSelectedTimeOfDay(): String {
        return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).getProgramGuideSelectedTimeOfDay()
    }

    /**
     * Only sets the field; no key handling in this activity reads it.
     */
    fun shouldBlockLeftRightDPADEvent(blockEvent: Boolean) {
        shouldBlockLeftRightDPADEvent = blockEvent
    }

    fun hideShadowBehindDialog() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).hideShadowBehindDialog()
    }

    fun showShadowBehindDialog() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).showShadowBehindDialog()
    }

    /**
     * The sidebar is hidden, passing false, before the grid scrolls to the chosen programme.
     */
    fun autoScrollToCurrentProgram() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).hideOptionsSidebar(false)
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).autoScrollToBestProgramme()
    }

    /**
     * False while the fragment is missing, so early key events take the non-full-screen path.
     */
    fun fullScreen(): Boolean {
        try {
            return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).isPlayerInFullScreen()
        } catch (_: Exception) {
            return false
        }
    }

    /**
     * The stored id and name are passed to any later loadEPGFragment(). The fragment is told with
     * false as the third argument; if it is absent, only these fields change.
     */
    fun handleCategoryClick(categoryID: String?, categoryName: String?) {
        liveStreamSelectedCategoryID = categoryID
        liveStreamSelectedCategoryName = categoryName

        isChannelPlaying = false

        try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).userChangedCategory(categoryID, categoryName, false)
        } catch (_: Exception) {

        }
    }
}
