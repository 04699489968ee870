/*
 * Binds one received voice-note row in the chat list. fillData shows the clip length and a play or
 * pause icon from the message's file data, formats the send time, loads the sender's avatar and
 * wires the taps. The holder does not play audio itself. Tapping the bubble hands the message and
 * its current adapter position to onPlayAudio or onStopAudio. The icon changes only when the row
 * is bound again with an updated isPlay flag.
 */
package com.alvevel.ui.screens.chat.passiveViews.viewHolders.receive

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.base.utils.DateUtil
import com.base.utils.ImageUtil
import com.alvevel.CircleImageRequest
import com.alvevel.R
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.chat.models.ChatMessage
import com.alvevel.ui.screens.chat.models.UserDataHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.ChatViewHolder

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.extensions.LayoutContainer

class AudioReceiverViewHolder(
    val userData: UserDataHolder,
    override val containerView: View,
    var onAvatarClick: () -> Unit,
    var onPlayAudio: (message: ChatMessage, index: Int) -> Unit,
    var onStopAudio: (message: ChatMessage, index: Int) -> Unit
) : ChatViewHolder(containerView), LayoutContainer {

    override fun fillData(chatMessage: ChatMessage) {
        val fileMessage = chatMessage.fileMessage
        if (fileMessage != null) {
            // If timeAudioHold is null, the duration label is set to null text. The icon choice
            // follows isPlay at bind time.
            containerView.findViewById<TextView>(R.id.audioTime).text = fileMessage.timeAudioHold?.display
            containerView.findViewById<ImageView>(R.id.image).setImageResource(
                if (fileMessage.isPlay) R.drawable.ic_chat_pause_audio_receiver else
                    R.drawable.ic_chat_play_audio_receiver
            )
        }

        // A missing or empty timestamp skips conversion and leaves the time label blank. Otherwise
        // it is reformatted from DateUtil.DATE_FORMAT to 24-hour "HH:mm", for example 14:05.
        val timeStamp = chatMessage.timeStamp ?: ""
        val time = if (timeStamp.isNotEmpty()) DateUtil.convertFormatDateTime(
            timeStamp,
            DateUtil.DATE_FORMAT,
            "HH:mm"
        ) else timeStamp
        containerView.findViewById<TextView>(R.id.timeReceive).text = time

        ImageUtil.loadAvatarChat(
            containerView.context,
            CircleImageRequest(
                UserPrefs.get().token,
                userData.avatarId
            ).toURL(), containerView.findViewById<CircleImageView>(R.id.avatar)
        )

        // The listener is set again on every bind, so a reused holder calls the lambda it holds
        // now.
        containerView.findViewById<CircleImageView>(R.id.avatar).setOnClickListener { onAvatarClick() }

        containerView.findViewById<LinearLayout>(R.id.layoutReceiverAudio).setOnClickListener {
            // The play state is read when the tap happens, not at bind time. adapterPosition is
            // also read at click time, so it matches the row's current place in the list.
            if (chatMessage.fileMessage!!.isPlay) onStopAudio(
                chatMessage,
                adapterPosition
            ) else onPlayAudio(
                chatMessage, adapterPosition
            )
        }

    }
}
