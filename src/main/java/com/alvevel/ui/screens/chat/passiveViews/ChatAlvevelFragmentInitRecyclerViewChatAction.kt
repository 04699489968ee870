/*
 * No-op handler that takes a chat view holder, an Int and a chat message; invoking it does
 * nothing.
 */
package com.alvevel.ui.screens.chat.passiveViews

import com.alvevel.ui.screens.chat.models.ChatMessage
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.ChatViewHolder

internal object ChatAlvevelFragmentInitRecyclerViewChatAction
    : (ChatViewHolder, Int, ChatMessage) -> Unit {

    override fun invoke(p1: ChatViewHolder, p2: Int, p3: ChatMessage) {
        // Sin accion
    }

}
