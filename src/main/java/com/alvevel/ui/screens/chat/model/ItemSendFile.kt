/*
 * Describes a file message for a receiver, with an audio duration field, and uses msgId as its
 * whole identity.
 */
package com.alvevel.ui.screens.chat.model

class ItemSendFile(
    var msgId: String,
    var receiverId: String,
    var filePath: String,
    var fileName: String,
    var fileType: String,
    var audioTime: Long
) {
    /**
     * Any other type falls back to Any.equals, which is reference equality.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is ItemSendFile) {
            other.msgId == msgId
        } else super.equals(other)
    }

    override fun hashCode(): Int {
        return msgId.hashCode()
    }
}
