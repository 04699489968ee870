package com.base.views

/**
 * What a chat message holds, as ChatUtils.parseMessage finds it: plain text unless the message is
 * a sticker or a shared location.
 */
class MessageContent {
    enum class MessageContentType {
        MSG_CONTENT_TYPE_TEXT,
        MSG_CONTENT_TYPE_STICKER,
        MSG_CONTENT_TYPE_LOCATION
    }

    var mMessageContentType: MessageContentType = MessageContentType.MSG_CONTENT_TYPE_TEXT
}
