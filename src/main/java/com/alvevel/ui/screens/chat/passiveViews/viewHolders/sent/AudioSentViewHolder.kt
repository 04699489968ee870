/*
 * Binds a sent voice message in the chat list. After the shared time and delivery status from
 * BaseSentChat, it wires the audio row to the play or stop callbacks. It also shows the held
 * duration, a play or pause icon, and an upload progress bar while the upload is unfinished. The
 * caller owns play state: this holder only reads fileMessage.isPlay and reports clicks with the
 * adapter position.
 */
package com.alvevel.ui.screens.chat.passiveViews.viewHolders.sent

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.alvevel.R
import com.alvevel.ui.screens.chat.models.ChatMessage

import kotlinx.android.extensions.LayoutContainer

class AudioSentViewHolder(
    containerView: View,
    onResend: (ChatMessage) -> Unit,
    var onPlayAudio: (chatMessage: ChatMessage, position: Int) -> Unit,
    var onStopAudio: (chatMessage: ChatMessage, position: Int) -> Unit
) : BaseSentChat(containerView, onResend), LayoutContainer {

    override fun fillData(chatMessage: ChatMessage) {
        super.fillData(chatMessage)
        chatMessage.fileMessage?.let { fileMessage ->
            containerView.findViewById<LinearLayout>(R.id.layoutAudioSent).setOnClickListener {
                // Read the current play state at click time
                chatMessage.fileMessage?.let { currentFile ->
                    if (currentFile.isPlay) onStopAudio(chatMessage, adapterPosition)
                    else onPlayAudio(chatMessage, adapterPosition)
                }
            }
            containerView.findViewById<TextView>(R.id.audioTime).text =
                fileMessage.timeAudioHold?.display

            val resImage = if (fileMessage.isPlay) R.drawable.ic_chat_pause_audio_send
            else R.drawable.ic_chat_play_audio_send

            containerView.findViewById<ImageView>(R.id.image).setImageResource(resImage)
        }

        // The bar shows only while upload is below 100 and the status is not 3, 4, 5 or 6; for
        // example, percentUpload 40 with status 1 shows the bar at 40.
        if (chatMessage.percentUpload != 100 && chatMessage.statusMessage != 3 && chatMessage.statusMessage != 4 && chatMessage.statusMessage != 5 && chatMessage.statusMessage != 6) {
            containerView.findViewById<ProgressBar>(R.id.progressUpload).visibility = View.VISIBLE
            containerView.findViewById<ProgressBar>(R.id.progressUpload).progress =
                chatMessage.percentUpload
        } else {
            containerView.findViewById<ProgressBar>(R.id.progressUpload).visibility = View.GONE
        }
    }
}
