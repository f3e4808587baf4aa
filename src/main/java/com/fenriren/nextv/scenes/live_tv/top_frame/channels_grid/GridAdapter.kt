/*
 * RecyclerView adapter that shows each GridItem's name in a focusable TextView and replaces its
 * list through a diff computed with a caller-chosen item callback.
 */
package com.fenriren.nextv.scenes.live_tv.top_frame.channels_grid

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import model.GridItem

class GridAdapter : RecyclerView.Adapter<GridAdapter.Holder>() {
    var items = emptyList<GridItem>()
        private set

    fun submitList(newItems: List<GridItem>, callback: DiffUtil.ItemCallback<GridItem>) {
        val oldItems = items
        // calculateDiff runs synchronously on the calling thread, so a large list costs its time
        // right here.
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldItems.size
            override fun getNewListSize() = newItems.size
            override fun areItemsTheSame(old: Int, new: Int) = callback.areItemsTheSame(oldItems[old], newItems[new])
            override fun areContentsTheSame(old: Int, new: Int) = callback.areContentsTheSame(oldItems[old], newItems[new])
        })
        // items is swapped before dispatching, so getItemCount and binding already see the new
        // list when the notifications arrive. For example, old [A, B] and new [B], with B the same
        // item, dispatch one removal at position 0.
        items = newItems
        diff.dispatchUpdatesTo(this)
    }

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(TextView(parent.context).apply { isFocusable = true })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.view.text = items[position].name
    }

    override fun getItemCount() = items.size
}
