/*
 * Callback contract for picking a voice or video call, or cancelling.
 */
package com.alvevel.ui.screens.chat.listener

interface OnCallMoreListenter {
    fun onVoiceCallMore()

    fun onVideoCallMore()

    fun onCancelCall()
}
