/*
 * Shared binding for every sent-message row: it formats the message time and maps statusMessage to
 * the sending icon, the read label or the error state. Subclasses call super.fillData first and
 * then bind their own content, so the views looked up here must exist in each sent layout; only
 * statusSent is looked up as possibly absent.
 */
package com.alvevel.ui.screens.chat.passiveViews.viewHolders.sent

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.base.utils.DateUtil
import com.alvevel.R
import com.alvevel.ui.screens.chat.models.ChatMessage
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.ChatViewHolder

open class BaseSentChat(
    var containerView: View,
    var onResend: ((ChatMessage) -> Unit)? = null
) : ChatViewHolder(containerView) {

    override fun fillData(chatMessage: ChatMessage) {
        // A null timeStamp is passed as an empty string, and the result is rendered as HH:mm.
        val time = DateUtil.convertFormatDateTime(
            chatMessage.timeStamp ?: "",
            DateUtil.DATE_FORMAT,
            "HH:mm"
        )
        val statusSent = containerView.findViewById<ImageView?>(R.id.statusSent)
        val statusRead = containerView.findViewById<TextView>(R.id.statusRead)
        val timeSent = containerView.findViewById<TextView>(com.alvevel.alvevel.R.id.timeSent)
        val timeStatus = containerView.findViewById<LinearLayout>(R.id.timeStatus)

        timeSent.text = time
        timeSent.visibility = View.VISIBLE
        timeStatus.visibility = View.VISIBLE
        when (chatMessage.statusMessage) {
            0, 1 -> {
                statusSent?.setImageResource(R.drawable.ic_chat_status_sending)
                statusSent?.visibility = View.VISIBLE
                statusRead.visibility = View.INVISIBLE
            }
            4 -> {
                statusSent?.visibility = View.GONE
                statusRead.visibility = View.VISIBLE
            }
            3 -> {
                statusSent?.visibility = View.GONE
                if (chatMessage.isNotRead)
                    statusRead.visibility = View.INVISIBLE
                else
                    statusRead.visibility = View.VISIBLE
            }
            // Statuses 5 and 6 show the error icon and hide the whole time row along with the read
            // label.
            5, 6 -> {
                statusSent?.setImageResource(R.drawable.ic_chat_status_error)
                statusSent?.visibility = View.VISIBLE
                statusRead.visibility = View.INVISIBLE
                timeSent.visibility = View.GONE
                timeStatus.visibility = View.GONE
            }
            else -> {
                statusRead.visibility = View.GONE
                statusSent?.visibility = View.GONE
            }
        }

        // The listener is attached for any status, but the icon is visible only for statuses 0, 1,
        // 5 and 6; with a null onResend a tap does nothing.
        statusSent?.setOnClickListener {
            onResend?.invoke(chatMessage)
        }
    }
}
