/*
 * Supplies a DpadRecyclerView layout-completed listener whose callback does nothing when a layout
 * pass finishes.
 */
package com.quatetra.bestreamfivezerotvboxapp.activity

import androidx.recyclerview.widget.RecyclerView

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class CategoriesLayoutCallback : DpadRecyclerView.OnLayoutCompletedListener {
    override fun onLayoutCompleted(state: RecyclerView.State) {}
}
