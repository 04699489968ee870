/*
 * Binds a sent call-record message. ChatUtils.getCallInfo parses the content into call info: its
 * voipType picks the sent-call icon, which is tinted white, and getCallDuration builds the title
 * text from it.
 */
package com.alvevel.ui.screens.chat.passiveViews.viewHolders.sent

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.alvevel.R
import com.alvevel.extensions.AppContext
import com.alvevel.ui.screens.chat.ChatUtils
import com.alvevel.ui.screens.chat.models.ChatMessage

import kotlinx.android.extensions.LayoutContainer

class VoiceSentViewHolder(containerView: View) : BaseSentChat(containerView), LayoutContainer {

    override fun fillData(chatMessage: ChatMessage) {
        super.fillData(chatMessage)
        // Null content is parsed as an empty string.
        val callInfo = ChatUtils.getCallInfo(chatMessage.content ?: "")
        containerView.findViewById<ImageView>(R.id.image).setImageResource(ChatUtils.getVoipIconSent(callInfo.voipType))
        containerView.findViewById<ImageView>(R.id.image).setColorFilter(ContextCompat.getColor(containerView.context, R.color.white))
        containerView.findViewById<TextView>(R.id.title).text = ChatUtils.getCallDuration(AppContext, callInfo)
    }
}
