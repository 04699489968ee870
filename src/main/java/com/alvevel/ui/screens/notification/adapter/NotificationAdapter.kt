/*
 * Feeds a RecyclerView with notification rows, turning each NotificationItem into a message text
 * and a type icon picked by its numeric type, plus a relative time label. The adapter owns one
 * mutable list, and appendList and removeAllConverstation change it and then redraw every row.
 * onBindViewHolder hands the item at a position to ViewHolder.fillData, which reads strings and
 * colors through mContext. Row taps go to onItemClick, and for one type taps on the user name go
 * to userNameClick. Both callbacks look the item up again in listNotification by the bound
 * position.
 */
package com.alvevel.ui.screens.notification.adapter

import android.content.Context
import android.text.Spannable
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.base.utils.DateUtil
import com.alvevel.R
import com.alvevel.extensions.inflate
import com.alvevel.ui.screens.notification.model.NotificationItem
import java.util.Calendar
import java.util.TimeZone

/**
 * mContext supplies every string, the link color and the context passed to DateUtil, and the two
 * lambdas receive the NotificationItem behind a tapped row or a tapped user name.
 */
class NotificationAdapter(var mContext: Context, var onItemClick: (NotificationItem) -> Unit, var userNameClick: (NotificationItem) -> Unit) : androidx.recyclerview.widget.RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {
    /**
     * Backing list for the count, the lookups and every bind; it is a public var, and only the
     * adapter's own methods here pair a change to it with notifyDataSetChanged.
     */
    var listNotification: ArrayList<NotificationItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = parent.inflate(R.layout.item_list_notification)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = listNotification.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position is passed along with the item because the click handlers set in fillData
        // use it to read listNotification again when tapped.
        holder.fillData(listNotification[position], position)
    }

    /**
     * Two paths: into an empty list the whole batch is added as given, so a batch [A, A] gives [A,
     * A]. Otherwise each new item is added only if contains, which uses NotificationItem's equals,
     * finds no match. For example [A, B] plus [B, C] gives [A, B, C]. Items added earlier in the
     * same batch count as present, so repeats inside the batch are also dropped on this path.
     */
    internal fun appendList(listConversationNew: ArrayList<NotificationItem>) {
        if (listNotification.isEmpty()) {
            listNotification.addAll(listConversationNew)
        } else {
            for (i in 0 until listConversationNew.size) {
                if (!listNotification.contains(listConversationNew[i]))
                    listNotification.add(listConversationNew[i])
            }
        }
        // Called even when nothing was added, so every visible row is bound again on each append.
        notifyDataSetChanged()
    }

    /**
     * Same value as getItemCount, offered for callers outside the RecyclerView.
     */
    fun getCountFromAdapter(): Int = listNotification.size

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until the list size.
     */
    fun getItemFromAdapter(position: Int): NotificationItem {
        return listNotification[position]
    }

    /**
     * Empties the list and redraws, leaving the RecyclerView with no rows.
     */
    fun removeAllConverstation() {
        listNotification.clear()
        notifyDataSetChanged()
    }

    /**
     * An inner class, so it can reach the adapter's list, context and callbacks directly.
     */
    inner class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

        /**
         * When notificationItem is null, only the row click listener is set and nothing else on
         * the row is touched.
         */
        fun fillData(notificationItem: NotificationItem?, position: Int) {
            // open the notification when the row is clicked
            itemView.findViewById<LinearLayout>(R.id.rl_notification).setOnClickListener {
                // The item is read at tap time by position, not taken from the notificationItem
                // bound here.
                onItemClick(listNotification[position])
            }

            if (notificationItem != null) {
                // A null user name becomes an empty string, so the format calls below never
                // receive null and the name search in type 5 still runs.
                val usernameSource = notificationItem.userName ?: ""
                val textViewContentNotification = itemView.findViewById<TextView>(R.id.item_list_tv_notification_content)
                // Rows are recycled, so state that type 5 may have left is reset first. Without
                // clearing the movement method, a row reused from a type 5 item would keep
                // handling link taps.
                textViewContentNotification.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                textViewContentNotification.movementMethod = null
                // Default icon for every type whose branch sets none, and for any type with no
                // branch at all.
                var imageTypeNotificationId = R.drawable.ic_item_list_notification_comment_buzz
                // Each branch picks a string resource and sometimes an icon. A type not listed
                // sets no text in this block.
                when (notificationItem.type) {
                    7 -> {
                        val buzzLiked = mContext.getString(R.string.buzz_responded_to_notification)
                        // The resource text is the format pattern and the user name is its one
                        // argument, formatted in the default locale.
                        val contentText = String.format(buzzLiked, usernameSource)
                        itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = contentText
                    }
                    23 -> {
                        val came_online_notification_content = mContext.getString(R.string.came_online_notification)
                        val contentText = String.format(came_online_notification_content, usernameSource)
                        itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = contentText
                        // Same text and icon as type 12.
                        imageTypeNotificationId = R.drawable.ic_item_list_notification_online_alert
                    }
                    34 -> {
                        val approveTextBuzz = mContext.getString(R.string.approve_appeal_comment)
                        itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = approveTextBuzz
                        imageTypeNotificationId = R.drawable.ic_item_list_notification_online_alert
                    }
                    33 -> {
                        val deniedCommentContent = mContext.getString(R.string.denied_appeal_comment)
                        itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = deniedCommentContent
                        imageTypeNotificationId = R.drawable.ic_item_list_notification_online_alert
                    }
                    32 -> {
                        val deniedCommentContent = mContext.getString(R.string.denied_user_info)
                        itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = deniedCommentContent
                        imageTypeNotificationId = R.drawable.ic_item_list_notification_online_alert
                    }
                    31 -> {
                        val subCommentatedContent = mContext.getString(R.string.apart_of_user_info)
                        itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = subCommentatedContent
                        imageTypeNotificationId = R.drawable.ic_item_list_notification_online_alert
                    }
                    30 -> {
                        val approveTextContent = mContext.getString(R.string.approve_user_info)
                        itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = approveTextContent
                        imageTypeNotificationId = R.drawable.ic_item_list_notification_online_alert
                    }
                    29 -> {
                        val deniedSubComment = mContext.getString(R.string.denied_sub_comment)
                        itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = deniedSubComment
                    }
                    28 -> {
                        val approveTextContentCommentSub = mContext.getString(R.string.approve_sub_comment)
                        itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = approveTextContentCommentSub
                    }
                    27 -> {
                        val deniedCommentContent = mContext.getString(R.string.denied_comment)
                        itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = deniedCommentContent
                    }
                    26 -> {
                        val approveTextContentComment = mContext.getString(R.string.approve_comment)
                        itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = approveTextContentComment
                    }
                    25 -> {
                        val deniedTextContent = mContext.getString(R.string.denied_text_buzz)
                        itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = deniedTextContent
                    }
                    24 -> {
                        val approveTextContent = mContext.getString(R.string.approve_text_buzz)
                        itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = approveTextContent
                    }
                    22 -> {
                        val deniedBackStage = mContext.getString(R.string.denied_backstage)
                        itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = deniedBackStage
                        imageTypeNotificationId = R.drawable.ic_item_list_notification_camera
                    }
                    21 -> {
                        val deniedImageBuzz = mContext.getString(R.string.denied_image_buzz)
                        itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = deniedImageBuzz
                        imageTypeNotificationId = R.drawable.ic_item_list_notification_camera
                    }
                    18 -> {
                        // The only branch that shows the item's own content rather than a string
                        // resource; null content shows as empty text.
                        val textContent = notificationItem.content ?: ""
                        itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = textContent
                        imageTypeNotificationId = R.drawable.ic_item_list_notification_free
                    }
                    15 -> {
                        val imageApprovedContent = mContext.getString(R.string.image_approved)
                        itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = imageApprovedContent
                        imageTypeNotificationId = R.drawable.ic_item_list_notification_camera
                    }
                    16 -> {
                        val imageApprovedContent = mContext.getString(R.string.image_approved)
                        // Formatting with no arguments returns the resource text unchanged unless
                        // it holds format specifiers. Text and icon match type 15.
                        itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = String.format(imageApprovedContent)
                        imageTypeNotificationId = R.drawable.ic_item_list_notification_camera
                    }
                    37 -> {
                        val warningVideo = mContext.getString(R.string.warning_video)
                        itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = warningVideo
                        imageTypeNotificationId = R.drawable.ic_item_list_notification_from_free_page
                    }
                    12 -> {
                        val came_online_notification_content = mContext.getString(R.string.came_online_notification)
                        val contentText = String.format(came_online_notification_content, usernameSource)
                        itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = contentText
                        imageTypeNotificationId = R.drawable.ic_item_list_notification_online_alert
                    }
                    13 -> {
                        val point = notificationItem.point
                        val earnedPointContent = mContext.getString(R.string.earned_point_notification)
                        // The point value is turned into a string first, so the resource's
                        // placeholder receives text.
                        val contentText = String.format(earnedPointContent, point.toString())
                        itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = contentText
                        imageTypeNotificationId = R.drawable.ic_item_list_notification_login_bonus
                    }
                    5 -> {
                        val buzzLiked = mContext.getString(R.string.buzz_liked_to_notification)
                        val contentText = String.format(buzzLiked, usernameSource)
                        // A String is already a CharSequence, so this cast only changes the static
                        // type.
                        val sb = contentText as CharSequence
                        textViewContentNotification.text = sb
                        // indexOf returns the first match, so if the template text itself contains
                        // the name before the inserted one, the span lands there instead.
                        val start = sb.indexOf(usernameSource)
                        val end = start + usernameSource.length
                        // The name becomes clickable only when it is found and ends within the
                        // text. For example, with the name "Ann" in "Ann liked your buzz",
                        // start is 0 and end is 3, and 3 <= 19, so characters 0 to 3 get the span.
                        // If the name is the last word, end equals the length and the span still
                        // covers it. An empty name gives start 0 and end 0, which is a
                        // zero-width span with nothing to click.
                        if (start >= 0 && end <= contentText.length) {
                            // The plain formatted text cannot carry spans, so it is wrapped in a
                            // Spannable before the clickable span is set.
                            val spannableString = Spannable.Factory.getInstance().newSpannable(sb)
                            spannableString.setSpan(object : ClickableSpan() {
                                override fun onClick(v: View) {
                                    // user name clicked
                                    val notification = listNotification[position]
                                    userNameClick(notification)
                                }

                                // Overriding without calling the parent only sets the text color,
                                // so the default link underline is not applied.
                                override fun updateDrawState(ds: TextPaint) {
                                    ds.color = mContext.resources.getColor(R.color.colorPrimary)
                                }
                            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = spannableString
                            // ClickableSpan receives taps only when the TextView has a
                            // LinkMovementMethod.
                            itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).movementMethod = LinkMovementMethod.getInstance()
                            // Taps on the text outside the name open the notification like a row tap.
                            textViewContentNotification.setOnClickListener {
                                // LinkMovementMethod selects the link when the name is touched and
                                // removes the selection elsewhere. A negative selectionStart
                                // therefore means the tap missed the name, so a tap on the name
                                // reaches only userNameClick.
                                if (textViewContentNotification.selectionStart < 0) onItemClick(listNotification[position])
                            }
                        } else itemView.findViewById<TextView>(R.id.item_list_tv_notification_content).text = sb
                        imageTypeNotificationId = R.drawable.ic_item_list_notification_like
                    }
                    19 -> {
                        val buzzLiked = mContext.getString(R.string.buzz_created_notification)
                        val contentText = String.format(buzzLiked, usernameSource)
                        // No icon is chosen, so the default comment icon stays.
                        textViewContentNotification.text = contentText
                    }
                    20 -> {
                        val content = mContext.getString(R.string.reply_comment_responded_to_notification)
                        val contenText = String.format(content, usernameSource)
                        textViewContentNotification.text = contenText
                    }
                    53 -> {
                        val content = mContext.getString(R.string.file_deleted)
                        textViewContentNotification.text = content
                        imageTypeNotificationId = R.drawable.ic_item_list_notification_from_free_page
                    }
                    54 -> {
                        // Text and icon are the same as for type 55.
                        val content = mContext.getString(R.string.notify_received_real_gift_list)
                        val contenText = String.format(content, usernameSource)
                        textViewContentNotification.text = contenText
                        imageTypeNotificationId = R.drawable.ic_item_list_notification_from_free_page
                    }
                    55 -> {
                        val content = mContext.getString(R.string.notify_received_real_gift_list)
                        val contenText = String.format(content, usernameSource)
                        textViewContentNotification.text = contenText
                        imageTypeNotificationId = R.drawable.ic_item_list_notification_from_free_page
                    }
                    56 -> {
                        val content = mContext.getString(R.string.notify_canceled_real_gift)
                        textViewContentNotification.text = content
                        imageTypeNotificationId = R.drawable.ic_item_list_notification_from_free_page
                    }

                }
                // An item with no time returns here, after the type icon is set and the time label
                // is cleared, so no value from a previous binding stays on this recycled row.
                itemView.findViewById<ImageView>(R.id.item_list_img_notification_type).setImageResource(imageTypeNotificationId)
                itemView.findViewById<TextView>(R.id.item_list_tv_notification_time).text = ""
                if (notificationItem.time.isNullOrEmpty()) return
                // The non-null assertion holds because empty and null times returned above. The
                // converted Date is placed in a calendar in the device's default zone.
                val gmtTime = DateUtil.convertLocaleToGMTNotMiliseconds(notificationItem.time!!)
                val calendar = Calendar.getInstance(TimeZone.getDefault())
                calendar.time = gmtTime
                // The current moment, compared with the notification's time to build the label.
                val cal = Calendar.getInstance()

                // The label text comes entirely from DateUtil.getDifference, given the context and
                // both calendars.
                val time = DateUtil.getDifference(mContext, calendar, cal)
                itemView.findViewById<ImageView>(R.id.item_list_img_notification_type).setImageResource(imageTypeNotificationId)
                itemView.findViewById<TextView>(R.id.item_list_tv_notification_time).text = time
            }
        }
    }
}
