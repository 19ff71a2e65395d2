/*
 * Sets how a DpadRecyclerView animates smooth scrollBy calls: each scroll uses the injected linear
 * interpolator.
 */
package com.quatetra.bestreamfivezerotvboxapp.activity

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class ChannelsSmoothScrollConfig(private val linearInterpolator: LinearInterpolator) :
    DpadRecyclerView.SmoothScrollByBehavior {
    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
        return linearInterpolator
    }

    /**
     * The duration ignores dx and dy, so a one-item step and a long jump both take 150.
     */
    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
        return 150
    }
}
