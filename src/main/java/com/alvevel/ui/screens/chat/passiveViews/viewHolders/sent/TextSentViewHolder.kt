/*
 * Binds a sent text message into the messageSend view after the base sent-chat binding has run.
 * Emoticon tags in the content are converted first. A WINK message with no content shows a
 * localized wink line built from userData.userName. In every case except a WINK with content, the
 * view also gets a link movement method that passes each tapped URL to onClickHyperLink.
 */
package com.alvevel.ui.screens.chat.passiveViews.viewHolders.sent

import android.view.View

import com.base.utils.TextViewLinkHandler
import com.base.views.EmojiTextView
import com.alvevel.R
import com.alvevel.extensions.AppContext
import com.alvevel.ui.emoticon.util.EmoticonUtils
import com.alvevel.ui.screens.chat.models.ChatMessage
import com.alvevel.ui.screens.chat.models.UserDataHolder

import kotlinx.android.extensions.LayoutContainer

class TextSentViewHolder(val userData: UserDataHolder,
                         containerView: View,
                         onResend: (ChatMessage) -> Unit,
                         var onClickHyperLink: (String) -> Unit) : BaseSentChat(containerView, onResend), LayoutContainer {

    override fun fillData(chatMessage: ChatMessage) {
        super.fillData(chatMessage)

        val content = chatMessage.content ?: ""
        // A null content and a null conversion result both become an empty string, so a WINK
        // without content falls through to the wink line below.
        var contentConverted = EmoticonUtils.convertTag(content) ?: ""

        when {
            "WINK" == chatMessage.msgType -> {
                if(contentConverted.isNotEmpty()) {
                    containerView.findViewById<EmojiTextView>(R.id.messageSend).setEmojiText(contentConverted, true)
                    // wink text with content gets no link handler
                    return
                } else {
                    val winkTextMessage =
                        AppContext.getString(R.string.message_wink_2, userData.userName)
                    containerView.findViewById<EmojiTextView>(R.id.messageSend).setEmojiText(winkTextMessage, true)
                }
            }
            else -> {
                containerView.findViewById<EmojiTextView>(R.id.messageSend).setEmojiText(contentConverted, true)
            }
        }

        // A new handler is built on each bind, and it forwards only the URL of the clicked link,
        // leaving all navigation to onClickHyperLink.
        containerView.findViewById<EmojiTextView>(R.id.messageSend).movementMethod = object : TextViewLinkHandler() {
            override fun onLinkClick(url: String) {
                onClickHyperLink.invoke(url)
            }
        }
    }
}
