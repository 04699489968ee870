/*
 * Renders ItemMyPage entries in a RecyclerView, one item_my_page row each, and passes taps back
 * through the onClickItem callback given at construction. Each bound row shows either an image or
 * a text value, depending on whether the item has an image. getPositionAtItem lets callers find a
 * row's index by its type.
 */
package com.alvevel.ui.screens.mypage.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvevel.R
import com.alvevel.extensions.inflate
import com.alvevel.ui.screens.mypage.model.ItemMyPage

class MyPageAdapter(
    var context: Context,
    var listActions: ArrayList<ItemMyPage>,
    var onClickItem: (itemMyPage: ItemMyPage?) -> Unit
) : RecyclerView.Adapter<MyPageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(parent.inflate(R.layout.item_my_page))

    override fun getItemCount(): Int = listActions.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.fillData(listActions[position])
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun fillData(record: ItemMyPage?) {

            // A null record leaves the row's views unchanged, possibly showing a recycled item's
            // data, but the click listener below is still set, so a tap reports null.
            if (record != null) {
                if (record.image == null) {
                    itemView.findViewById<ImageView>(R.id.image).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvTitle).text =
                        record.value ?: context.getString(R.string.zero)
                    itemView.findViewById<TextView>(R.id.tvName).text = record.name
                } else {
                    // Both views get their visibility set in each branch because holders are
                    // recycled and could still carry the other mode's state.
                    itemView.findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.image).setImageResource(record.image!!)
                    itemView.findViewById<TextView>(R.id.tvName).text = record.name
                }
            }

            itemView.findViewById<LinearLayout>(R.id.llMyPage).setOnClickListener {
                onClickItem(record)
            }
        }
    }

    /**
     * Returns the index of the first item whose type matches, or null if none does; for example,
     * types [1, 3, 3] with type 3 give 1. The return inside forEachIndexed exits the whole
     * function.
     */
    fun getPositionAtItem(type: Int): Int? {
        listActions.forEachIndexed { index, item ->
            if (item.type == type) {
                return index
            }
        }
        return null
    }
}
