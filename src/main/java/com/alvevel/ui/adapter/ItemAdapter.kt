/*
 * Shows a list of strings in a RecyclerView, one row per item inflated from item_list with its
 * text put in textView; click handling is handed to the base class's bindItemClickListener with
 * the row's position and text.
 */
package com.alvevel.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.base.adapters.AppRecycleAdapter
import com.alvevel.R
import com.alvevel.extensions.inflate

import kotlinx.android.extensions.LayoutContainer

class ItemAdapter : AppRecycleAdapter<String, ItemAdapter.ItemViewHolder>() {

    class ItemViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindData(item: String) {
            containerView.findViewById<TextView>(R.id.textView).text = item
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemViewHolder(parent.inflate(R.layout.item_list))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // A null item is shown and passed on as an empty string.
        val item = getItem(position) ?: ""
        holder.bindData(item)
        bindItemClickListener(holder.itemView, position, item)
    }
}
