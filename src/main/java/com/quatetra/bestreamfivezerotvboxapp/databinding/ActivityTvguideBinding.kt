/*
 * Inflates the guide screen's layout with no parent and exposes its root; the private constructor
 * forces creation through inflate, and the cast requires the layout's root to be a FrameLayout.
 */
package com.quatetra.bestreamfivezerotvboxapp.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.quatetra.bestreamfivezerotvboxapp.R

/** The binding of layout/activity_tvguide. */
class ActivityTvguideBinding private constructor(val root: FrameLayout) {
    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityTvguideBinding(inflater.inflate(R.layout.activity_tvguide, null, false) as FrameLayout)
    }
}
