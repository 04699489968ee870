/*
 * Holder for rows that display nothing; fillData ignores the message it receives.
 */
package com.alvevel.ui.screens.chat.passiveViews.viewHolders

import android.view.View
import com.alvevel.ui.screens.chat.models.ChatMessage

class EmptyViewHolder(itemView: View) : ChatViewHolder(itemView) {
    override fun fillData(chatMessage: ChatMessage) {
        // empty
    }
}
