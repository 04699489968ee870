/*
 * Shows a list of gifts as item views, each with a name, a price label, an image and a tap action.
 * The hosting screen passes in a callback and fills the list through setData. Binding then turns
 * each gift into text and an image request, and a tap hands the bound gift back to that callback.
 */
package com.alvevel.ui.screens.send.gift.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.base.utils.ImageUtil
import com.base.views.SquareImageView
import com.alvevel.R
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ImageRequest
import com.alvevel.ui.screens.send.gift.model.Gift
import java.text.MessageFormat

/**
 * The listener is called with the gift whose row was tapped.
 */
class GiftAdapter(var listener: (item: Gift) -> Unit) : RecyclerView.Adapter<GiftAdapter.GiftHolder>() {

    /**
     * Stays null until the first setData call, so the adapter starts empty.
     */
    var listGift: ArrayList<Gift>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.gift_item, parent, false)
        return GiftHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero items, so onBindViewHolder and its non-null assertion only
        // run after setData has created the list.
        return if (listGift == null) 0 else listGift!!.size
    }

    override fun onBindViewHolder(holder: GiftHolder, position: Int) {
        holder.bindData(listGift!![position])
    }

    /**
     * Appends to the existing list rather than replacing it, so two calls with three gifts each
     * show six items. The first call creates the list, and the full-refresh notification redraws
     * every row.
     */
    fun setData(list: ArrayList<Gift>) {
        if (listGift == null) listGift = arrayListOf()
        listGift?.addAll(list)
        notifyDataSetChanged()
    }

    inner class GiftHolder(view: View) :
        RecyclerView.ViewHolder(view) {

        fun bindData(item: Gift) {
            itemView.findViewById<TextView>(R.id.giftName).text = item.giftName
            val free = itemView.resources.getString(R.string.send_gift_price_not_free)
            // A price above zero fills the paid-price template with the price. Zero or a negative
            // value shows the free label instead.
            if (item.giftPrice.toInt() > 0) {
                itemView.findViewById<TextView>(R.id.giftPrice).text = MessageFormat.format(free, item.giftPrice)
            } else {
                itemView.findViewById<TextView>(R.id.giftPrice).text =
                    itemView.resources.getString(R.string.send_gift_price_free)
            }
            val id = UserPrefs.get().token ?: ""

            // The image request is built from the user token, the constant 4 and the gift id, then
            // turned into a string for the loader.
            ImageUtil.loadGiftImage(
                itemView.context,
                ImageRequest(id,  4, item.giftId).toString(),
                itemView.findViewById<SquareImageView>(R.id.giftImg)
            )
            itemView.findViewById<SquareImageView>(R.id.giftImg).setClipToOutline(true)

            // A listener is set on every bind, so a recycled row always reports the gift it
            // currently shows, not an earlier one.
            itemView.setOnClickListener {
                listener.invoke(item)
            }
        }
    }

}
