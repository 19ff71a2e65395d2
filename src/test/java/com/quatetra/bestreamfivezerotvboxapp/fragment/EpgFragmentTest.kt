/*
 * Robolectric tests of the TV guide's EPG fragment. Each test seeds the shared repository with one
 * user, two live categories, four channels and three programmes, then starts TVGuideActivity with
 * touch mode off. The tests drive the category list, day and time-of-day filters, options sidebar,
 * key handling and preview player through clicks and onKeyDown. They read results from the
 * fragment tagged "epg_fragment" and from the grid rows its layout manager has laid out. Each load
 * is awaited by polling until the loader hides, and the test fails after 200 tries.
 */
package com.quatetra.bestreamfivezerotvboxapp.fragment

import android.content.ContentValues
import android.os.Looper
import android.view.*
import android.widget.*
import androidx.test.platform.app.InstrumentationRegistry
import com.quatetra.bestreamfivezerotvboxapp.R
import com.quatetra.bestreamfivezerotvboxapp.activity.TVGuideActivity
import com.quatetra.bestreamfivezerotvboxapp.callback.*
import com.quatetra.bestreamfivezerotvboxapp.model.MultiUserDBModel
import com.quatetra.bestreamfivezerotvboxapp.utils.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class EpgFragmentTest {
    private lateinit var act: TVGuideActivity
    /**
     * A getter, not a stored value, so each use looks the fragment up again in the activity's
     * current fragment manager.
     */
    private val frag get() = act.supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment

    // News: C1-C3, Sport: C4; programmes now on e1 and e2, and at this time yesterday on e1.
    private fun start() {
        val repo = Common.repo!!
        // The returned ID is stored as the logged-in user, so the activity reads this user's
        // categories, channels and programmes.
        val user = repo.addMultiUserDB(
            MultiUserDBModel().apply { serverUrl = "http://s"; username = "u"; password = "p" })
        Common.loginPrefs(RuntimeEnvironment.getApplication()).edit().putInt(AppConst.LOGIN_PREF_USER_ID, user).commit()
        repo.addLiveCategories(listOf("News", "Sport").mapIndexed { i, n ->
            LiveStreamCategoriesCallback().apply { categoryId = "${i + 1}"; categoryName = n }
        }, "")
        repo.addAllAvailableChannel((1..4).map {
            LiveStreamsCallback().apply {
                // it / 4 is integer division: channels 1 to 3 give 0 + 1 = 1 (News), and channel 4
                // gives 1 + 1 = 2 (Sport).
                streamId = "10$it"; name = "C$it"; epgChannelId = "e$it"; categoryId = "${it / 4 + 1}"
            }
        }, "")
        val now = System.currentTimeMillis()
        // Times are in milliseconds, and 86,400,000 ms is one day, so Old airs at this moment
        // yesterday.
        val epg = listOf(Triple("e1", "Now 1", now), Triple("e2", "Now 2", now), Triple("e1", "Old", now - 86_400_000))
        for ((ch, title, at) in epg) {
            repo.writableDatabase.insert("epg", null, ContentValues().apply {
                put("user_id", user); put("channel_id", ch); put("title", title)
                // Each programme runs from one minute before its time to one minute after, so it
                // is on at that time.
                put("start", at - 60_000); put("stop", at + 60_000)
            })
        }
        // With touch mode off, requestFocus works on views that are focusable without being
        // focusable in touch mode, as on a TV; the focus checks below depend on this.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        act = Robolectric.buildActivity(TVGuideActivity::class.java).setup().get()
        idleUntil { act.supportFragmentManager.fragments.isNotEmpty() && !act.checkLoaderisVisible() }
    }

    /**
     * Each try steps the looper 20 ms and sleeps 20 ms, for up to 200 tries (about 8 s), and the
     * test fails if done never holds.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
        fail()
    }

    /**
     * Only laid-out rows exist, so a row scrolled out of view gives null and the cast throws.
     */
    private fun row(i: Int) = frag.programGuideGrid!!.layoutManager!!.findViewByPosition(i) as ViewGroup
    /**
     * Returns the row's direct TextView children in order: the channel name, then its programme
     * titles, e.g. C1 then Now 1.
     */
    private fun texts(i: Int) =
        row(i).run { (0 until childCount).mapNotNull { (getChildAt(it) as? TextView)?.text?.toString() } }
    private fun key(code: Int) = act.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))
    private fun <T : View> view(id: Int) = act.findViewById<T>(id)
    private fun focused() = act.window.decorView.findFocus()
    // Robolectric's activity reports as current focus only the view it is told.
    private fun focus(id: Int) = view<View>(id).let { it.requestFocus(); shadowOf(act).setCurrentFocus(it) }

    @Test
    fun gridShowsCategoryAndFollowsCategoryChange() {
        start()
        assertEquals(listOf("C1", "Now 1"), texts(0))
        // Category entries show their channel count, so Sport, which holds only C4, reads "Sport
        // (1)".
        val cats = view<ViewGroup>(R.id.epg_categories)
        synchronized(Common.repo!!) { // the IO read waits for the open helper's lock: the loader shows meanwhile
            (0 until cats.childCount).map { cats.getChildAt(it) as TextView }.first { it.text == "Sport (1)" }
                .performClick()
            assertTrue(act.checkLoaderisVisible())
        }
        idleUntil { !act.checkLoaderisVisible() }
        assertEquals(1, frag.programGuideGrid!!.adapter!!.itemCount)
        assertEquals(listOf("C4"), texts(0))
    }

    @Test
    fun filters() {
        start()
        view<View>(R.id.programguide_day_filter).performClick()
        assertTrue(view<View>(R.id.epg_shadow).isShown)
        // Item 0 of the day list is Yesterday, as the asserts below confirm, so C1's row now shows
        // Old instead of Now 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        idleUntil { !act.checkLoaderisVisible() && !view<View>(R.id.epg_shadow).isShown }
        assertEquals(0, act.getCurrentlySelectedEPGDaysFilterIndex())
        assertEquals("Yesterday", view<TextView>(R.id.programguide_day_filter).text)
        assertEquals(listOf("C1", "Old"), texts(0))
        // Moves the time-of-day index two steps on, wrapping at 4; e.g. 3 becomes 1. With that
        // slot chosen, row 0 holds only the channel name.
        act.setCurrentlySelectedEPGTimeOfDayFilterIndex((act.getCurrentlySelectedEPGTimeOfDayFilterIndex() + 2) % 4)
        idleUntil { !act.checkLoaderisVisible() }
        assertEquals(act.getProgramGuideSelectedTimeOfDay(), view<TextView>(R.id.programguide_time_of_day_filter).text)
        assertEquals(listOf("C1"), texts(0))
    }

    @Test
    fun sidebar() {
        start()
        view<View>(R.id.epg_options).performClick()
        // Opening the sidebar puts focus on jump to live.
        assertEquals(R.id.cl_jump_to_live, focused().id)
        view<View>(R.id.cl_time_of_day).performClick()
        // The time-of-day dialog the sidebar item opens is dismissed first, so key events reach
        // the activity.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        focus(R.id.cl_day_filter)
        // Left from the day filter entry closes the sidebar and gives focus back to the options
        // button.
        assertTrue(key(KeyEvent.KEYCODE_DPAD_LEFT))
        assertFalse(frag.checkSidebarIsOpen())
        assertEquals(R.id.epg_options, focused().id)

        // Day index 2 is set first so that jump to live can be seen resetting it to 1, the day
        // whose programmes include Now 1.
        act.setCurrentlySelectedEPGDaysFilterIndex(2)
        view<View>(R.id.epg_options).performClick()
        view<View>(R.id.cl_jump_to_live).performClick()
        assertFalse(frag.checkSidebarIsOpen())
        assertEquals(1, act.getCurrentlySelectedEPGDaysFilterIndex())
        idleUntil { (focused() as? TextView)?.text == "Now 1" }
    }

    @Test
    fun keys() {
        start()
        focus(R.id.programguide_day_filter)
        // Down from the day filter moves focus into the grid.
        assertTrue(key(KeyEvent.KEYCODE_DPAD_DOWN))
        assertTrue(frag.programGuideGrid!!.hasFocus())
        assertTrue(key(KeyEvent.KEYCODE_DPAD_UP)) // under 250 ms: dropped
        // After 300 ms in both real and looper time, the 250 ms window has passed, so the next Up
        // is not dropped; it goes unhandled and onKeyDown returns false.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertFalse(key(KeyEvent.KEYCODE_DPAD_UP))

        view<View>(R.id.epg_options).performClick()
        // With the sidebar open, Back only closes the sidebar.
        key(KeyEvent.KEYCODE_BACK)
        assertFalse(frag.checkSidebarIsOpen())
        // Back from a lower row moves focus back to row 0 without finishing; only Back from row 0
        // finishes the activity.
        row(2).requestFocus()
        key(KeyEvent.KEYCODE_BACK)
        idleUntil { row(0).hasFocus() }
        assertFalse(act.isFinishing)
        key(KeyEvent.KEYCODE_BACK)
        assertTrue(act.isFinishing)
    }

    @Test
    fun previewThenFullScreen() {
        start()
        val channel = row(1).getChildAt(0)
        channel.performClick()
        // The preview URL is server/live/username/password/streamId.ts, built here from the seeded
        // user and C2's stream 102.
        assertEquals("http://s/live/u/p/102.ts", shadowOf(view<VideoView>(R.id.epg_preview)).videoURIString)
        assertTrue(act.isChannelPlaying)
        assertFalse(act.fullScreen())
        // A second click on the playing channel goes full screen and hides the guide content.
        // There, Up is consumed and Back leaves full screen.
        channel.performClick()
        assertTrue(act.fullScreen())
        assertFalse(view<View>(R.id.epg_content).isShown)
        assertTrue(key(KeyEvent.KEYCODE_DPAD_UP))
        key(KeyEvent.KEYCODE_BACK)
        assertFalse(act.fullScreen())
    }
}
