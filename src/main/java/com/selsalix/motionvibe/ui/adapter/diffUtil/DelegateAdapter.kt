/*
 * Lets one RecyclerView show rows of several kinds. Each DisplayableItem supplies its layout id,
 * which serves as the view type, so onCreateViewHolder inflates that layout and onBindViewHolder
 * hands the view to the item's own bind.
 */
package com.selsalix.motionvibe.ui.adapter.diffUtil

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A row that knows its layout and fills it; the adapter delegates to it. */
interface DisplayableItem {
    val layoutId: Int
    fun bind(view: View)
}

class DelegateAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Iterable<DisplayableItem> {

    private var items: List<DisplayableItem> = emptyList()

    fun isEmpty() = items.isEmpty()

    fun updateItems(newItems: List<DisplayableItem>) {
        items = newItems
        // No diff is computed, so every row is rebound.
        notifyDataSetChanged()
    }

    override fun iterator() = items.iterator()

    override fun getItemCount() = items.size

    /**
     * Items with the same layout share a view type, so their views are recycled among each other.
     */
    override fun getItemViewType(position: Int) = items[position].layoutId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = items[position].bind(holder.itemView)
}
