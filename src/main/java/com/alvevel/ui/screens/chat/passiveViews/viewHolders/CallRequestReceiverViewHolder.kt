/*
 * Binds an incoming call-request chat row, filling in the other user's name, the receive time and
 * avatar, and a request text chosen by call type. Avatar taps go to onAvatarClick, a var that can
 * be reassigned after construction.
 */
package com.alvevel.ui.screens.chat.passiveViews.viewHolders

import android.view.View
import android.widget.TextView
import com.base.utils.DateUtil
import com.base.utils.ImageUtil
import com.alvevel.CircleImageRequest
import com.alvevel.R
import com.alvevel.extensions.getAppContext
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.chat.models.ChatMessage
import com.alvevel.ui.screens.chat.models.UserDataHolder
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.extensions.LayoutContainer

class CallRequestReceiverViewHolder(val userData: UserDataHolder,
                                    override val containerView: View,
                                    var onAvatarClick: () -> Unit) : ChatViewHolder(containerView), LayoutContainer {

    override fun fillData(chatMessage: ChatMessage) {
        with(containerView) {
            findViewById<TextView>(R.id.name).text = userData.userName
            // A message without a timeStamp shows no time.
            val messageTime = chatMessage.timeStamp?.let { DateUtil.convertFormatDateTime(it, DateUtil.DATE_FORMAT, DateUtil.TIME_FORMAT) }
            findViewById<TextView>(R.id.requestCallReceiveTime).text = messageTime
            // The avatar URL combines the current user's token with the other user's avatarId. The
            // current user's gender is passed as the last argument.
            ImageUtil.loadCircleAvatarImageByDecsGender(context, CircleImageRequest(UserPrefs.get().token, userData.avatarId).toURL(),
                    findViewById<CircleImageView>(R.id.avatar), UserPrefs.get().gender)
            findViewById<CircleImageView>(R.id.avatar).setOnClickListener { onAvatarClick() }
        }

        // Content equal to exactly "voip_video" selects the video-call text, and any other
        // non-null content selects the voice-call text. Either text is formatted with the current
        // user's name from UserPrefs. Null content leaves the message view unchanged.
        chatMessage.content?.let {
            val message = when {
                it == "voip_video" -> getAppContext().getString(R.string.message_video_call_request, UserPrefs.get().userName)
                else -> getAppContext().getString(R.string.message_voice_call_request, UserPrefs.get().userName)
            }
            containerView.findViewById<TextView>(R.id.message).text = message
        }
    }
}
