package com.quatetra.bestreamfivezerotvboxapp.fragment

import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.quatetra.bestreamfivezerotvboxapp.R
import com.quatetra.bestreamfivezerotvboxapp.activity.CategoriesLayoutCallback
import com.quatetra.bestreamfivezerotvboxapp.activity.CategoriesSmoothScrollConfig
import com.quatetra.bestreamfivezerotvboxapp.activity.ChannelsLayoutCallback
import com.quatetra.bestreamfivezerotvboxapp.activity.ChannelsSmoothScrollConfig
import com.quatetra.bestreamfivezerotvboxapp.activity.TVGuideActivity
import com.quatetra.bestreamfivezerotvboxapp.model.EPGProgrammeModel
import com.quatetra.bestreamfivezerotvboxapp.model.LiveStreamsDBModel
import com.quatetra.bestreamfivezerotvboxapp.utils.AppConst
import com.quatetra.bestreamfivezerotvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar

class EpgFragment : Fragment(R.layout.fragment_epg) {
    var programGuideGrid: DpadRecyclerView? = null
    private lateinit var categories: DpadRecyclerView
    private lateinit var content: View
    private lateinit var loader: View
    private lateinit var shadow: View
    private lateinit var sidebar: View
    private lateinit var options: View
    private lateinit var dayFilter: TextView
    private lateinit var timeFilter: TextView
    private lateinit var preview: VideoView
    private lateinit var previewParams: ViewGroup.LayoutParams
    private var categoryId = "0"
    private var dayIndex = 1
    private var timeIndex = nowSlot()
    private var playing: String? = null
    private var fullScreen = false
    private var job: Job? = null
    private val tv get() = activity as TVGuideActivity

    companion object {
        private const val LIVE = "live"

        fun newInstance(categoryId: String?, categoryName: String?) =
            EpgFragment().apply { arguments = Bundle().apply { putString("id", categoryId) } }

        private fun nowSlot() = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 6
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        categoryId = requireArguments().getString("id") ?: "0"
        content = view.findViewById(R.id.epg_content)
        loader = view.findViewById(R.id.epg_loader)
        shadow = view.findViewById(R.id.epg_shadow)
        sidebar = view.findViewById(R.id.epg_sidebar)
        options = view.findViewById(R.id.epg_options)
        dayFilter = view.findViewById(R.id.programguide_day_filter)
        timeFilter = view.findViewById(R.id.programguide_time_of_day_filter)
        preview = view.findViewById(R.id.epg_preview)
        preview.isFocusable = false
        previewParams = preview.layoutParams
        val date = View.OnClickListener { tv.showProgramGuideDateDialog() }
        val time = View.OnClickListener { tv.showProgramGuideTimeOfDayDialog() }
        dayFilter.setOnClickListener(date)
        timeFilter.setOnClickListener(time)
        view.findViewById<View>(R.id.cl_day_filter).setOnClickListener(date)
        view.findViewById<View>(R.id.cl_time_of_day).setOnClickListener(time)
        view.findViewById<View>(R.id.cl_jump_to_live).setOnClickListener { tv.autoScrollToCurrentProgram() }
        options.setOnClickListener {
            sidebar.show(true)
            sidebar.findViewById<View>(R.id.cl_jump_to_live).requestFocus()
        }
        categories = view.findViewById(R.id.epg_categories)
        categories.setSmoothScrollBehavior(CategoriesSmoothScrollConfig(LinearInterpolator()))
        categories.addOnLayoutCompletedListener(CategoriesLayoutCallback())
        categories.adapter = Adapter(tv.liveListDetailAvailable ?: arrayListOf(), {
            cell(null, RecyclerView.LayoutParams(-1, resources.getDimensionPixelSize(R.dimen.epg_row)))
        }) { v, c ->
            v.text = "${c.liveStreamCategoryName} (${c.liveStreamCounter})"
            v.isActivated = c.liveStreamCategoryID == categoryId
            v.setOnClickListener { tv.handleCategoryClick(c.liveStreamCategoryID, c.liveStreamCategoryName) }
        }
        programGuideGrid = view.findViewById<DpadRecyclerView>(R.id.epg_grid).apply {
            setSmoothScrollBehavior(ChannelsSmoothScrollConfig(LinearInterpolator()))
            addOnLayoutCompletedListener(ChannelsLayoutCallback())
        }
        showFilters()
        load()
    }

    fun checkLoaderisVisible() = loader.visibility == View.VISIBLE

    fun userChangedCategory(categoryId: String?, categoryName: String?, focusGrid: Boolean) {
        this.categoryId = categoryId ?: "0"
        preview.stopPlayback()
        playing = null
        categories.adapter?.notifyDataSetChanged()
        load()
    }

