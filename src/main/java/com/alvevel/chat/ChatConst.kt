/*
 * Collects the chat layer's shared string keys, numeric codes and timing values as compile-time
 * constants in one object, so every sender and receiver of broadcasts, server commands and stored
 * messages compares the same literals. Groups cover broadcast action names and their extra keys,
 * message type tags, message status codes, VoIP call actions, delays and date formats. Worked
 * value: THRESHOLD_HEADER_CHAT is 24 × 60 × 60 × 1000 = 86,400,000, one day counted in
 * milliseconds.
 */
package com.alvevel.chat

object ChatConst {
    /**
     * Server keys
     */
    const val ServerName = "server"
    const val ValuePingMessage = "ping"

    /**
     * Three-state code: -1 denied, 0 pending, 1 approved, so the sign alone separates a refusal, a
     * wait and an approval.
     */
    const val DENIED = -1
    const val PENDING = 0
    const val APPROVED = 1
    /**
     * Broadcast Action
     */
    const val EXTRA_MESSAGE = "extra.message"
    /**
     * Action Type
     */
    const val TYPE_TEMPLATE = "TEMPLATE"
    /**
     * Dotted lowercase action names; two actions sharing one string could not be told apart by
     * anything that matches on the exact text, so keep each value unique.
     */
    const val ACTION_AUTHENTICATION = "action.chat.authentication"
    const val ACTION_MESSAGE = "action.chat.message"
    const val ACTION_MESSAGE_TYPING = "action.chat.typing"
    const val ACTION_MESSAGE_READ = "action.chat.read"
    const val ACTION_MESSAGE_READ_ALL = "action.chat.read.all"
    const val ACTION_MESSAGE_CMD = "action.chat.cmd"
    const val ACTION_MESSAGE_FILE = "action.chat.file"
    const val ACTION_MESSAGE_STICKER = "action.chat.sticker"
    const val ACTION_MESSAGE_STATUS = "action.chat.status"
    const val ACTION_MESSAGE_GIFT = "action.chat.gift"
    const val ACTION_MESSAGE_CALL = "action.chat.call"
    const val ACTION_PRESENTATION = "action.chat.presentation"
    const val ACTION_CHECK_STATUS_MESSAGE = "action.check.status.message"
    /**
     * Unlike the dotted names around it, this action and its two extra keys use underscores, so
     * matching code must use these exact strings.
     */
    const val ACTION_MESSAGE_CMD_BLOCK_OR_UNBLOCK = "action_message_cmd_block_or_unblock"
    const val EXTRA_FRIEND_ID_BL_OR_UNBL = "extra_friend_id_bl_or_unbl"
    const val EXTRA_IS_BL_OR_UNBL = "extra_is_bl_or_unbl"
    /**
     * Type tags are short uppercase strings, some abbreviated (TYPE_STICKER is STK, TYPE_LOCATION
     * is LCT), and are compared as exact text.
     */
    const val TYPE_PP = "PP"
    const val TYPE_WINK = "WINK"
    const val TYPE_FILE = "FILE"
    const val TYPE_AUDIO = "AUDIO"
    const val TYPE_VIDEO = "VIDEO"
    const val TYPE_CMD = "CMD"
    const val TYPE_STICKER = "STK"
    const val TYPE_LOCATION = "LCT"
    const val TYPE_GIFT = "GIFT"
    const val TYPE_TYPING = "TYPING"
    const val TYPE_CALL_REQUEST = "CALLREQ"
    const val TYPE_PHOTO = "PHOTO"
    /**
     * Start and end tags come in pairs: SVOICE with EVOICE for voice, SVIDEO with EVIDEO for
     * video.
     */
    const val TYPE_STARTVOICE = "SVOICE"
    const val TYPE_ENDVOICE = "EVOICE"
    const val TYPE_STARTVIDEO = "SVIDEO"
    const val TYPE_ENDVIDEO = "EVIDEO"
    // Action
    const val ACTION_STOP_RECORD = "stop.record"
    const val ACTION_START_UPLOAD = "action.start.upload"
    const val ACTION_SENT_NO_DB_MESSAGE = "action.sent.no.db.message"
    const val ACTION_FINISH_UPLOAD = "action.finish.upload"
    const val ACTION_NOT_ENOUGH_POINT = "action.not.enough.point"
    const val ACTION_LOCAL_MESSAGE_TERMINATE_CALL = "action.local.chat.terminate.call"
    // DB Action
    const val ACTION_DB_INSERT_MESSAGE = "action.db.insert.message"
    /**
     * ACTION_DB_UPDATE_MESSAGE_2 has its own string and is a separate action, not an alias of
     * ACTION_DB_UPDATE_MESSAGE.
     */
    const val ACTION_DB_UPDATE_MESSAGE = "action.db.update.message"
    const val ACTION_DB_UPDATE_MESSAGE_2 = "action.db.update.message.2"
    const val ACTION_DB_DELETE_MESSAGE = "action.db.delete.message"
    // Key Broadcast
    const val POINT_NUMBER = "point.number"
    /**
     * Keys in this group mix dotted and underscore forms, for example flag.upload beside
     * extra_message_id, so copy each literal rather than a naming pattern.
     */
    const val FLAG_UPLOAD = "flag.upload"
    const val EXTRA_MESSAGE_ID = "extra_message_id"
    const val EXTRA_ID_MESSAGE_1 = "extra_id_message_1"
    const val CALLREQUEST_VIDEO = "voip_video"
    const val CALLREQUEST_VOICE = "voip_voice"
    // Command send to Server
    const val COMMAND_SEND_GIFT = "command.send.gift"
    const val COMMAND_SEND_PING_CALL = "command.send.ping.call"
    const val COMMAND_SEND_ON_OFF_CALL = "command.send.on.off.call"
    // Message status
    const val STATUS_UNKNOWN = -1
    const val STATUS_START = 0
    const val STATUS_SENDING = 1
    const val STATUS_SENT = 2
    const val STATUS_SUCCESS = 3
    const val STATUS_READ = 4
    const val STATUS_ERROR = 5
    const val STATUS_NOT_ENOUGH_POINT = 6
    const val STATUS_DELETE = 7
    // number of auto resend message
    const val MAX_AUTO_SEND_RETRY_MESSAGE = 3
    // VoIP call Action
    const val VoIPActionNone = 0
    const val VoIPActionVoiceStart = 1
    const val VoIPActionVoiceEnd = 2
    const val VoIPActionVoiceEndNoAnswer = 3
    const val VoIPActionVoiceEndBusy = 4
    const val VoIPActionVideoStart = 5
    const val VoIPActionVideoEnd = 6
    const val VoIPActionVideoEndNoAnswer = 7
    const val VoIPActionVideoEndBusy = 8
    // Server state
    const val SERVER_STATE = "server.state"
    /**
     * IMAGE EXTENSION
     */
    const val IMG_EXTENSION = ".png"
    /**
     * These plain keys must stay distinct from each other and from the dotted action names above.
     */
    const val ERROR_CODE = "error.code"
    const val FILE_SEND_ID = "file.send.id"
    const val PROGRESS_STATE = "progress.state"
    const val NEW_MESSAGE = "new.message"
    const val TEMPLATE_SPLIT = "/"
    const val MESSAGE_ID = "message.id"
    /**
     * Delay before initializing chat
     */
    const val TIME_DELAY_INIT_CHAT = 2000L
    /**
     * Delay before resending a message
     */
    const val TIME_DELAY_SEND_RETRY_MESSAGE = 300L
    /**
     * Threshold of 1 day to display chat header in the same room
     */
    const val THRESHOLD_HEADER_CHAT = 86400000L
    /**
     * Date time format used in conversations
     */
    const val DATE_READ_TIME_FORMAT = "yyyyMMddHHmmss"
    /**
     * Display is 24-hour hours and minutes only, while DATE_READ_TIME_FORMAT packs year, month,
     * day, hour, minute and second into 14 digits with no separators, so those strings sort in
     * time order.
     */
    const val DATE_READ_TIME_DISPLAY = "HH:mm"
}
