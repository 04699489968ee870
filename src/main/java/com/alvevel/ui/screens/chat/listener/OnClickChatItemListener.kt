/*
 * Callbacks a chat message view raises on user actions: resending, opening media, playing or
 * stopping audio, following a link, or opening the profile.
 */
package com.alvevel.ui.screens.chat.listener

import com.alvevel.ui.screens.chat.models.ChatMessage

/**
 * on click chat item.
 */
interface OnClickChatItemListener {
    fun onResend(message: ChatMessage)
    fun onClickImage(message: ChatMessage)
    /**
     * The denied and deleted-file variants pass no message, so the handler gets no item context.
     */
    fun onClickVideoDenied()
    fun onClickImageDenied()
    fun onClickImageDeletedFile()
    fun onClickVideoDeletedFile()
    fun goToUserProfile()
    fun onPlayVideo(message: ChatMessage)
    fun onPlayAudio(message: ChatMessage, requestFocus: Int)
    fun onStopAudio(message: ChatMessage)
    fun onHyperLinkClick(link: String)
}
