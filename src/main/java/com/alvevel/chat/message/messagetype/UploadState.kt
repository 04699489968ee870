package com.alvevel.chat.message.messagetype

/**
 * Upload state of a file message.
 */
enum class UploadState {
    INITIAL
}
