/*
 * Robolectric tests that start the app's screens at 960x540 landscape with native graphics. The
 * launcher activity must be the TV guide and list All and Favourites. In Firebase storage mode
 * with the M3U app type, the activity must take a database reference, add no fragments, and still
 * finish on Back. The purchase screen must stay open, and a dialog keyed by
 * MaxConnectionsKeyListener must ignore the centre key and close on Back. Waits step the paused
 * main looper and also sleep in real time, so work posted from other threads gets through.
 */
package com.quatetra.bestreamfivezerotvboxapp

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quatetra.bestreamfivezerotvboxapp.activity.APPInPurchaseActivity
import com.quatetra.bestreamfivezerotvboxapp.activity.MaxConnectionsKeyListener
import com.quatetra.bestreamfivezerotvboxapp.activity.TVGuideActivity
import com.quatetra.bestreamfivezerotvboxapp.utils.AppConst
import com.quatetra.bestreamfivezerotvboxapp.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** The app's start (README): opens the launcher activity, prints the texts on screen, saves target/screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
class AppStartTest {
    /**
     * Collects, depth-first in child order, the text of every shown TextView under view, including
     * subclasses such as buttons. isShown also checks the ancestors, so text inside a hidden
     * parent is left out.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else listOf()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    @Test
    fun launcherOpensTheTvGuideWithAllAndFavourites() {
        val app = RuntimeEnvironment.getApplication()
        // Uses the launcher intent the package manager builds from the manifest, so the test
        // follows whatever activity the manifest names. The cast below fails if that activity is
        // not TVGuideActivity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get() as TVGuideActivity
        val root = activity.window.decorView
        var shown = listOf<String>()
        // Tries up to 100 times, stepping the looper 50 ms and sleeping 50 ms each time, until a
        // Favourites text is shown and the loader is hidden. If that never happens, the loop just
        // ends and the asserts below fail.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            shown = texts(root)
            if (shown.any { it.startsWith("Favourites") } && !activity.checkLoaderisVisible()) break
            Thread.sleep(50)
        }
        println("On screen: $shown")
        // The bitmap takes the decor view's laid-out size, so drawing needs setup to have run
        // layout; real pixels need the class's NATIVE graphics mode.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Expects exactly two available categories, with IDs "0" then "-1" in that order.
        assertEquals(listOf("0", "-1"), activity.liveListDetailAvailable!!.map { it.liveStreamCategoryID })
        assertTrue(shown.any { it.startsWith("All") } && shown.any { it.startsWith("Favourites") })
    }

    @Test
    fun firebaseModeTakesAReferenceAndM3uLoadsNoGuideButBackLeaves() {
        // commit rather than apply, so both values are written before the activity reads them
        // during setup.
        Common.loginPrefs(RuntimeEnvironment.getApplication()).edit()
            .putString(AppConst.LOGIN_PREF_STORAGE_MODE, AppConst.APP_STORAGE_PREF_MODE_FIREBASE)
            .putString(AppConst.LOGIN_PREF_APP_TYPE, AppConst.TYPE_M3U).commit()
        val activity = Robolectric.buildActivity(TVGuideActivity::class.java).setup().get()
        // Waits until the category list is filled, then steps the looper once more so that work
        // posted after it also runs.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (activity.liveListDetailAvailable != null) break
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertNotNull(activity.ref)
        // No fragment is added in this mode, so the Back below reaches the activity directly, and
        // the activity must finish.
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun purchaseScreenOpensAndMaxConnectionsDialogClosesOnBack() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(APPInPurchaseActivity::class.java, Intent(app, APPInPurchaseActivity::class.java)).setup().get()
        assertFalse(activity.isFinishing)
        // Only the key listener matters here; the message is arbitrary.
        val dialog = AlertDialog.Builder(activity).setMessage("max").create()
        dialog.setOnKeyListener(MaxConnectionsKeyListener())
        dialog.show()
        // The centre key must leave the dialog open; Back must be reported as handled and must
        // dismiss the dialog.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        assertTrue(dialog.isShowing)
        assertTrue(dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(dialog.isShowing)
    }
}
