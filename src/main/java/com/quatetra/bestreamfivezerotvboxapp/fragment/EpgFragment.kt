/*
 * Shows a six-hour programme guide for one live category, with a small video preview and side
 * filters for day and time slot. setFilters stores the chosen day and slot, updates the filter
 * labels and calls load. load reads the channels and their programmes on the IO dispatcher and
 * builds one horizontal row per channel. Clicking a row plays that channel in the preview; a
 * second click on the same channel makes the preview fill the screen, and back restores it. Dialog
 * choices and category clicks are handed to the host activity rather than applied here directly.
 */
package com.quatetra.bestreamfivezerotvboxapp.fragment

import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.view.*
import android.view.animation.LinearInterpolator
import android.widget.*
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.quatetra.bestreamfivezerotvboxapp.R
import com.quatetra.bestreamfivezerotvboxapp.activity.*
import com.quatetra.bestreamfivezerotvboxapp.model.LiveStreamsDBModel
import com.quatetra.bestreamfivezerotvboxapp.utils.*
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import kotlinx.coroutines.*
import java.util.Calendar

class EpgFragment : Fragment(R.layout.fragment_epg) {
    /**
     * Category shown: "0" matches every live stream of the user, and "-1" takes
     * AppConst.liveFavouritesList instead of the database.
     */
    private var categoryId = "0"
    /**
     * Index into epg_days; load shifts the date by dayIndex - 1, so 1 is today and 0 is yesterday.
     */
    private var dayIndex = 1
    /**
     * Six-hour slot of the day, 0 to 3, starting at the slot that holds the current hour.
     */
    private var timeIndex = nowSlot()
    /**
     * streamId now in the preview; null before anything plays and after a category change.
     */
    private var playing: String? = null
    private var fullScreen = false
    /**
     * The running load; it is cancelled when a new load starts, so an older result can't overwrite
     * a newer grid.
     */
    private var job: Job? = null
    /**
     * The preview's params from the layout, kept so that leaving full screen can restore them.
     */
    private lateinit var previewParams: ViewGroup.LayoutParams
    /**
     * Host activity; the cast throws if the fragment is attached to anything other than
     * TVGuideActivity.
     */
    private val tv get() = activity as TVGuideActivity
    /**
     * Null before the view exists and after it is destroyed.
     */
    val programGuideGrid get() = view?.findViewById<DpadRecyclerView>(R.id.epg_grid)

    companion object {
        // Only the category id goes into the arguments; the name is not kept.
        fun newInstance(categoryId: String?, categoryName: String?) =
            EpgFragment().apply { arguments = Bundle().apply { putString("id", categoryId) } }

        // Maps the hour to its slot: at 14:00 this gives 14 / 6 = 2.
        private fun nowSlot() = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 6
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing id falls back to "0", the every-channel category.
        categoryId = requireArguments().getString("id") ?: "0"
        // The preview can't take focus, so D-pad moves skip it.
        previewParams = v<View>(R.id.epg_preview).apply { isFocusable = false }.layoutParams
        // The label and its container both open the same dialog through the activity; the
        // time-of-day pair below works the same way.
        for (id in listOf(R.id.programguide_day_filter, R.id.cl_day_filter))
            v<View>(id).setOnClickListener { tv.showProgramGuideDateDialog() }
        for (id in listOf(R.id.programguide_time_of_day_filter, R.id.cl_time_of_day))
            v<View>(id).setOnClickListener { tv.showProgramGuideTimeOfDayDialog() }
        v<View>(R.id.cl_jump_to_live).setOnClickListener { tv.autoScrollToCurrentProgram() }
        // Opening the sidebar moves focus straight to the jump-to-live entry.
        v<View>(R.id.epg_options).setOnClickListener {
            v<View>(R.id.epg_sidebar).show(true)
            v<View>(R.id.cl_jump_to_live).requestFocus()
        }
        // Categories come from the activity's data, or an empty list when it has none; each cell
        // shows the name and stream count.
        v<DpadRecyclerView>(R.id.epg_categories).apply {
            setSmoothScrollBehavior(CategoriesSmoothScrollConfig(LinearInterpolator()))
            addOnLayoutCompletedListener(CategoriesLayoutCallback())
            adapter = Adapter(tv.liveListDetailAvailable ?: arrayListOf(), { cell(null, null) }) { c, m ->
                c.text = "${m.liveStreamCategoryName} (${m.liveStreamCounter})"
                c.setOnClickListener { tv.handleCategoryClick(m.liveStreamCategoryID, m.liveStreamCategoryName) }
            }
        }
        // The view is set by the time onViewCreated runs, so the grid lookup is non-null here.
        programGuideGrid!!.apply {
            setSmoothScrollBehavior(ChannelsSmoothScrollConfig(LinearInterpolator()))
            addOnLayoutCompletedListener(ChannelsLayoutCallback())
        }
        // The first load uses today and the current slot and does not move focus.
        setFilters(dayIndex, timeIndex)
    }

