/*
 * A base RecyclerView adapter that owns an item list of type K and an optional click callback.
 * Subclasses fill views, and they call bindItemClickListener from their binding code so that row
 * clicks reach the callback set with setItemClick. None of the list methods here notify the
 * adapter of changes, so callers must do that after add, addAll or clear.
 */
package com.base.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class AppRecycleAdapter<K, T : RecyclerView.ViewHolder>() :
    RecyclerView.Adapter<T>() {
    /**
     * The getter is renamed on the JVM so that it does not clash with the explicit getMItems
     * below. The same reason applies to items and getItems.
     */
    @get:JvmName("mItemsProperty")
    protected val mItems = ArrayList<K>()
    protected fun getMItems(): ArrayList<K> = mItems
    val items: ArrayList<K>
        @JvmName("itemsProperty") get() = mItems
    fun getItems(): ArrayList<K> = mItems
    protected var onItemClick: ((Int, K) -> Unit)? = null

    override fun getItemCount() = items.size

    fun setItemClick(click: (Int, K) -> Unit) {
        onItemClick = click
    }

    /**
     * The position and item are captured when the row is bound. The callback is looked up at click
     * time, so a later setItemClick still takes effect.
     */
    fun bindItemClickListener(view: View, position: Int, item: K) {
        view.setOnClickListener {
            onItemClick?.invoke(position, item)
        }
    }

    fun addAll(elements: Collection<K>) =
        mItems.addAll(elements)

    fun add(element: K) =
        mItems.add(element)

    fun filter(predicate: (K) -> Boolean): List<K> {
        val list = mutableListOf<K>()
        for (o in mItems) {
            if (predicate(o)) list.add(o)
        }
        return list
    }

    /**
     * Positions at or past the end give null. For example, with 3 items getItem(3) returns null.
     */
    fun getItem(position: Int): K? =
        when {
            position >= mItems.size -> null
            else -> items[position]
        }

    fun clear() = mItems.clear()
}
