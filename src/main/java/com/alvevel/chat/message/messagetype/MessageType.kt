package com.alvevel.chat.message.messagetype

/**
 * The TYPE field of a frame; MessageParser writes and reads it by name.
 */
enum class MessageType {
    // text and template text
    PP, TEMPLATE,
    // delivery and read status
    MDS,
    // presence and typing
    PRC,
    AUTH, WINK, FILE, LCT, GIFT, STK,
    // commands: heartbeat, block, video on/off, call ping
    CMD,
    // last read time
    RT,
    // voice and video call start/end log lines, call request
    SVIDEO, SVOICE, EVIDEO, EVOICE, CALLREQ,
    // date header row of the chat list; never sent
    HEADER
}
