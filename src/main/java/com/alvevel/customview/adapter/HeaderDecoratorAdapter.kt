/*
 * Wraps a delegate adapter so that position 0 is the header and every later position p maps to
 * delegate position p − 1. The header's type is TYPE_HEADER, and the subclass's two abstract
 * methods create and bind it. All other view types, holders and bindings go to the delegate. An
 * observer registered on the delegate when the wrapper is built passes on each of its change
 * notices with the same one-row shift, so this adapter's rows stay in step with the delegate.
 */
package com.alvevel.customview.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts one header row (made by the subclass) above the rows of delegateAdapter. Positions and
 * changes of the delegate are passed on shifted by the header.
 */
abstract class HeaderDecoratorAdapter(
    private val delegateAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        delegateAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) =
                notifyItemRangeChanged(positionStart + HEADER_COUNT, itemCount)

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) =
                notifyItemRangeChanged(positionStart + HEADER_COUNT, itemCount, payload)

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) =
                notifyItemRangeInserted(positionStart + HEADER_COUNT, itemCount)

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) =
                notifyItemRangeRemoved(positionStart + HEADER_COUNT, itemCount)

            // Each moved item is reported as its own move, shifted by the header; a delegate move
            // of one item from 3 to 5 becomes a move from 4 to 6.
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                for (i in 0 until itemCount) {
                    notifyItemMoved(fromPosition + HEADER_COUNT + i, toPosition + HEADER_COUNT + i)
                }
            }
        })
    }

    abstract fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    override fun getItemCount(): Int = delegateAdapter.itemCount + HEADER_COUNT

    /**
     * Example: with 3 delegate rows the count is 4; position 0 gives TYPE_HEADER, and position 2
     * gives the delegate's type for its row 1.
     */
    override fun getItemViewType(position: Int): Int =
        if (position < HEADER_COUNT) TYPE_HEADER else delegateAdapter.getItemViewType(position - HEADER_COUNT)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_HEADER) onCreateHeaderViewHolder(parent, viewType)
        else delegateAdapter.onCreateViewHolder(parent, viewType)

    /**
     * The choice is made by position, matching getItemViewType, so position 0 always gets the
     * holder made for TYPE_HEADER.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < HEADER_COUNT) {
            onBindHeaderViewHolder(holder, position)
        } else {
            delegateAdapter.onBindViewHolder(holder, position - HEADER_COUNT)
        }
    }

    companion object {
        private const val HEADER_COUNT = 1
        // Chosen away from the small view types the delegates use.
        const val TYPE_HEADER = Int.MIN_VALUE
    }
}
