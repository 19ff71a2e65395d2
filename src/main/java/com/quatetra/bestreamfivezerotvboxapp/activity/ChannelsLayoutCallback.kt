/*
 * Supplies a DpadRecyclerView layout-completed listener whose callback ignores the finished layout
 * state and does nothing.
 */
package com.quatetra.bestreamfivezerotvboxapp.activity

import androidx.recyclerview.widget.RecyclerView

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class ChannelsLayoutCallback : DpadRecyclerView.OnLayoutCompletedListener {
    override fun onLayoutCompleted(state: RecyclerView.State) {}
}
