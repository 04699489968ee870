/*
 * Handles an unlock check for a chat message's media, with type choosing the media: 2 for image, 3
 * for video and 4 for audio. If the server reports the media as unlocked, the handler marks the
 * message and opens it through the view or the presenter. Otherwise it formats a localized prompt
 * with a display price and asks the view for an unlock dialog. p is passed through unchanged to
 * playAudio and to that dialog.
 */
package com.alvevel.ui.screens.chat.presenter

import com.base.api.ApiResponse
import com.alvevel.R
import com.alvevel.ui.models.CheckUnlockResponse
import com.alvevel.ui.screens.chat.models.ChatMessage

import kotlin.jvm.internal.Lambda

internal class CheckUnlockResponseHandler(
    private val chatMessage: ChatMessage,
    private val type: Int,
    private val presenter: ChatPresenter,
    private val p: Int
) : Lambda<Unit>(2), (String, ApiResponse<CheckUnlockResponse>) -> Unit {

    override fun invoke(
        key: String,
        response: ApiResponse<CheckUnlockResponse>
    ) {
        val status = response.code
        // Any nonzero code ends handling silently, and so does a null body below.
        if (status != 0) return

        val data = response.data
        if (data != null) {
            if (data.isUnlock) {
                chatMessage.isUnlock = true
                when (type) {
                    2 -> {
                        chatMessage.isUnlock = true
                        // An own message opens only when statusMessage is 3 or 4, while a message
                        // from anyone else always opens. A missing fileId is sent as an empty
                        // string.
                        if ((chatMessage.isOwn &&
                                    (chatMessage.statusMessage == 3 ||
                                            chatMessage.statusMessage == 4)) || !chatMessage.isOwn) {
                            presenter.chatView?.showImage(chatMessage.fileMessage?.fileId ?: "")
                        }
                    }

                    3 -> {
                        presenter.requestVideoUrl(chatMessage.fileMessage?.fileId ?: "")
                    }

                    4 -> {
                        presenter.playAudio(p)
                    }
                }
            } else {
                // The sign is flipped for display, so a price of -5 shows as "5", a price of 5
                // shows as "-5", and 0 stays "0".
                var price = data.price.toString()
                if (data.price < 0) {
                    price = price.replace("-", "")
                } else if (data.price > 0) {
                    price = "-$price"
                }
                // Any type other than 2, 3 or 4 falls back to the watch-video prompt text.
                val messageDisplay = when (type) {
                    2 -> {
                        presenter.context.resources
                            .getString(R.string.dialog_unlock_view_image)
                            .let { String.format(it, price.toString()) }
                    }

                    3 -> {
                        presenter.context.resources
                            .getString(R.string.dialog_unlock_watch_video)
                            .let { String.format(it, price.toString()) }
                    }

                    4 -> {
                        presenter.context.resources
                            .getString(R.string.dialog_unlock_listen_audio)
                            .let { String.format(it, price.toString()) }
                    }

                    else -> {
                        presenter.context.resources.getString(R.string.dialog_unlock_watch_video)
                            .let { String.format(it, price.toString()) }
                    }
                }

                // The dialog gets the raw data.price, not the sign-flipped text.
                presenter.chatView?.showDialogRequestUnlock(
                    messageDisplay,
                    chatMessage, p,
                    data.price
                )
            }
        }
    }
}
