// Stand-in for the DpadRecyclerView library (not served by any registry): a vertical RecyclerView
// that calls its layout-completed listeners after each layout pass and smooth-scrolls with the
// duration and interpolator of its SmoothScrollByBehavior. Only the members the app calls.
package com.rubensousa.dpadrecyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Interpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class DpadRecyclerView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    interface OnLayoutCompletedListener {
        fun onLayoutCompleted(state: State)
    }

    interface SmoothScrollByBehavior {
        fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator
        fun configSmoothScrollByDuration(dx: Int, dy: Int): Int
    }

    private val layoutCompletedListeners = ArrayList<OnLayoutCompletedListener>()
    private var smoothScrollBehavior: SmoothScrollByBehavior? = null

    init {
        // Sets a plain LinearLayoutManager, unlike the library, whose DpadRecyclerView lays out
        // through its own PivotLayoutManager, which aligns the focused item.
        layoutManager = object : LinearLayoutManager(context) {
            override fun onLayoutCompleted(state: State) {
                super.onLayoutCompleted(state)
                layoutCompletedListeners.forEach { it.onLayoutCompleted(state) }
            }
        }
    }

    fun addOnLayoutCompletedListener(listener: OnLayoutCompletedListener) {
        layoutCompletedListeners.add(listener)
    }

    fun setSmoothScrollBehavior(behavior: SmoothScrollByBehavior?) {
        smoothScrollBehavior = behavior
    }

    override fun smoothScrollBy(dx: Int, dy: Int) {
        val behavior = smoothScrollBehavior ?: return super.smoothScrollBy(dx, dy)
        smoothScrollBy(dx, dy, behavior.configSmoothScrollByInterpolator(dx, dy), behavior.configSmoothScrollByDuration(dx, dy))
    }
}
