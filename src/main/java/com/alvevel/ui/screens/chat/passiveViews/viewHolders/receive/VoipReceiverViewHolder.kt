/*
 * Binds a received call record into its chat row: the time label, the sender's avatar with a tap
 * callback, and a call icon and duration text. Both the icon and the text come from one parse of
 * the message content: the parsed voip type selects the icon, and the same parsed info produces
 * the duration text.
 */
package com.alvevel.ui.screens.chat.passiveViews.viewHolders.receive

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.base.utils.DateUtil
import com.base.utils.ImageUtil
import com.alvevel.CircleImageRequest
import com.alvevel.R
import com.alvevel.extensions.appContext
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.chat.ChatUtils
import com.alvevel.ui.screens.chat.models.ChatMessage
import com.alvevel.ui.screens.chat.models.UserDataHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.ChatViewHolder

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.extensions.LayoutContainer

class VoipReceiverViewHolder(
    val userData: UserDataHolder,
    override val containerView: View,
    var onAvatarClick: () -> Unit
) : com.alvevel.ui.screens.chat.passiveViews.viewHolders.ChatViewHolder(containerView),
    LayoutContainer {

    override fun fillData(chatMessage: ChatMessage) {
        val dateTime: String = DateUtil.convertFormatDateTime(
            chatMessage.timeStamp ?: "",
            DateUtil.DATE_FORMAT,
            DateUtil.TIME_FORMAT
        )
        containerView.findViewById<TextView>(R.id.voiceReceiveTime).text = dateTime

        // The avatar comes from the holder's user data, so every row bound by this holder shows
        // the same sender.
        val url = CircleImageRequest(UserPrefs.get().token, userData.avatarId).toURL()
        ImageUtil.loadAvatarChat(
            containerView.context,
            url,
            containerView.findViewById<CircleImageView>(R.id.avatar)
        )

        containerView.findViewById<CircleImageView>(R.id.avatar).setOnClickListener {
            onAvatarClick()
        }

        // Null content is parsed as an empty string. The resulting call info feeds both the icon
        // and the duration label below.
        val callInfo = ChatUtils.getCallInfo(chatMessage.content ?: "")
        containerView.findViewById<ImageView>(R.id.image).setImageResource(ChatUtils.getVoipIconReceiver(callInfo.voipType))
        containerView.findViewById<TextView>(R.id.title).text = ChatUtils.getCallDuration(appContext,callInfo)
    }
}
