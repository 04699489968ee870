/*
 * Shows point packages in a RecyclerView as either a single free-point row or priced rows coloured
 * by price band. getItemViewType chooses a view type from each package, onCreateViewHolder
 * inflates the matching layout, and ViewHolder.fillData reads that same itemViewType to fill text,
 * apply the colour theme and wire the click callbacks. The adapter owns pointPackages:
 * showListPointPackages replaces its contents and removeFreePointItem filters it, and each then
 * calls notifyDataSetChanged. Button taps are passed to the two constructor lambdas and are not
 * handled here.
 */
package com.alvevel.ui.screens.fragmentbuypoint.view

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alvevel.R
import com.alvevel.extensions.AppContext
import com.alvevel.extensions.inflate
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.ui.screens.buypoint.model.response.PointActionPacket
import java.util.Locale

/**
 * onPriceButtonClicked receives the package bound to the tapped row; onFreePointButtonClicked
 * takes no argument because the free row carries no package data.
 */
class PointPackageAdapter(
    private val onPriceButtonClicked: (PointActionPacket) -> Unit,
    private val onFreePointButtonClicked: () -> Unit,
) : RecyclerView.Adapter<PointPackageAdapter.ViewHolder>() {
    /**
     * Read once when the adapter is built; fillData uses it as the format pattern for every price.
     */
    private val mPricePointFormat: String = AppContext.getString(R.string.price_point_suffix)
    /**
     * The only data source for the adapter. The two public methods change it in place, so the list
     * reference never changes.
     */
    private val pointPackages = mutableListOf<PointActionPacket>()
    companion object {
        // The free row's view type is kept apart from the colour types 0 to 4 so that
        // getItemViewType results never overlap.
        const val ITEM_POINT_FREE = 99
        const val ITEM_POINT_VIEW_YELLOW = 0
        const val ITEM_POINT_VIEW_RED = 1
        const val ITEM_POINT_VIEW_PURPLE = 2
        const val ITEM_POINT_VIEW_GREEN = 3
        const val ITEM_POINT_VIEW_BLUE = 4
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not affect the rows. An empty list clears every row.
     */
    fun showListPointPackages(packages: List<PointActionPacket>) {
        pointPackages.run {
            clear()
            addAll(packages)
        }
        // Full refresh with no diffing, so every visible row is rebound.
        notifyDataSetChanged()
    }

    /**
     * All five colour types share item_buy_point. Because each band still has its own view type,
     * RecyclerView reuses a holder only within its band, and each draw method styles only holders
     * of its own colour.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == ITEM_POINT_FREE) {
            return ViewHolder(parent.inflate(R.layout.item_list_did_not_buy_point))
        }
        return ViewHolder(parent.inflate(R.layout.item_buy_point))
    }

    /**
     * Example traces: typePoint 1 gives ITEM_POINT_FREE whatever the price; price 2999 gives
     * yellow; 3000 and 4500 give red; 9999 gives purple; 19999 gives green; 20000 gives blue. A
     * negative price falls in the first range and is yellow.
     */
    override fun getItemViewType(position: Int): Int {
        val typePoint = pointPackages[position].typePoint
        // typePoint 1 marks the free point package
        if (typePoint == 1) {
            return ITEM_POINT_FREE
        } else {
            val convertedServerPrice = pointPackages[position].convertedServerPrice
            return when(convertedServerPrice) {
                in Int.MIN_VALUE..2999 -> ITEM_POINT_VIEW_YELLOW
                in 3000..4999 -> ITEM_POINT_VIEW_RED
                in 5000..9999 ->  ITEM_POINT_VIEW_PURPLE
                in 10000..19999 ->  ITEM_POINT_VIEW_GREEN
                else -> ITEM_POINT_VIEW_BLUE
            }
        }
    }

    override fun getItemCount() = pointPackages.size

    /**
     * The package is passed in, but fillData picks its branch from the holder's itemViewType,
     * which was set from the same position by getItemViewType.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.fillData(pointPackages[position])
    }

    /**
     * Removes every entry with typePoint 1 and keeps the rest in order. With no free entry, the
     * contents stay the same but a full refresh still runs.
     */
    fun removeFreePointItem() {
        val list = pointPackages.filter {
            it.typePoint != 1
        }
        pointPackages.run {
            clear()
            addAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * Declared inner so it can reach the constructor callbacks and mPricePointFormat.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun fillData(pointPackage: PointActionPacket?) {
            // On the free branch the pointPackage argument is ignored, so a free row shows only
            // fixed resource text.
            if (itemViewType == ITEM_POINT_FREE) {
                drawItemBuyPointFree()
                val btnFreePoint = itemView.findViewById<Button>(R.id.btnGetFreePoint)
                // Setting the listener on each bind replaces the previous one on a reused view.
                btnFreePoint.setOnClickListener {
                    onFreePointButtonClicked.invoke()
                }
            } else {
                // If the package is null on a priced row, nothing is rebound and the row keeps
                // whatever a previous bind left on it.
                pointPackage?.run {
                    // Only a point value above 1 uses point_text. A value of 1, 0 or a negative
                    // value uses point_text_zero, so 1 point gets the singular wording.
                    val pointPackageText = AppContext.getString(
                        if (point > 1) R.string.point_text
                        else R.string.point_text_zero
                    )
                    // Locale.JAPAN fixes the number formatting, so the text does not change with
                    // the device locale.
                    itemView.findViewById<TextView>(R.id.item_list_buy_point_txt_point).text = String.format(Locale.JAPAN, pointPackageText,  point)
                    // Formats in two steps: mPricePointFormat turns convertedServerPrice into a
                    // string, and that string is then the argument to price_point.
                    itemView.findViewById<TextView>(R.id.item_list_buy_point_txt_price).text = AppContext.getString(R.string.price_point, String.format(Locale.JAPAN, mPricePointFormat, convertedServerPrice))
                    // The lambda captures the package from this bind, so a reused row reports the
                    // package it currently shows.
                    itemView.findViewById<Button>(R.id.price_btn).setOnClickListener {
                        onPriceButtonClicked.invoke(pointPackage)
                    }
                    itemView.findViewById<TextView>(R.id.item_list_buy_point_txt_des).text = text

                    // The when has no else branch. Only types 0 to 4 reach this point, because
                    // type 99 takes the free branch above.
                    when(itemViewType) {
                        ITEM_POINT_VIEW_YELLOW -> drawItemBuyPointYellow()
                        ITEM_POINT_VIEW_RED -> drawItemBuyPointRed()
                        ITEM_POINT_VIEW_PURPLE -> drawItemBuyPointPurple()
                        ITEM_POINT_VIEW_GREEN -> drawItemBuyPointGreen()
                        ITEM_POINT_VIEW_BLUE -> drawItemBuyPointBlue()
                    }
                }
            }

        }

        /**
         * The badge is always hidden for blue. All five colour styles set the same button drawable
         * and differ in colours and description backgrounds.
         */
        private fun drawItemBuyPointBlue() {
            itemView.apply {
                findViewById<FrameLayout>(R.id.layout_point_top).visibility = View.GONE
                findViewById<TextView>(R.id.item_list_buy_point_txt_point).setTextColor(ContextCompat.getColor(AppContext, R.color.bg_buy_point_blue))
                findViewById<Button>(R.id.price_btn).background = ContextCompat.getDrawable(AppContext, R.drawable.bg_btn_buy_point)
                findViewById<TextView>(R.id.item_list_buy_point_txt_des).setBackgroundResource(R.drawable.ic_bg_item_buy_point_price_blue_2st)
                findViewById<TextView>(R.id.item_list_buy_point_txt_des).setTextColor(ContextCompat.getColor(AppContext, R.color.bg_buy_point_blue))
                findViewById<RelativeLayout>(R.id.l_bg_item_buy_point).setBackgroundColor(
                    ContextCompat.getColor(AppContext, R.color.bg_buy_point_blue))
            }
        }

        /**
         * Green also hides the badge, but unlike blue it sets the notify text to
         * buy_point_for_green.
         */
        private fun drawItemBuyPointGreen() {
            itemView.apply {
                findViewById<FrameLayout>(R.id.layout_point_top).visibility = View.GONE
                findViewById<TextView>(R.id.item_list_buy_point_txt_point).setTextColor(ContextCompat.getColor(AppContext, R.color.bg_buy_point_green))
                findViewById<Button>(R.id.price_btn).background = ContextCompat.getDrawable(AppContext, R.drawable.bg_btn_buy_point)
                findViewById<TextView>(R.id.item_list_buy_point_txt_des).setBackgroundResource(R.drawable.ic_bg_item_buy_point_price_green_2st)
                findViewById<TextView>(R.id.item_list_buy_point_txt_des).setTextColor(ContextCompat.getColor(AppContext, R.color.bg_buy_point_green))
                findViewById<RelativeLayout>(R.id.l_bg_item_buy_point).setBackgroundColor(
                    ContextCompat.getColor(AppContext, R.color.bg_buy_point_green))
                findViewById<TextView>(R.id.text_view_notify_icon_buy_point).setText(R.string.buy_point_for_green)
            }
        }

        /**
         * Yellow hides the badge and leaves the notify text as it is in the layout.
         */
        private fun drawItemBuyPointYellow() {
            itemView.apply {
                findViewById<FrameLayout>(R.id.layout_point_top).visibility = View.GONE
                findViewById<TextView>(R.id.item_list_buy_point_txt_point).setTextColor(ContextCompat.getColor(AppContext, R.color.bg_buy_point_yellow_2st))
                findViewById<Button>(R.id.price_btn).background = ContextCompat.getDrawable(AppContext, R.drawable.bg_btn_buy_point)
                findViewById<TextView>(R.id.item_list_buy_point_txt_des).setBackgroundResource(R.drawable.ic_btn_description_price_yellow)
                findViewById<TextView>(R.id.item_list_buy_point_txt_des).setTextColor(ContextCompat.getColor(AppContext, R.color.bg_buy_point_yellow_2st))
                findViewById<RelativeLayout>(R.id.l_bg_item_buy_point).setBackgroundColor(
                    ContextCompat.getColor(AppContext, R.color.bg_buy_point_yellow_2st))
            }
        }

        /**
         * Purple sets its own notify text in the same way green does.
         */
        private fun drawItemBuyPointPurple() {
            itemView.apply {
                // Purple and red show the top badge unless isAlvevelPassReview is true; the other
                // colors always hide it.
                findViewById<FrameLayout>(R.id.layout_point_top).visibility = if(ReviewPrefs.get().isAlvevelPassReview()) View.GONE else View.VISIBLE
                findViewById<TextView>(R.id.item_list_buy_point_txt_point).setTextColor(ContextCompat.getColor(AppContext, R.color.bg_buy_point_purple))
                findViewById<Button>(R.id.price_btn).background = ContextCompat.getDrawable(AppContext, R.drawable.bg_btn_buy_point)
                findViewById<TextView>(R.id.item_list_buy_point_txt_des).setBackgroundResource(R.drawable.ic_bg_item_buy_point_price_purple)
                findViewById<TextView>(R.id.item_list_buy_point_txt_des).setTextColor(ContextCompat.getColor(AppContext, R.color.bg_buy_point_purple))
                findViewById<TextView>(R.id.text_view_notify_icon_buy_point).setText(R.string.buy_point_for_purple)
                findViewById<RelativeLayout>(R.id.l_bg_item_buy_point).setBackgroundColor(
                    ContextCompat.getColor(AppContext, R.color.bg_buy_point_purple))
            }
        }

        /**
         * Red uses the orange colour resource for its text and background, and a red-specific
         * description drawable.
         */
        private fun drawItemBuyPointRed() {
            itemView.apply {
                findViewById<FrameLayout>(R.id.layout_point_top).visibility = if(ReviewPrefs.get().isAlvevelPassReview()) View.GONE else View.VISIBLE
                findViewById<TextView>(R.id.item_list_buy_point_txt_point).setTextColor(ContextCompat.getColor(AppContext, R.color.bg_buy_point_orange))
                findViewById<Button>(R.id.price_btn).background = ContextCompat.getDrawable(AppContext, R.drawable.bg_btn_buy_point)
                findViewById<TextView>(R.id.item_list_buy_point_txt_des).setBackgroundResource(R.drawable.ic_btn_description_price_red)
                findViewById<TextView>(R.id.item_list_buy_point_txt_des).setTextColor(ContextCompat.getColor(AppContext, R.color.bg_buy_point_orange))
                findViewById<RelativeLayout>(R.id.l_bg_item_buy_point).setBackgroundColor(
                    ContextCompat.getColor(AppContext, R.color.bg_buy_point_orange))
            }
        }

        /**
         * The not-purchased banner follows the same review flag as the purple and red badges:
         * hidden when isAlvevelPassReview is true, otherwise shown. The point and description
         * texts are fixed resources.
         */
        private fun drawItemBuyPointFree() {
            itemView.findViewById<FrameLayout>(R.id.ll_not_purchase_yet).visibility = if(ReviewPrefs.get().isAlvevelPassReview()) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.item_list_get_free_point_txt_point).setText(R.string.point_free_value)
            itemView.findViewById<TextView>(R.id.item_list_get_free_point_txt_des).setText(R.string.point_free_des)
        }
    }
}
