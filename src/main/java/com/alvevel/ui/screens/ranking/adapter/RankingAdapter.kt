/*
 * Shows a ranking list in a RecyclerView, one item_ranking row for each entry after the first
 * entry passed to updateData. updateData trims and stores the list, then refreshes the whole view.
 * onBindViewHolder fills each row with the rank, avatar, bold name, a call-waiting icon and label,
 * and a rank-change status from RankingHelper. RankingHolder turns a row tap into a
 * CallBackRankingItem call with that row's entry, but only after setCallBackRankingItem has
 * registered a listener. Binding and clicks both read the same trimmed list, so row positions are
 * offsets into it, not into the caller's list.
 */
package com.alvevel.ui.screens.ranking.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.base.utils.DateUtil
import com.base.utils.ImageUtil
import com.alvevel.CircleImageRequest
import com.alvevel.R
import com.alvevel.customview.CircleImageView
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.ranking.RankingHelper
import com.alvevel.ui.screens.ranking.model.Ranking

class RankingAdapter(private val mContext: Context?) : RecyclerView.Adapter<RankingAdapter.RankingHolder>() {

    /**
     * Rows to display, already without the caller's first entry; it starts empty, so getItemCount
     * returns 0 until updateData runs.
     */
    private var mListRanking: List<Ranking> = emptyList()
    /**
     * Optional; while it is null, row taps do nothing.
     */
    private var callBackRankingItem: CallBackRankingItem? = null

    /**
     * Set listener for adapter
     *
     * @param callBackRankingItem callback
     */
    fun setCallBackRankingItem(callBackRankingItem: CallBackRankingItem) {
        this.callBackRankingItem = callBackRankingItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankingHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_ranking, parent, false)
        return RankingHolder(view)
    }

    /**
     * Update data adapter, skipping the first item of the list
     *
     * @param listRanking data
     */
    fun updateData(listRanking: List<Ranking>) {
        // With one or zero entries mListRanking becomes empty, so no rows are shown.
        if (listRanking.size > 1)
            // Drops index 0: a 5-entry input keeps indices 1 to 4, so row 0 binds the caller's
            // second entry.
            mListRanking = listRanking.subList(1, listRanking.size)
        else
            mListRanking = emptyList()
        // Refreshes every row, since no per-item change is computed.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RankingHolder, position: Int) {
        val ranking = mListRanking[position]

        holder.itemView.run {
            // display rank, avatar and bold user name
            mContext?.run {
                val rankTemplate = getString(R.string.ranking_position)
                // Puts the rank number directly before the ranking_position string with no space,
                // so currentRank 3 gives "3" followed by that suffix.
                val stringRanking = String.format("%d%s", ranking.currentRank, rankTemplate)
                findViewById<TextView>(R.id.tvRank).text = stringRanking
                // Every branch sets a color, so a recycled row never keeps the color of its
                // previous position; position 0 here is the second entry of the caller's list.
                when (position) {
                    // set color for text rank of the first candidate in this list
                    0 -> {
                        findViewById<TextView>(R.id.tvRank).setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.ranking_secondary_text))
                    }
                    // set color for text rank of the second candidate in this list
                    1 -> {
                        findViewById<TextView>(R.id.tvRank).setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.ranking_third_text))
                    }
                    // set color for text rank of other candidates
                    else -> {
                        findViewById<TextView>(R.id.tvRank).setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.black))
                    }
                }
                // Without an avatar id, an empty string is passed instead of a request URL built
                // with the stored user token.
                if (ranking.avaId != null) {
                    val avatarUrl = CircleImageRequest(UserPrefs.get().token, ranking.avaId).toURL()
                    ImageUtil.loadCircleAvatarImage(applicationContext, avatarUrl, 1, findViewById<CircleImageView>(R.id.imgAvatar))
                } else {
                    ImageUtil.loadCircleAvatarImage(applicationContext, "", 1, findViewById<CircleImageView>(R.id.imgAvatar))
                }

                val spanUserName = SpannableStringBuilder(String.format(getString(R.string.ranking_user_name), ranking.userName, ranking.age))
                // Bold covers the first userName.length characters of the formatted text; a null
                // name gives a zero-length span.
                spanUserName.setSpan(StyleSpan(Typeface.BOLD), 0, ranking.userName?.length?: 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.tvUserName).text = spanUserName
            }
            // Display status call of user : is call waiting or not
            if (ranking.videoCallWaiting) {
                findViewById<ImageView>(R.id.imgStatusActivity).setImageResource(R.drawable.ic_ready_to_video_call)
            } else if (ranking.voiceCallWaiting) {
                findViewById<ImageView>(R.id.imgStatusActivity).setImageResource(R.drawable.ic_ready_to_voice_call)
            } else {
                findViewById<ImageView>(R.id.imgStatusActivity).setImageResource(R.drawable.ic_ready_to_inbox)
            }

            // Both branches set the text, color, background and left drawable, so a recycled row
            // gets all four replaced.
            if (ranking.voiceCallWaiting || ranking.videoCallWaiting) {
                findViewById<TextView>(R.id.tvLastTimeLogin).setText(R.string.ranking_i_can_call_you)
                findViewById<TextView>(R.id.tvLastTimeLogin).setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
                findViewById<TextView>(R.id.tvLastTimeLogin).setBackgroundResource(R.drawable.bg_item_top_ranking_in_call_waiting)
                findViewById<TextView>(R.id.tvLastTimeLogin).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_item_ranking_clock_in_call_waiting), null, null, null)
            } else {
                findViewById<TextView>(R.id.tvLastTimeLogin).setBackgroundResource(R.drawable.bg_item_ranking_not_in_call_waiting)
                findViewById<TextView>(R.id.tvLastTimeLogin).setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.manatee))
                findViewById<TextView>(R.id.tvLastTimeLogin).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_item_ranking_clock_not_in_call_waiting), null, null, null)
                // Cleared first, so a row without lastLoginTime, or with a null mContext, doesn't
                // keep a time from the entry it showed before.
                findViewById<TextView>(R.id.tvLastTimeLogin).text = ""
                ranking.lastLoginTime?.let { time ->
                    mContext?.run {
                        findViewById<TextView>(R.id.tvLastTimeLogin).text = DateUtil.getTimeUserJapaneseTimeZone(this, time, true)
                    }
                }
            }

            // display ranking status
            mContext?.run {
                // The computed type selects both the right-hand drawable and the status text, and
                // the status text also uses lastRank.
                val statusTypeRanking = RankingHelper.calculateRankingType(ranking)
                findViewById<TextView>(R.id.tvStatusRank).setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, RankingHelper.getDrawableResRankingType(statusTypeRanking)), null)
                findViewById<TextView>(R.id.tvStatusRank).text = RankingHelper.getRankingStatus(resources, statusTypeRanking, ranking.lastRank)
            }
        }
    }

    override fun getItemCount(): Int {
        return mListRanking.size
    }

    inner class RankingHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * adapterPosition indexes the trimmed list, so the callback receives the same entry the
         * row displays.
         */
        override fun onClick(view: View) {
            callBackRankingItem?.onItemRankingClicked(mListRanking[adapterPosition])
        }

    }

    /**
     * Events of ranking item
     */
    interface CallBackRankingItem {
        fun onItemRankingClicked(ranking: Ranking)
    }
}
