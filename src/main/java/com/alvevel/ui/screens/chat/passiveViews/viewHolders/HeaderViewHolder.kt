/*
 * Holder for a header row. It sets the message content as the text of the headerChat view, and
 * null content clears it.
 */
package com.alvevel.ui.screens.chat.passiveViews.viewHolders

import android.view.View
import android.widget.TextView
import com.alvevel.R
import com.alvevel.ui.screens.chat.models.ChatMessage

class HeaderViewHolder(itemView: View) : ChatViewHolder(itemView) {

    override fun fillData(chatMessage: ChatMessage) {
        itemView.findViewById<TextView>(R.id.headerChat).run {
            text = chatMessage.content
        }
    }
}