    // Reads the category's channels and their programmes in the selected window on IO, then fills the grid.
    private fun load(live: Boolean = false) {
        loader.show(true)
        val from = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, dayIndex - 1)
            set(Calendar.HOUR_OF_DAY, timeIndex * 6)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        val to = from + 6 * 3600_000L
        job?.cancel()
        job = viewLifecycleOwner.lifecycleScope.launch {
            val rows = withContext(Dispatchers.IO) {
                val repo = Common.repo!!
                (if (categoryId == "-1") AppConst.liveFavouritesList else repo.getLiveStreamsByCategory(categoryId))
                    .map { it to repo.getProgrammes(it.epgChannelId ?: "", from, to) }
            }
            programGuideGrid!!.adapter = Adapter(rows, {
                LinearLayout(context).apply {
                    layoutParams = RecyclerView.LayoutParams(-1, resources.getDimensionPixelSize(R.dimen.epg_row))
                }
            }) { v, r -> bindRow(v, r.first, r.second, from, to) }
            loader.show(false)
            if (live) focusRow(0, true)
        }
    }

    // A channel row: its name, then its programmes sized by their share of the window.
    private fun bindRow(row: LinearLayout, s: LiveStreamsDBModel, programmes: List<EPGProgrammeModel>, from: Long, to: Long) {
        row.removeAllViews()
        row.addView(cell(s.name, LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.epg_channel), -1)) { play(s) })
        val now = System.currentTimeMillis()
        var t = from
        for (p in programmes) {
            val end = minOf(p.stop, to)
            if (end <= t) continue
            if (p.start > t) row.addView(Space(context), LinearLayout.LayoutParams(0, -1, (p.start - t).toFloat()))
            val c = cell(p.title, LinearLayout.LayoutParams(0, -1, (end - maxOf(p.start, t)).toFloat())) { play(s) }
            if (now >= p.start && now < p.stop) c.tag = LIVE
            row.addView(c)
            t = end
        }
        if (to > t) row.addView(Space(context), LinearLayout.LayoutParams(0, -1, (to - t).toFloat()))
    }

    private fun cell(text: CharSequence?, lp: ViewGroup.MarginLayoutParams, click: (() -> Unit)? = null) =
        TextView(requireContext(), null, 0, R.style.EpgCell).apply {
            this.text = text
            lp.setMargins(1, 1, 1, 1)
            layoutParams = lp
            if (click != null) setOnClickListener { click() }
        }

    private fun focusRow(row: Int, live: Boolean) {
        val g = programGuideGrid!!
        g.scrollToPosition(row)
        g.post { g.layoutManager?.findViewByPosition(row)?.let { if (live) it.findViewWithTag(LIVE) else it }?.requestFocus() }
    }

    // First click plays the channel in the preview, a click on the playing channel makes it full screen.
    private fun play(s: LiveStreamsDBModel) {
        if (s.streamId == playing) return setFullScreen(true)
        val u = Common.repo!!.getUserDetails(Common.getCurrentUserID(requireContext()))!!
        preview.setVideoURI(Uri.parse("${u.serverUrl}/live/${u.username}/${u.password}/${s.streamId}.ts"))
        preview.start()
        playing = s.streamId
        tv.isChannelPlaying = true
    }

    private fun setFullScreen(on: Boolean) {
        fullScreen = on
        content.show(!on)
        preview.layoutParams = if (on) FrameLayout.LayoutParams(-1, -1) else previewParams
        if (!on) programGuideGrid!!.requestFocus()
    }

    fun isPlayerInFullScreen() = fullScreen

    fun onBackPress() {
        if (fullScreen) setFullScreen(false)
    }

    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) onBackPress()
        return true
    }

    fun onKeyUp(keyCode: Int, event: KeyEvent?) = true

    fun checkSidebarIsOpen() = sidebar.visibility == View.VISIBLE

    fun hideOptionsSidebar(focusOptions: Boolean) {
        sidebar.show(false)
        if (focusOptions) options.requestFocus()
    }

    fun shouldResetFocusToTop() =
        programGuideGrid!!.focusedChild?.let { programGuideGrid!!.getChildAdapterPosition(it) > 0 } ?: false

    fun resetFocusToTop() = focusRow(0, false)

    fun autoScrollToBestProgramme() {
        dayIndex = 1
        timeIndex = nowSlot()
        showFilters()
        load(true)
    }

    fun getCurrentlySelectedEPGDaysFilterIndex() = dayIndex

    fun setCurrentlySelectedEPGDaysFilterIndex(index: Int) {
        dayIndex = index
        showFilters()
        load()
    }

    fun getCurrentlySelectedEPGTimeOfDayFilterIndex() = timeIndex

    fun setCurrentlySelectedEPGTimeOfDayFilterIndex(index: Int) {
        timeIndex = index
        showFilters()
        load()
    }

    fun getProgramGuideSelectedDate(): String = resources.getStringArray(R.array.epg_days)[dayIndex]

    fun getProgramGuideSelectedTimeOfDay(): String = resources.getStringArray(R.array.epg_times)[timeIndex]

    private fun showFilters() {
        dayFilter.text = getProgramGuideSelectedDate()
        timeFilter.text = getProgramGuideSelectedTimeOfDay()
    }

    fun showEPGDaysDialog() = showDialog(R.array.epg_days, dayIndex) { tv.setCurrentlySelectedEPGDaysFilterIndex(it) }

    fun showEPGTimeOfDayDialog() =
        showDialog(R.array.epg_times, timeIndex) { tv.setCurrentlySelectedEPGTimeOfDayFilterIndex(it) }

    private fun showDialog(items: Int, checked: Int, choose: (Int) -> Unit) {
        tv.showShadowBehindDialog()
        AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(items, checked) { d, which ->
                choose(which)
                d.dismiss()
            }
            .setOnDismissListener { tv.hideShadowBehindDialog() }
            .show()
    }

    fun showShadowBehindDialog() = shadow.show(true)

    fun hideShadowBehindDialog() = shadow.show(false)

    private fun View.show(on: Boolean) {
        visibility = if (on) View.VISIBLE else View.GONE
    }

    private class Adapter<V : View, T>(val items: List<T>, val make: () -> V, val bind: (V, T) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(make()) {}
        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bind(holder.itemView as V, items[position])
    }
}
