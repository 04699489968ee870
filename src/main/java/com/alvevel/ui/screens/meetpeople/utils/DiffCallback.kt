/*
 * Adapts two lists to DiffUtil.Callback so DiffUtil can compute the changes between them. Item
 * identity and content checks come from the two lambdas, and each override looks up the item at
 * the given position in oldList or newList.
 */
package com.alvevel.ui.screens.meetpeople.utils

import androidx.recyclerview.widget.DiffUtil

/**
 * With the default comparators, identity is also judged by ==, so an item whose fields change
 * shows up as a removal plus an insertion rather than an update.
 */
class DiffCallback<T>(
        private val oldList: List<T>,
        private val newList: List<T>,
        private val areItemsTheSame: (T, T) -> Boolean = { oldItem, newItem -> oldItem == newItem },
        private val areContentsTheSame: (T, T) -> Boolean = { oldItem, newItem -> oldItem == newItem }
) : DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return areItemsTheSame(oldList[oldItemPosition], newList[newItemPosition])
    }

    override fun getOldListSize(): Int {
        return oldList.count()
    }

    override fun getNewListSize(): Int {
        return newList.count()
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return areContentsTheSame(oldList[oldItemPosition], newList[newItemPosition])
    }
}
