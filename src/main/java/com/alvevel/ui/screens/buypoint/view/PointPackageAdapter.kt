/*
 * Shows a list of point packages as purchasable rows plus an optional free-point row, each styled
 * by price tier. showListPointPackages fills the adapter's own list, and getItemViewType sorts
 * each entry into the free type or one of five price tiers. onCreateViewHolder inflates one of two
 * layouts from that type, and onBindViewHolder hands the entry to ViewHolder.fillData. fillData
 * writes the texts, wires the click callbacks and then applies the tier's colours.
 * removeFreePointItem drops the free entries and redraws the list.
 */
package com.alvevel.ui.screens.buypoint.view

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
 * Clicks go out through the two constructor callbacks: a paid row's price button passes its bound
 * package, and the free row's button passes nothing.
 */
class PointPackageAdapter(
        private val onPriceButtonClicked: (pointPackage: PointActionPacket) -> Unit,
        private val onFreePointButtonClicked: () -> Unit
) : RecyclerView.Adapter<PointPackageAdapter.ViewHolder>() {
    /**
     * getItemViewType returns these view types, and onCreateViewHolder and fillData compare
     * against them. Values 0 to 4 are price tiers and 99 is the free row.
     */
    companion object {
        const val ITEM_POINT_VIEW_YELLOW = 0
        const val ITEM_POINT_VIEW_RED = 1
        const val ITEM_POINT_VIEW_PURPLE = 2
        const val ITEM_POINT_VIEW_GREEN = 3
        const val ITEM_POINT_VIEW_BLUE = 4
        const val ITEM_POINT_FREE = 99
    }

    /**
     * The format string is read once when the adapter is built and reused for every bound price.
     */
    private val mPricePointFormat = AppContext.getString(R.string.price_point_suffix)
    /**
     * The adapter owns this list and replaces its contents wholesale. It never keeps the caller's
     * list object.
     */
    private val pointPackages = ArrayList<PointActionPacket>()

    /**
     * Passing an empty list clears the screen. notifyDataSetChanged rebinds every row, since no
     * finer change is reported.
     */
    fun showListPointPackages(packages: List<PointActionPacket>) {
        pointPackages.clear()
        pointPackages.addAll(packages)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Only two layouts exist. All five coloured tiers share item_buy_point and differ only in
        // the styling that fillData applies at bind time.
        return if (viewType == ITEM_POINT_FREE) {
            ViewHolder(parent.inflate(R.layout.item_list_did_not_buy_point))
        } else ViewHolder(parent.inflate(R.layout.item_buy_point))
    }

    override fun getItemViewType(position: Int): Int {
        // typePoint 1 marks the free point package
        if (pointPackages[position].typePoint == 1) {
            return ITEM_POINT_FREE
        }
        // the colour of a paid package depends on its price tier
        val price = pointPackages[position].convertedServerPrice
        // Every branch below overwrites this starting value.
        var viewType = ITEM_POINT_VIEW_YELLOW
        // Worked tiers: 2999 or less is yellow, 3000 is red, 7500 is purple, 10000 is green and
        // 20000 is blue.
        if (price <= 2999) {
            viewType = ITEM_POINT_VIEW_YELLOW
        } else if (price in 3000..4999) {
            viewType = ITEM_POINT_VIEW_RED
        } else if (price in 5000..9999) {
            viewType = ITEM_POINT_VIEW_PURPLE
        } else if (price in 10000..19999) {
            viewType = ITEM_POINT_VIEW_GREEN
        } else {
            viewType = ITEM_POINT_VIEW_BLUE
        }
        return viewType
    }

    /**
     * The row count always matches the backing list, so an empty list shows no rows.
     */
    override fun getItemCount() = pointPackages.size

    /**
     * Each position's view type was computed from the same list entry, so fillData receives a
     * package that matches the holder's layout.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val pointAction = pointPackages[position]
        holder.fillData(pointAction)
    }

    /**
     * The local list shadows the field, so the field is reached through this. The filtered copy is
     * built before the field is cleared, so clearing cannot empty the source of the filter. Other
     * entries keep their order, and the full refresh runs even when no free entry existed.
     */
    fun removeFreePointItem() {
        val pointPackages = ArrayList<PointActionPacket>(
                pointPackages.filter { it.typePoint != 1 }
        )
        this.pointPackages.clear()
        this.pointPackages.addAll(pointPackages)
        notifyDataSetChanged()
    }

    /**
     * The holder is inner so it can reach the adapter's callbacks and mPricePointFormat.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * itemViewType is the type the holder was created with. The free branch therefore only
         * touches views in the free layout, and the other branch only touches views in
         * item_buy_point.
         */
        fun fillData(pointPackage: PointActionPacket?) {
            if (itemViewType == ITEM_POINT_FREE) {
                drawItemBuyPointFree()
                itemView.findViewById<Button>(R.id.btnGetFreePoint).setOnClickListener { onFreePointButtonClicked() }
            } else {
                // A null package leaves a paid row as it was, including any texts from a
                // previously bound package.
                pointPackage ?: return
                // point_text is used only above one point, so 0 and 1 both use point_text_zero.
                val pointText = if (pointPackage.point > 1) {
                    R.string.point_text
                } else R.string.point_text_zero
                val pointTextString = AppContext.getString(pointText)
                val textPoint = pointPackage.point
                // Locale.JAPAN fixes number formatting so it does not follow the device locale.
                itemView.findViewById<TextView>(R.id.item_list_buy_point_txt_point)
                        .text = String.format(Locale.JAPAN, pointTextString, textPoint)

                // The price is formatted in two steps. convertedServerPrice goes into the suffix
                // format first, and that result is then inserted into price_point.
                val textPrice = String.format(
                        Locale.JAPAN,
                        mPricePointFormat,
                        pointPackage.convertedServerPrice
                )
                itemView.findViewById<TextView>(R.id.item_list_buy_point_txt_price)
                        .text = AppContext.getString(R.string.price_point, textPrice)

                // Each bind replaces the listener, so a recycled row reports the package it
                // currently shows and not an earlier one.
                itemView.findViewById<Button>(R.id.price_btn).setOnClickListener {
                    onPriceButtonClicked(pointPackage)
                }
                val textDescription = pointPackage.text
                itemView.findViewById<TextView>(R.id.item_list_buy_point_txt_des).text = textDescription

                // Styling runs after the texts. The empty else can only be reached by a type
                // outside the five tiers, which the free branch above already excludes.
                when (itemViewType) {
                    ITEM_POINT_VIEW_YELLOW -> {
                        drawItemBuyPointYellow()
                    }
                    ITEM_POINT_VIEW_RED -> {
                        drawItemBuyPointRed()
                    }
                    ITEM_POINT_VIEW_PURPLE -> {
                        drawItemBuyPointPurple()
                    }
                    ITEM_POINT_VIEW_GREEN -> {
                        drawItemBuyPointGreen()
                    }
                    ITEM_POINT_VIEW_BLUE -> {
                        drawItemBuyPointBlue()
                    }
                    else -> {
                    }
                }
            }
        }

        /**
         * Blue hides the top frame and never sets text_view_notify_icon_buy_point. Holders are
         * only reused within the same view type, so every blue row keeps the layout's default for
         * that text.
         */
        private fun drawItemBuyPointBlue() {
            itemView.findViewById<FrameLayout>(R.id.layout_point_top).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.item_list_buy_point_txt_point).setTextColor(
                    ContextCompat.getColor(
                            AppContext,
                            R.color.bg_buy_point_blue
                    )
            )
            itemView.findViewById<Button>(R.id.price_btn).background =
                    ContextCompat.getDrawable(AppContext, R.drawable.bg_btn_buy_point)
            itemView.findViewById<TextView>(R.id.item_list_buy_point_txt_des).setBackgroundResource(R.drawable.ic_bg_item_buy_point_price_blue_2st)
            itemView.findViewById<TextView>(R.id.item_list_buy_point_txt_des).setTextColor(
                    ContextCompat.getColor(
                            AppContext,
                            R.color.bg_buy_point_blue
                    )
            )
            itemView.findViewById<RelativeLayout>(R.id.l_bg_item_buy_point).setBackgroundColor(
                    ContextCompat.getColor(
                            AppContext,
                            R.color.bg_buy_point_blue
                    )
            )
        }

        /**
         * Green keeps the top frame hidden like blue but still sets the notify text, which stays
         * in place while the frame is gone.
         */
        private fun drawItemBuyPointGreen() {
            itemView.findViewById<FrameLayout>(R.id.layout_point_top).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.item_list_buy_point_txt_point).setTextColor(
                    ContextCompat.getColor(
                            AppContext,
                            R.color.bg_buy_point_green
                    )
            )
            itemView.findViewById<Button>(R.id.price_btn).background =
                    ContextCompat.getDrawable(AppContext, R.drawable.bg_btn_buy_point)
            itemView.findViewById<TextView>(R.id.item_list_buy_point_txt_des).setBackgroundResource(R.drawable.ic_bg_item_buy_point_price_green_2st)
            itemView.findViewById<TextView>(R.id.item_list_buy_point_txt_des).setTextColor(
                    ContextCompat.getColor(
                            AppContext,
                            R.color.bg_buy_point_green
                    )
            )
            itemView.findViewById<RelativeLayout>(R.id.l_bg_item_buy_point).setBackgroundColor(
                    ContextCompat.getColor(
                            AppContext,
                            R.color.bg_buy_point_green
                    )
            )
            itemView.findViewById<TextView>(R.id.text_view_notify_icon_buy_point).setText(R.string.buy_point_for_green)
        }

        /**
         * Yellow uses the same button drawable as the other tiers but has its own description
         * background and colour.
         */
        private fun drawItemBuyPointYellow() {
            itemView.findViewById<FrameLayout>(R.id.layout_point_top).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.item_list_buy_point_txt_point).setTextColor(
                    ContextCompat.getColor(
                            AppContext,
                            R.color.bg_buy_point_yellow_2st
                    )
            )
            itemView.findViewById<Button>(R.id.price_btn).background =
                    ContextCompat.getDrawable(AppContext, R.drawable.bg_btn_buy_point)
            itemView.findViewById<TextView>(R.id.item_list_buy_point_txt_des).setBackgroundResource(R.drawable.ic_btn_description_price_yellow)
            itemView.findViewById<TextView>(R.id.item_list_buy_point_txt_des).setTextColor(
                    ContextCompat.getColor(
                            AppContext,
                            R.color.bg_buy_point_yellow_2st
                    )
            )
            itemView.findViewById<RelativeLayout>(R.id.l_bg_item_buy_point).setBackgroundColor(
                    ContextCompat.getColor(
                            AppContext,
                            R.color.bg_buy_point_yellow_2st
                    )
            )
        }

        /**
         * Only purple and red make the top frame depend on the review flag: it shows when
         * isAlvevelPassReview is false and hides when true. The other tiers always hide it.
         */
        private fun drawItemBuyPointPurple() {
            itemView.findViewById<FrameLayout>(R.id.layout_point_top).visibility =
                    if (ReviewPrefs.get().isAlvevelPassReview()) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.item_list_buy_point_txt_point).setTextColor(
                    ContextCompat.getColor(
                            AppContext,
                            R.color.bg_buy_point_purple
                    )
            )
            itemView.findViewById<Button>(R.id.price_btn).background = ContextCompat.getDrawable(
                    AppContext,
                    R.drawable.bg_btn_buy_point
            )
            itemView.findViewById<TextView>(R.id.item_list_buy_point_txt_des).setBackgroundResource(R.drawable.ic_bg_item_buy_point_price_purple)
            itemView.findViewById<TextView>(R.id.item_list_buy_point_txt_des).setTextColor(
                    ContextCompat.getColor(
                            AppContext,
                            R.color.bg_buy_point_purple
                    )
            )
            // Purple also sets its notify text. Red does not, so red rows keep the layout's text.
            itemView.findViewById<TextView>(R.id.text_view_notify_icon_buy_point).setText(R.string.buy_point_for_purple)
            itemView.findViewById<RelativeLayout>(R.id.l_bg_item_buy_point).setBackgroundColor(
                    ContextCompat.getColor(
                            AppContext,
                            R.color.bg_buy_point_purple
                    )
            )
        }

        /**
         * Red's colours all come from bg_buy_point_orange.
         */
        private fun drawItemBuyPointRed() {
            itemView.findViewById<FrameLayout>(R.id.layout_point_top).visibility =
                    if (ReviewPrefs.get().isAlvevelPassReview()) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.item_list_buy_point_txt_point).setTextColor(
                    ContextCompat.getColor(
                            AppContext,
                            R.color.bg_buy_point_orange
                    )
            )
            itemView.findViewById<Button>(R.id.price_btn).background =
                    ContextCompat.getDrawable(AppContext, R.drawable.bg_btn_buy_point)
            itemView.findViewById<TextView>(R.id.item_list_buy_point_txt_des).setBackgroundResource(R.drawable.ic_btn_description_price_red)
            itemView.findViewById<TextView>(R.id.item_list_buy_point_txt_des).setTextColor(
                    ContextCompat.getColor(
                            AppContext,
                            R.color.bg_buy_point_orange
                    )
            )
            itemView.findViewById<RelativeLayout>(R.id.l_bg_item_buy_point).setBackgroundColor(
                    ContextCompat.getColor(
                            AppContext,
                            R.color.bg_buy_point_orange
                    )
            )

        }

        /**
         * The free row's visibility follows the same review flag as the purple and red top frames.
         */
        private fun drawItemBuyPointFree() {
            itemView.findViewById<FrameLayout>(R.id.ll_not_purchase_yet).visibility =
                    if (ReviewPrefs.get().isAlvevelPassReview()) View.GONE else View.VISIBLE
            // The free row shows fixed strings only and reads nothing from the package.
            itemView.findViewById<TextView>(R.id.item_list_get_free_point_txt_point)
                    .setText(R.string.point_free_value)
            itemView.findViewById<TextView>(R.id.item_list_get_free_point_txt_des)
                    .setText(R.string.point_free_des)
        }
    }

}
