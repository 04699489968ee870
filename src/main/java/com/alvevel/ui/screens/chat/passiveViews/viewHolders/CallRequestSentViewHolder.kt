/*
 * Binds an outgoing call-request row. statusMessage decides whether the sent time and the read
 * marker are shown. The time and the request text, which names the other user, are then filled in.
 */
package com.alvevel.ui.screens.chat.passiveViews.viewHolders

import android.view.View
import android.widget.TextView
import com.base.utils.DateUtil
import com.alvevel.R
import com.alvevel.extensions.getAppContext
import com.alvevel.ui.screens.chat.models.ChatMessage
import com.alvevel.ui.screens.chat.models.UserDataHolder
import kotlinx.android.extensions.LayoutContainer

class CallRequestSentViewHolder(val userData: UserDataHolder,
                                override val containerView: View) : ChatViewHolder(containerView), LayoutContainer {

    override fun fillData(chatMessage: ChatMessage) {
        // Statuses 0 and 1 show the time and hide the marker while keeping its space. Status 3
        // shows the marker only when isNotRead is false. Status 4 shows both, and status 5 removes
        // both from the layout. Any other value, such as 2, shows the time and removes the marker.
        when (chatMessage.statusMessage) {
            0, 1 -> {
                containerView.findViewById<TextView>(R.id.timeSent).visibility = View.VISIBLE
                containerView.findViewById<TextView>(R.id.readStatus).visibility = View.INVISIBLE
            }
            3 -> {
                containerView.findViewById<TextView>(R.id.timeSent).visibility = View.VISIBLE
                if (!chatMessage.isNotRead)
                    containerView.findViewById<TextView>(R.id.readStatus).visibility = View.VISIBLE
                else
                    containerView.findViewById<TextView>(R.id.readStatus).visibility = View.INVISIBLE
            }
            4 -> {
                containerView.findViewById<TextView>(R.id.timeSent).visibility = View.VISIBLE
                containerView.findViewById<TextView>(R.id.readStatus).visibility = View.VISIBLE
            }
            5 -> {
                containerView.findViewById<TextView>(R.id.timeSent).visibility = View.GONE
                containerView.findViewById<TextView>(R.id.readStatus).visibility = View.GONE
            }
            else -> {
                containerView.findViewById<TextView>(R.id.timeSent).visibility = View.VISIBLE
                containerView.findViewById<TextView>(R.id.readStatus).visibility = View.GONE
            }
        }
        // A null timeStamp is passed on as an empty string. The target pattern "HH:mm" yields
        // hours and minutes, such as 14:05.
        val messageTime = DateUtil.convertFormatDateTime(chatMessage.timeStamp ?: "", DateUtil.DATE_FORMAT, "HH:mm")
        containerView.findViewById<TextView>(R.id.timeSent).text = messageTime

        // Follows the same "voip_video" rule as the receiver row, but formats the text with
        // userData.userName instead of the current user's name.
        chatMessage.content?.let {
            val message = when {
                it == "voip_video" -> getAppContext().getString(R.string.message_video_call_request, userData.userName)
                else -> getAppContext().getString(R.string.message_voice_call_request, userData.userName)
            }
            containerView.findViewById<TextView>(R.id.message).text = message
        }
    }
}
