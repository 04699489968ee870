/*
 * Handles the reply to a request to unlock a chat message's paid media. On code 0 it marks the
 * message unlocked and opens the media by type through the owning ChatPresenter. On code 70 it
 * asks the chat view for a not-enough-points screen, chosen by the stored user gender. Any other
 * code is ignored.
 */
package com.alvevel.ui.screens.chat.presenter

import com.base.api.ApiResponse
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.backstage.models.UnlockResponse
import com.alvevel.ui.screens.chat.models.ChatMessage

internal class UnlockRequestCallback(
    private val chatMessage: ChatMessage,
    private val type: Int,
    private val chatPresenter: ChatPresenter,
    private val p: Int,
    private val unlockPrice: Int
) : (String, ApiResponse<UnlockResponse>) -> Unit {
    override fun invoke(key: String, res: ApiResponse<UnlockResponse>) {
        when (res.code) {
            0 -> {
                chatMessage.isUnlock = true

                when (type) {
                    2 -> {
                        // image
                        if (chatMessage.isOwn && (chatMessage.statusMessage == 3 || chatMessage.statusMessage == 4) || !chatMessage.isOwn) {
                            chatPresenter.chatView?.showImage(chatMessage.fileMessage?.fileId.orEmpty())
                        }
                    }

                    3 -> {
                        // video
                        chatPresenter.requestVideoUrl(chatMessage.fileMessage?.fileId.orEmpty())
                    }

                    4 -> {
                        // audio
                        chatPresenter.playAudio(p)
                    }
                }
            }

            70 -> {
                if (UserPrefs.get().gender == 0) {
                    res.data?.let {
                        // The shown price has its sign flipped: 30 becomes "-30", -30 becomes
                        // "30", and 0 stays "0".
                        val descPrice = unlockPrice.toString().let { desc ->
                            when {
                                unlockPrice < 0 -> desc.replace("-", "")

                                unlockPrice > 0 -> "-$desc"
                                else -> desc
                            }
                        }
                        chatPresenter.chatView?.showNotEnoughPointMaleWebView(
                                descPrice,
                                it.point, type)
                    }
                } else {
                    // point falls back to 0 when the response has no data, and chat_point falls
                    // back to 0 when basicInfoResponse is null.
                    chatPresenter.chatView?.showNotEnoughPointFemale(res.data?.point ?: 0,
                            chatPresenter.basicInfoResponse?.chat_point ?: 0)

                }
            }
        }

    }
}
