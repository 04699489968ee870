/*
 * Renders the rows of a buzz's comment list. Each nested holder binds one BuzzCommentItem variant
 * into its views and passes taps back through callbacks given at construction, together with the
 * row's adapter position. Comment and reply rows fill in name, text, delete icon, pending marker
 * and a relative time; the load-more row only wires a click, and the empty row shows nothing. Each
 * bind ignores items of any other variant, so the adapter must pair every holder with its own item
 * type.
 */
package com.alvevel.ui.screens.buzzdetail.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.base.utils.DateUtil
import com.alvevel.alvevel.R
import com.alvevel.ui.screens.buzzdetail.model.BuzzCommentItem
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * The private constructor limits subclasses to the holders nested here, so the set of row kinds is
 * fixed in this class.
 */
abstract class BuzzCommentViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: BuzzCommentItem)

    class EmptyCommentViewHolder(itemView: View) : BuzzCommentViewHolder(itemView) {
        override fun bind(item: BuzzCommentItem) {
            // Empty
        }
    }

    class CommentViewHolder(
            itemView: View,
            private val onUsernameClicked: (adapterPosition: Int, commentInfo: Pair<String, Int>) -> Unit,
            private val onReplyClicked: (adapterPosition: Int, comment: BuzzCommentItem.Comment) -> Unit,
            private val onDeleteClicked: (adapterPosition: Int, comment: BuzzCommentItem.Comment) -> Unit) : BuzzCommentViewHolder(itemView) {

        private val tvUsername = itemView.findViewById<TextView>(R.id.tvUsername)
        private val tvTime = itemView.findViewById<TextView>(R.id.tvTime)
        private val tvCommentContent = itemView.findViewById<TextView>(com.alvevel.R.id.tvCommentContent)
        private val tvReply = itemView.findViewById<TextView>(R.id.tvReply)
        private val ivDelete = itemView.findViewById<ImageView>(com.alvevel.R.id.ivDelete)
        private val viewBuzzPending = itemView.findViewById<View>(com.alvevel.R.id.viewBuzzPending)

        /**
         * Reads comment times as fourteen digits (year, month, day, hour, minute, second) in GMT;
         * each holder builds its own formatter.
         */
        private val commentTimePattern = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("GMT")
        }

        /**
         * Listeners are set again on every bind so a recycled holder reports the item it currently
         * shows, and the position is read inside each lambda when the tap happens rather than at
         * bind time.
         */
        override fun bind(item: BuzzCommentItem) {
            if (item is BuzzCommentItem.Comment) {
                tvUsername.text = item.username
                tvUsername.setOnClickListener {
                    onUsernameClicked(bindingAdapterPosition, item.userId to item.gender)
                }
                tvCommentContent.text = item.content
                // Visibility is set in both cases because a recycled row may still show the icon
                // from an earlier comment.
                ivDelete.visibility = if (item.canDelete) View.VISIBLE else View.GONE
                ivDelete.setOnClickListener {
                    onDeleteClicked(bindingAdapterPosition, item)
                }
                tvReply.setOnClickListener {
                    onReplyClicked(bindingAdapterPosition, item)
                }
                viewBuzzPending.visibility = if (item.isApproved) View.GONE else View.VISIBLE
                // The parsed instant goes into a calendar in the device time zone, and the result
                // of DateUtil.getTimelineDif on that calendar and the current time is shown.
                try {
                    val localTime = Calendar.getInstance()
                    val utcTime = commentTimePattern.parse(item.time)
                    val calendarUtc = Calendar.getInstance(TimeZone.getDefault())
                    calendarUtc.time = utcTime
                    tvTime.text = DateUtil.getTimelineDif(calendarUtc, localTime)
                } catch (e: ParseException) {
                    // A time string that does not match the pattern, including an empty one, falls
                    // back to the common_now string resource.
                    tvTime.setText(com.alvevel.R.string.common_now)
                }
            }
        }
    }

    /**
     * Binds like CommentViewHolder but has no reply action; a reply row offers only its name tap
     * and delete.
     */
    class SubCommentViewHolder(
            itemView: View,
            private val onUsernameClicked: (adapterPosition: Int, commentInfo: Pair<String, Int>) -> Unit,
            private val onDeleteClicked: (adapterPosition: Int, subComment: BuzzCommentItem.SubComment) -> Unit
    ) : BuzzCommentViewHolder(itemView) {
        private val tvUsername = itemView.findViewById<TextView>(R.id.tvUsername)
        private val tvTime = itemView.findViewById<TextView>(R.id.tvTime)
        private val tvCommentContent = itemView.findViewById<TextView>(com.alvevel.R.id.tvCommentContent)
        private val ivDelete = itemView.findViewById<ImageView>(com.alvevel.R.id.ivDelete)
        private val viewBuzzPending = itemView.findViewById<View>(com.alvevel.R.id.viewBuzzPending)

        private val commentTimePattern = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("GMT")
        }

        override fun bind(item: BuzzCommentItem) {
            if (item is BuzzCommentItem.SubComment) {
                tvUsername.text = item.username
                tvUsername.setOnClickListener {
                    // The position is read when the tap happens, not when the row is bound.
                    onUsernameClicked(adapterPosition, item.userId to item.gender)
                }
                tvCommentContent.text = item.content
                ivDelete.visibility = if (item.canDelete) View.VISIBLE else View.GONE
                ivDelete.setOnClickListener {
                    onDeleteClicked(adapterPosition, item)
                }
                viewBuzzPending.visibility = if (item.isApproved) View.GONE else View.VISIBLE
                try {
                    val localTime = Calendar.getInstance()
                    val utcTime = commentTimePattern.parse(item.time)
                    val calendarUtc = Calendar.getInstance(TimeZone.getDefault())
                    calendarUtc.time = utcTime
                    tvTime.text = DateUtil.getTimelineDif(calendarUtc, localTime)
                } catch (e: ParseException) {
                    tvTime.setText(com.alvevel.R.string.common_now)
                }
            }
        }
    }

    /**
     * The whole row is the tap target, and the callback receives the MoreSubComment with its buzz
     * id, parent comment id and timeStamp.
     */
    class LoadMoreSubCommentViewHolder(itemView: View, private val onLoadMoreClicked: (adapterPosition: Int, commentItem: BuzzCommentItem.MoreSubComment) -> Unit) : BuzzCommentViewHolder(itemView) {
        override fun bind(item: BuzzCommentItem) {
            if (item is BuzzCommentItem.MoreSubComment) {
                itemView.setOnClickListener {
                    onLoadMoreClicked(adapterPosition, item)
                }
            }
        }
    }
}
