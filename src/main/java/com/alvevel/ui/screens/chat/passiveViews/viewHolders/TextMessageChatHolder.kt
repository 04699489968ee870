/*
 * Holder whose fillData does nothing, so the row keeps whatever its layout shows.
 */
package com.alvevel.ui.screens.chat.passiveViews.viewHolders

import android.view.View
import com.alvevel.ui.screens.chat.models.ChatMessage

class TextMessageChatHolder(itemView: View) : ChatViewHolder(itemView) {

    override fun fillData(chatMessage: ChatMessage) {

    }
}