    /**
     * Looks a view up in this fragment; throws once the view is destroyed.
     */
    private fun <T : View> v(id: Int): T = requireView().findViewById(id)

    private fun View.show(on: Boolean) {
        visibility = if (on) View.VISIBLE else View.GONE
    }

    /**
     * Builds a styled text cell; a null listener leaves it unclickable.
     */
    private fun cell(text: CharSequence?, click: View.OnClickListener?) =
        TextView(requireContext(), null, 0, R.style.EpgCell).apply {
            this.text = text
            setOnClickListener(click)
        }

    // A row: the channel's name, then its programmes, each sized by its share of the 6 hours shown.
    private fun load(live: Boolean = false) {
        // The loader stays visible until the rows are bound; checkLoaderisVisible reports this
        // state.
        v<View>(R.id.epg_loader).show(true)
        // Window start in local time: dayIndex 1 with timeIndex 2 gives today at 12:00:00.000, and
        // a day offset of -1 rolls back across a month end through Calendar's lenient fields.
        val from = Calendar.getInstance().apply {
            set(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DATE) + dayIndex - 1, timeIndex * 6, 0, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        // The window is exactly six hours, 21,600,000 ms.
        val to = from + 6 * 3600_000L
        job?.cancel()
        // The job is tied to the view's lifecycle, so it ends when the view is destroyed.
        job = viewLifecycleOwner.lifecycleScope.launch {
            // Each channel is paired with the programmes that overlap the window, and a missing
            // EPG id is looked up as empty text.
            val rows = withContext(Dispatchers.IO) {
                // Relies on MyApplication having set the repository.
                val repo = Common.repo!!
                (if (categoryId == "-1") AppConst.liveFavouritesList else repo.getLiveStreamsByCategory(categoryId))
                    .map { it to repo.getProgrammes(it.epgChannelId ?: "", from, to) }
            }
            // Each row is a LinearLayout whose child weights are durations in milliseconds, so
            // widths stay proportional to time.
            programGuideGrid!!.adapter = Adapter(rows, { LinearLayout(context) }) { row, (s, programmes) ->
                val play = View.OnClickListener { play(s) }
                // A width of 0 with a weight gives each child its share of the row by weight
                // alone.
                val add = { v: View, w: Long -> row.addView(v, LinearLayout.LayoutParams(0, -1, w.toFloat())) }
                // Recycled rows still hold their old cells, so they are cleared first.
                row.removeAllViews()
                // The name weighs 1.5 hours and the rest always adds up to the 6-hour window, so
                // the name takes 1.5 / 7.5, one fifth of the row.
                add(cell(s.name, play), 5400_000L)
                // t marks how far the row is filled and only moves forward.
                var t = from
                for (p in programmes) {
                    // A programme running past the window is cut at its end.
                    val end = minOf(p.stop, to)
                    // Skips a programme that ends before the filled point, such as one covered by
                    // an earlier overlapping entry.
                    if (end <= t) continue
                    // A gap before the programme becomes empty space of the gap's length.
                    if (p.start > t) add(Space(context), p.start - t)
                    val c = cell(p.title, play)
                    // The programme airing now is tagged so that focusTop can find it.
                    if (System.currentTimeMillis() in p.start until p.stop) c.tag = "live"
                    // Only the unfilled part counts: a programme from 11:00 to 13:00 in a window
                    // starting at 12:00 weighs one hour.
                    add(c, end - maxOf(p.start, t))
                    t = end
                }
                // Trailing space fills up to the window end: zero when the last programme reached
                // it, and the whole window for a channel with no programmes.
                add(Space(context), to - t)
            }
            v<View>(R.id.epg_loader).show(false)
            // Only a live request moves focus, and then to the first row's airing programme.
            if (live) focusTop(true)
        }
    }

    /**
     * Posting waits for the first row to be laid out; with live set and no tagged cell, nothing
     * gets focus, otherwise the row itself is focused.
     */
    private fun focusTop(live: Boolean) {
        val g = programGuideGrid!!
        g.scrollToPosition(0)
        g.post {
            g.layoutManager?.findViewByPosition(0)?.let { if (live) it.findViewWithTag("live") else it }?.requestFocus()
        }
    }

    fun checkLoaderisVisible() = v<View>(R.id.epg_loader).isShown

    /**
     * A null id falls back to "0"; the preview is stopped and playing cleared before the new
     * category loads.
     */
    fun userChangedCategory(id: String?, name: String?, focus: Boolean) {
        categoryId = id ?: "0"
        v<VideoView>(R.id.epg_preview).stopPlayback()
        playing = null
        load()
    }

    // A second click on the playing channel makes it full screen.
    private fun play(s: LiveStreamsDBModel) {
        if (s.streamId == playing) return setFullScreen(true)
        // Reads the current user's server, username and password; throws if that user row is
        // missing.
        val u = Common.repo!!.getUserDetails(Common.getCurrentUserID(requireContext()))!!
        v<VideoView>(R.id.epg_preview).apply {
            // The stream address is the server URL, /live/, username, password and stream id plus
            // .ts, as in <server>/live/<user>/<pass>/<id>.ts.
            setVideoURI(Uri.parse("${u.serverUrl}/live/${u.username}/${u.password}/${s.streamId}.ts"))
            start()
        }
        playing = s.streamId
        // Tells the activity that a channel is now playing.
        tv.isChannelPlaying = true
    }

    /**
     * Full screen hides the guide and sizes the preview to match its FrameLayout parent; leaving
     * restores the saved params and returns focus to the grid.
     */
    private fun setFullScreen(on: Boolean) {
        fullScreen = on
        v<View>(R.id.epg_content).show(!on)
        v<View>(R.id.epg_preview).layoutParams = if (on) FrameLayout.LayoutParams(-1, -1) else previewParams
        if (!on) programGuideGrid!!.requestFocus()
    }

    fun isPlayerInFullScreen() = fullScreen

    fun onBackPress() = setFullScreen(false)

    /**
     * Every key press is consumed, and back always leaves full screen.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?) = true.also { if (keyCode == KeyEvent.KEYCODE_BACK) onBackPress() }

    fun onKeyUp(keyCode: Int, event: KeyEvent?) = true

    fun checkSidebarIsOpen() = v<View>(R.id.epg_sidebar).isShown

    fun hideOptionsSidebar(focusOptions: Boolean) {
        v<View>(R.id.epg_sidebar).show(false)
        if (focusOptions) v<View>(R.id.epg_options).requestFocus()
    }

    /**
     * True only when a row below the first holds focus.
     */
    fun shouldResetFocusToTop() =
        programGuideGrid!!.run { focusedChild?.let { getChildAdapterPosition(it) > 0 } == true }

    fun resetFocusToTop() = focusTop(false)

    /**
     * Goes back to today and the current slot, then focuses the programme airing now.
     */
    fun autoScrollToBestProgramme() = setFilters(1, nowSlot(), true)

    fun getCurrentlySelectedEPGDaysFilterIndex() = dayIndex

    /**
     * Changing either filter reloads the grid.
     */
    fun setCurrentlySelectedEPGDaysFilterIndex(index: Int) = setFilters(index, timeIndex)

    fun getCurrentlySelectedEPGTimeOfDayFilterIndex() = timeIndex

    fun setCurrentlySelectedEPGTimeOfDayFilterIndex(index: Int) = setFilters(dayIndex, index)

    /**
     * dayIndex indexes epg_days directly, so that array's order must match the day offsets used in
     * load.
     */
    fun getProgramGuideSelectedDate(): String = resources.getStringArray(R.array.epg_days)[dayIndex]

    fun getProgramGuideSelectedTimeOfDay(): String = resources.getStringArray(R.array.epg_times)[timeIndex]

    private fun setFilters(day: Int, time: Int, live: Boolean = false) {
        dayIndex = day
        timeIndex = time
        v<TextView>(R.id.programguide_day_filter).text = getProgramGuideSelectedDate()
        v<TextView>(R.id.programguide_time_of_day_filter).text = getProgramGuideSelectedTimeOfDay()
        load(live)
    }

    /**
     * The choice goes to the activity instead of straight to setFilters.
     */
    fun showEPGDaysDialog() = showDialog(R.array.epg_days, dayIndex) { tv.setCurrentlySelectedEPGDaysFilterIndex(it) }

    fun showEPGTimeOfDayDialog() =
        showDialog(R.array.epg_times, timeIndex) { tv.setCurrentlySelectedEPGTimeOfDayFilterIndex(it) }

    /**
     * The shadow shown here is hidden on any dismissal, whether by a choice or by cancel.
     */
    private fun showDialog(items: Int, checked: Int, choose: (Int) -> Unit) {
        tv.showShadowBehindDialog()
        AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(items, checked) { d, which -> choose(which); d.dismiss() }
            .setOnDismissListener { tv.hideShadowBehindDialog() }
            .show()
    }

    fun showShadowBehindDialog() = v<View>(R.id.epg_shadow).show(true)

    fun hideShadowBehindDialog() = v<View>(R.id.epg_shadow).show(false)

    /**
     * Generic list adapter: make builds a view and bind fills it with one item; all rows share one
     * view type.
     */
    private class Adapter<V : View, T>(val items: List<T>, val make: () -> V, val bind: (V, T) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(make()) {
            init {
                // Each row spans the full width at the fixed epg_row height.
                itemView.layoutParams =
                    RecyclerView.LayoutParams(-1, parent.resources.getDimensionPixelSize(R.dimen.epg_row))
            }
        }
        // The cast holds because every holder wraps a view built by make.
        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            bind(holder.itemView as V, items[position])
    }
}
