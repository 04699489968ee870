/*
 * Binds a received text or wink message into a chat row. It formats the send time, loads the
 * sender's avatar and makes it clickable, then decrypts the content and converts its emoticon tags
 * before display. Web URLs in the shown text become links whose taps are passed to
 * onClickHyperLink instead of opening directly.
 */
package com.alvevel.ui.screens.chat.passiveViews.viewHolders.receive

import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import com.base.utils.DateUtil
import com.base.utils.ImageUtil
import com.base.utils.TextViewLinkHandler
import com.base.views.EmojiTextView
import com.alvevel.CircleImageRequest
import com.alvevel.R
import com.alvevel.extensions.appContext
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.emoticon.util.EmoticonUtils
import com.alvevel.ui.screens.chat.ChatUtils
import com.alvevel.ui.screens.chat.models.ChatMessage
import com.alvevel.ui.screens.chat.models.UserDataHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.ChatViewHolder
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.extensions.LayoutContainer

class TextReceiverViewHolder(
    val userData: UserDataHolder,
    override val containerView: View,
    var onAvatarClick: () -> Unit,
    var onClickHyperLink: (String) -> Unit
) : ChatViewHolder(containerView), LayoutContainer {

    override fun fillData(chatMessage: ChatMessage) {
        val timeStamp = chatMessage.timeStamp ?: ""

        // A null timestamp is passed on as an empty string, so the conversion runs even when there
        // is no time.
        var sendTime =
            DateUtil.convertFormatDateTime(timeStamp, DateUtil.DATE_FORMAT, DateUtil.TIME_FORMAT)
        containerView.findViewById<TextView>(R.id.msgReceiveStatus).text = sendTime

        val avatarId = userData.avatarId
        ImageUtil.loadAvatarChat(
            containerView.context, CircleImageRequest(
                UserPrefs.get().token, avatarId
            ).toURL(), containerView.findViewById(R.id.avatar)
        )
        containerView.findViewById<CircleImageView>(R.id.avatar).setOnClickListener { onAvatarClick() }

        // The content is decrypted before the emoticon conversion, so tags are matched on the
        // plain text; a null content is decrypted as an empty string.
        var textMessage = ChatUtils.decryptMessageReceived(chatMessage.content ?: "")

        textMessage = EmoticonUtils.convertTag(textMessage) ?: ""

        // A wink with text is shown the same way as a normal message; only an empty wink is
        // treated differently.
        if (chatMessage.msgType == "WINK") {
            if (textMessage.isNotEmpty()) {
                containerView.findViewById<EmojiTextView>(R.id.message).setEmojiText(
                    textMessage, true
                )
            } else {
                // An empty wink gets the default wink text
                textMessage =
                    appContext.getString(R.string.message_wink, userData.userName)
                containerView.findViewById<EmojiTextView>(R.id.message).setEmojiText(
                    textMessage, true
                )
            }
        } else {
            containerView.findViewById<EmojiTextView>(R.id.message).setEmojiText(
                textMessage, true)
        }

        // The links are added after the text is set, because setting the text again would drop
        // these spans.
        Linkify.addLinks(containerView.findViewById<TextView>(R.id.message), Linkify.WEB_URLS)
        // The custom movement method catches taps on the link spans, so links in this row only
        // open through onClickHyperLink.
        containerView.findViewById<EmojiTextView>(R.id.message).movementMethod =
            object : TextViewLinkHandler() {
                override fun onLinkClick(url: String) {
                    onClickHyperLink(url)
                }
            }
    }
}
