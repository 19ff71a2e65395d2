package com.quatetra.bestreamfivezerotvboxapp.fragment

import android.content.ContentValues
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.quatetra.bestreamfivezerotvboxapp.R
import com.quatetra.bestreamfivezerotvboxapp.activity.TVGuideActivity
import com.quatetra.bestreamfivezerotvboxapp.callback.LiveStreamCategoriesCallback
import com.quatetra.bestreamfivezerotvboxapp.callback.LiveStreamsCallback
import com.quatetra.bestreamfivezerotvboxapp.model.MultiUserDBModel
import com.quatetra.bestreamfivezerotvboxapp.utils.AppConst
import com.quatetra.bestreamfivezerotvboxapp.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class EpgFragmentTest {
    private lateinit var act: TVGuideActivity
    private val frag get() = act.supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
    private val grid get() = frag.programGuideGrid!!

    @Before
    fun data() {
        val ctx = RuntimeEnvironment.getApplication()
        val repo = Common.repo!!
        val user = repo.addMultiUserDB(MultiUserDBModel().apply { serverUrl = "http://s"; username = "u"; password = "p" })
        Common.loginPrefs(ctx).edit().putInt(AppConst.LOGIN_PREF_USER_ID, user).commit()
        repo.addLiveCategories(listOf("1" to "News", "2" to "Sport").map { (i, n) ->
            LiveStreamCategoriesCallback().apply { categoryId = i; categoryName = n }
        }, "")
        repo.addAllAvailableChannel((1..4).map { i ->
            LiveStreamsCallback().apply { streamId = "10$i"; name = "C$i"; epgChannelId = "e$i"; categoryId = if (i < 4) "1" else "2" }
        }, "")
        val now = System.currentTimeMillis()
        for ((ch, title, at) in listOf(Triple("e1", "Now 1", now), Triple("e2", "Now 2", now), Triple("e1", "Old 1", now - 86_400_000))) {
            repo.writableDatabase.insert("epg", null, ContentValues().apply {
                put("user_id", user); put("channel_id", ch); put("title", title); put("start", at - 60_000); put("stop", at + 60_000)
            })
        }
    }

    private fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    private fun start() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        act = Robolectric.buildActivity(TVGuideActivity::class.java).setup().get()
        idleUntil { act.supportFragmentManager.findFragmentByTag("epg_fragment") != null && !act.checkLoaderisVisible() }
    }

    private fun row(i: Int) = grid.layoutManager!!.findViewByPosition(i) as ViewGroup
    private fun texts(i: Int) = row(i).let { r -> (0 until r.childCount).mapNotNull { (r.getChildAt(it) as? TextView)?.text?.toString() } }
    private fun key(code: Int) = act.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))
    private fun <T : View> view(id: Int) = act.findViewById<T>(id)
    private fun focused() = act.window.decorView.findFocus()

    // Robolectric's activity reports the focus it is told.
    private fun focus(id: Int) = view<View>(id).let { it.requestFocus(); shadowOf(act).setCurrentFocus(it) }

    @Test
    fun gridShowsCategoryAndFollowsCategoryChange() {
        start()
        assertEquals(3, grid.adapter!!.itemCount)
        assertEquals(listOf("C1", "Now 1"), texts(0))
        assertEquals(listOf("C3"), texts(2))
        val cats = view<RecyclerView>(R.id.epg_categories)
        (0 until cats.childCount).map { cats.getChildAt(it) as TextView }.first { it.text.startsWith("Sport") }.performClick()
        assertTrue(act.checkLoaderisVisible())
        idleUntil { !act.checkLoaderisVisible() }
        assertEquals(listOf("C4"), texts(0))
        assertEquals(1, grid.adapter!!.itemCount)
    }

    @Test
    fun filterDialogsSetIndexAndText() {
        start()
        val shadow = view<View>(R.id.epg_shadow)
        view<View>(R.id.programguide_day_filter).performClick()
        assertEquals(View.VISIBLE, shadow.visibility)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, shadow.visibility)
        assertEquals(0, act.getCurrentlySelectedEPGDaysFilterIndex())
        assertEquals("Yesterday", act.getProgramGuideSelectedDate())
        assertEquals("Yesterday", view<TextView>(R.id.programguide_day_filter).text)
        idleUntil { !act.checkLoaderisVisible() }
        assertEquals(listOf("C1", "Old 1"), texts(0))
        val slot = (act.getCurrentlySelectedEPGTimeOfDayFilterIndex() + 1) % 4
        act.showProgramGuideTimeOfDayDialog()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(slot)
        assertEquals(slot, act.getCurrentlySelectedEPGTimeOfDayFilterIndex())
        assertEquals(act.getProgramGuideSelectedTimeOfDay(), view<TextView>(R.id.programguide_time_of_day_filter).text)
        idleUntil { !act.checkLoaderisVisible() }
        assertEquals(listOf("C1"), texts(0))
    }

    @Test
    fun sidebarRowsAndJumpToLive() {
        start()
        act.setCurrentlySelectedEPGDaysFilterIndex(2)
        view<View>(R.id.epg_options).performClick()
        assertTrue(frag.checkSidebarIsOpen())
        assertEquals(R.id.cl_jump_to_live, focused()?.id)
        view<View>(R.id.cl_time_of_day).performClick()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        view<View>(R.id.cl_jump_to_live).performClick()
        assertFalse(frag.checkSidebarIsOpen())
        assertEquals(1, act.getCurrentlySelectedEPGDaysFilterIndex())
        idleUntil { (focused() as? TextView)?.text == "Now 1" }
    }

    @Test
    fun keys() {
        start()
        focus(R.id.programguide_day_filter)
        assertTrue(key(KeyEvent.KEYCODE_DPAD_DOWN))
        assertTrue(grid.hasFocus())
        assertTrue(key(KeyEvent.KEYCODE_DPAD_UP))
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertFalse(key(KeyEvent.KEYCODE_DPAD_UP))

        view<View>(R.id.epg_options).performClick()
        focus(R.id.cl_day_filter)
        assertTrue(key(KeyEvent.KEYCODE_DPAD_LEFT))
        assertFalse(frag.checkSidebarIsOpen())
        assertEquals(R.id.epg_options, focused()?.id)

        view<View>(R.id.epg_options).performClick()
        key(KeyEvent.KEYCODE_BACK)
        assertFalse(frag.checkSidebarIsOpen())
        row(2).requestFocus()
        assertTrue(frag.shouldResetFocusToTop())
        key(KeyEvent.KEYCODE_BACK)
        idleUntil { row(0).hasFocus() }
        assertFalse(act.isFinishing)
        key(KeyEvent.KEYCODE_BACK)
        assertTrue(act.isFinishing)
    }

    @Test
    fun previewPlaysThenFullScreen() {
        start()
        val channel = row(1).getChildAt(0)
        channel.performClick()
        assertEquals("http://s/live/u/p/102.ts", shadowOf(view<VideoView>(R.id.epg_preview)).videoURIString)
        assertTrue(act.isChannelPlaying)
        assertFalse(act.fullScreen())
        channel.performClick()
        assertTrue(act.fullScreen())
        assertEquals(View.GONE, view<View>(R.id.epg_content).visibility)
        assertTrue(key(KeyEvent.KEYCODE_DPAD_UP))
        assertTrue(act.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP)))
        assertTrue(act.fullScreen())
        key(KeyEvent.KEYCODE_BACK)
        assertFalse(act.fullScreen())
        assertEquals(View.VISIBLE, view<View>(R.id.epg_content).visibility)
    }
}
