package com.alvevel.chat.message

/**
 * A status (MDS) message read from its value "<message id>|<status>[|<point>]". The status is
 * "sent" (the server took the message), "dlv" (it reached the receiver's device), "rd" (the
 * receiver read it), "rdall" (the receiver read the whole conversation) or "nep" (refused: not
 * enough points). The optional point is the sender's point balance after the message.
 */
class MessageStatus(message: Message) : Message(
    message.id,
    message.from,
    message.to,
    message.msgType,
    message.value,
    message.originTime,
    message.serverTime,
    message.destinationTime,
    message.fileStatus
) {
    private val parts: List<String> = message.value?.split("|") ?: emptyList()
    private val status: String? = parts.getOrNull(1)

    /**
     * Null when the value carries no status part.
     */
    val messageCheckedId: String? = if (parts.size > 1) parts[0] else null
    val isRead: Boolean = status == STATUS_READ
    val isReadALL: Boolean = status == STATUS_READ_ALL
    val isSentSuccess: Boolean = status == STATUS_SENT || status == STATUS_DELIVERED || status == STATUS_READ
    val isNotEnoughPoint: Boolean = status == STATUS_NOT_ENOUGH_POINT
    val point: Int = parts.getOrNull(2)?.toIntOrNull() ?: 0

    companion object {
        const val STATUS_SENT = "sent"
        const val STATUS_DELIVERED = "dlv"
        const val STATUS_READ = "rd"
        const val STATUS_READ_ALL = "rdall"
        const val STATUS_NOT_ENOUGH_POINT = "nep"
    }
}
