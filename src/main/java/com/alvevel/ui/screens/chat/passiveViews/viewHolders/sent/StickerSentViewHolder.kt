/*
 * Binds a sent sticker row: it applies the shared time and status binding from BaseSentChat, then
 * clears the title's emoji text.
 */
package com.alvevel.ui.screens.chat.passiveViews.viewHolders.sent

import android.view.View

import com.base.views.EmojiTextView
import com.alvevel.R
import com.alvevel.ui.screens.chat.models.ChatMessage

import kotlinx.android.extensions.LayoutContainer

class StickerSentViewHolder(
    containerView: View,
    onResend: (ChatMessage) -> Unit
) : BaseSentChat(containerView, onResend), LayoutContainer {
    override fun fillData(chatMessage: ChatMessage) {
        super.fillData(chatMessage)
        containerView.findViewById<EmojiTextView>(R.id.title).setEmojiText("")
    }
}
