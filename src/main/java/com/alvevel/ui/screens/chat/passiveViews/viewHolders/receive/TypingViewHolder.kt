/*
 * Binds the typing-indicator row. It loads the other user's round avatar from the saved token and
 * avatar id, and forwards taps on it to onAvatarClick. The chat message passed in is never read.
 */
package com.alvevel.ui.screens.chat.passiveViews.viewHolders.receive

import android.view.View
import com.base.utils.ImageUtil
import com.alvevel.CircleImageRequest
import com.alvevel.R
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.chat.models.ChatMessage
import com.alvevel.ui.screens.chat.models.UserDataHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.ChatViewHolder
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.extensions.LayoutContainer

class TypingViewHolder(
    val userData: UserDataHolder,
    override val containerView: View,
    var onAvatarClick: () -> Unit
) : ChatViewHolder(containerView), LayoutContainer {
    override fun fillData(chatMessage: ChatMessage) {
        val avatarId = userData.avatarId
        ImageUtil.loadAvatarChat(
            containerView.context, CircleImageRequest(
                UserPrefs.get().token, avatarId
            ).toURL(), containerView.findViewById(R.id.typingAvatar)
        )
        // Setting the listener on each bind replaces the previous one, and the lambda reads
        // onAvatarClick only when tapped.
        containerView.findViewById<CircleImageView>(R.id.typingAvatar).setOnClickListener {
            onAvatarClick()
        }
    }
}
