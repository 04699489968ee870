/*
 * Pairs a message id with its upload request and exposes them through IUploadResource, with the
 * request doubling as the extras object.
 */
package com.alvevel.ui.screens.chat.model

class ChatUploadResource(
    var msgId: String,
    var uploadRequest: UploadRequest
) : IUploadResource {
    override fun getFilePath(): String {
        return uploadRequest.file().toString()
    }

    override fun getResourceExtras(): Any {
        return uploadRequest
    }

    /**
     * Equality uses msgId alone, matching hashCode, so sets and maps hold one resource per
     * message.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ChatUploadResource) {
            return other.msgId == msgId
        }
        return false
    }

    override fun hashCode(): Int {
        return msgId.hashCode()
    }

}
