/*
 * Sets how a DpadRecyclerView animates smooth scrollBy calls: every scroll uses the injected
 * linear interpolator and runs for one fixed duration.
 */
package com.quatetra.bestreamfivezerotvboxapp.activity

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class CategoriesSmoothScrollConfig(private val linearInterpolator: LinearInterpolator) :
    DpadRecyclerView.SmoothScrollByBehavior {
    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator { return linearInterpolator }
    /**
     * Returns 150 whatever dx and dy are, so short and long scrolls take equally long.
     */
    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int { return 150 }
}
