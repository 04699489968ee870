/*
 * Chat media action callbacks; ChatControlAdapter's onClick invokes them from button taps.
 */
package com.alvevel.ui.emoticon.model

interface OnChatControlListener {
    fun onChoosePhoto()
    fun onTakePhoto()
    fun onChooseVideo()
    fun onTakeVideo()
    fun onTemplate()
    fun onPreviousPhoto()
    fun onRecord()
}
