/*
 * Positions 0 to the delegate's count minus one belong to the delegate, and the single extra
 * position equal to that count is the footer while isLoading is true. getItemViewType tags that
 * position with TYPE_LOADING, and onCreateViewHolder routes that type to the subclass factory.
 * Binding then goes by holder class rather than position: a LoadingViewHolder is started, and any
 * other holder goes to the delegate with the same position. showLoading and hideLoading notify
 * only when the flag actually flips, so repeated calls do nothing.
 */
package com.alvevel.ui.screens.meetpeople.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows the rows of delegateAdapter and, while a further page loads (showLoading), one loading row
 * (made by the subclass) below them. Changes of the delegate are passed on unchanged, since the
 * footer comes after its rows.
 */
abstract class FooterLoadingDecoratorAdapter(
    private val delegateAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * startLoading runs every time the footer is bound, including when a recycled footer holder is
     * bound again.
     */
    abstract class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun startLoading()
    }

    /**
     * Read by getItemCount and isLoadingPosition; it changes only in showLoading and hideLoading,
     * so each change comes with its matching insert or remove notification.
     */
    var isLoading = false
        private set

    init {
        delegateAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) =
                notifyItemRangeChanged(positionStart, itemCount)

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) =
                notifyItemRangeChanged(positionStart, itemCount, payload)

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) =
                notifyItemRangeInserted(positionStart, itemCount)

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) =
                notifyItemRangeRemoved(positionStart, itemCount)

            // A move of itemCount rows is passed on as itemCount single moves, e.g. from 2 to 5
            // with count 2 becomes 2 to 5, then 3 to 6.
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                for (i in 0 until itemCount) {
                    notifyItemMoved(fromPosition + i, toPosition + i)
                }
            }
        })
    }

    abstract fun onCreateLoadingViewHolder(parent: ViewGroup): LoadingViewHolder

    fun showLoading() {
        if (isLoading) return
        isLoading = true
        // The footer's index is the delegate's count at this moment, e.g. 20 delegate rows put it
        // at position 20.
        notifyItemInserted(delegateAdapter.itemCount)
    }

    fun hideLoading() {
        if (!isLoading) return
        isLoading = false
        // The removal uses the delegate's count at hide time, which has to be the footer's index
        // then.
        notifyItemRemoved(delegateAdapter.itemCount)
    }

    /**
     * Always false while no footer is shown, so position equal to the delegate's count then falls
     * to the delegate.
     */
    fun isLoadingPosition(position: Int): Boolean = isLoading && position == delegateAdapter.itemCount

    /**
     * E.g. 20 delegate rows give 21 while loading and 20 otherwise.
     */
    override fun getItemCount(): Int = delegateAdapter.itemCount + if (isLoading) 1 else 0

    override fun getItemViewType(position: Int): Int =
        if (isLoadingPosition(position)) TYPE_LOADING else delegateAdapter.getItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_LOADING) onCreateLoadingViewHolder(parent)
        else delegateAdapter.onCreateViewHolder(parent, viewType)

    /**
     * A delegate holder that extends LoadingViewHolder would be started here instead of bound by
     * the delegate.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LoadingViewHolder) {
            holder.startLoading()
        } else {
            delegateAdapter.onBindViewHolder(holder, position)
        }
    }

    companion object {
        // Apart from the delegates' small view types and the header type of HeaderDecoratorAdapter.
        const val TYPE_LOADING = Int.MIN_VALUE + 1
    }
}
