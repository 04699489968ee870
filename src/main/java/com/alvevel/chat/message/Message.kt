/*
 * Represents one chat or control message exchanged with the chat server: a sender, a recipient, a
 * MessageType and a string payload, plus client-side and server-side timestamps. The companion
 * factories are the usual way to build one. Each factory picks a type, formats the payload string,
 * and usually stamps the message with DateUtil's current GMT time through the clientTime
 * constructor. Control traffic such as block, ping, heartbeat and socket teardown all travels as
 * CMD and is told apart only by its payload text. Messages sort among themselves by serverTime,
 * and MessageParser turns them into wire text.
 */
package com.alvevel.chat.message

import com.base.utils.DateUtil
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.chat.message.messagetype.MessageType
import com.alvevel.chat.messageio.MessageParser
import com.alvevel.chat.util.MessageDateFormat
import com.alvevel.prefers.UserPrefs
import java.io.Serializable
import java.util.Date

/**
 * There is no primary constructor, so every secondary constructor must itself assign id, from, to
 * and msgType, because these four have no initializer.
 */
open class Message : Comparable<Message>, Serializable
{

    // Every constructor except the full one builds this as from&to&formatted time. Two messages
    // with the same endpoints and the same formatted time therefore share an id. The read-receipt
    // factory and the msgId media factory overwrite it afterwards.
    var id:String
    var from: String
    var to: String
    var msgType : MessageType
    var value: String? = null
    var originTime: Date? = null
    // This is the sort key for compareTo. It stays 0 under both clientTime constructors, so all
    // messages built only from a client time compare equal until something sets it.
    var serverTime: Long = 0
    var destinationTime:Date? = null
    // Stays -1 unless a caller sets it, since no constructor assigns it.
    var statusMessage:Int=-1
    // Stays empty unless the full or the six-argument constructor supplies it.
    var fileStatus = ""

    companion object {
        /**
         * Addressed to the fixed recipient "server", with the token as payload; the token may be
         * null.
         */
        fun makeAuthenMessage(userId : String, token : String?) : Message {
            return Message(DateUtil.getDateTimeInGMT(), userId, "server", MessageType.AUTH, token)
        }

        fun makeGenericMessage(date: Date, from : String, to : String, value: String) : Message{
            return Message(date, from, to, MessageType.PP, value)
        }
        fun makeTemplateMessage(date: Date, from : String, to : String, value: String) : Message{
            return Message(date, from, to, MessageType.TEMPLATE, value)
        }

        fun makeCallRequestMessage(from : String, to : String, value: String) : Message{
            return Message(DateUtil.getDateTimeInGMT(), from, to, MessageType.CALLREQ, value)
        }

        fun makeWinkMessage(from : String, to : String) : Message{
            return Message(DateUtil.getDateTimeInGMT(), from, to, MessageType.WINK, "")
        }

        /**
         * The sender is the stored user id, or an empty string when none is stored. The payload is
         * "block&" followed by the target, so to "u7" gives "block&u7".
         */
        fun makeBlockMessage(to : String) : Message{
            return Message(DateUtil.getDateTimeInGMT(), UserPrefs.get().userId ?: "", to, MessageType.CMD, "block"+"&$to")
        }

        fun makeUnblockMessage(to : String) : Message{
            return Message(DateUtil.getDateTimeInGMT(), UserPrefs.get().userId ?: "", to, MessageType.CMD, "unblock&\$"+to)
        }

        /**
         * The payload comes from a string resource, so its text follows the app's current locale.
         */
        fun makeTerminateByRealCallMessage(from : String, to : String) : Message{
            return Message(DateUtil.getDateTimeInGMT(), from, to, MessageType.CMD, MyApplication.get().getString(R.string.cmd_terminate_call))
        }

        fun makeMediaMessage(date: Date, from : String, to : String, type: String) : Message{
            return Message(date, from, to, MessageType.FILE, type)
        }

        /**
         * Keeps the caller's id instead of the generated one. Unlike the Date overload, this one
         * stamps both originTime and serverTime from the device clock.
         */
        fun makeMediaMessage(msgId:String, from : String, to : String, type: String) : Message{
            var msg = Message(from, to, MessageType.FILE, type)
            msg.id = msgId
            return msg
        }

        fun makeTypingMessage(from: String, to: String, value: String): Message {
            return Message(DateUtil.getDateTimeInGMT(), from, to, MessageType.PRC, value)
        }

        fun makeGiftMessage(from: String, to: String, value: String): Message {
            return Message(DateUtil.getDateTimeInGMT(), from, to, MessageType.GIFT, value)
        }

        fun makeStickerMessage(from: String, to: String, value: String): Message {
            return Message(DateUtil.getDateTimeInGMT(), from, to, MessageType.STK, value)
        }

        /**
         * Chooses one of four types: a voice start gives SVOICE, a voice end EVOICE, a video start
         * SVIDEO and a video end EVIDEO. The value is passed through unchanged.
         */
        fun makeCallMessage(from: String, to: String, isVoiceCall: Boolean, isStartCall: Boolean, value: String): Message {
            return if (isVoiceCall) {
                if (isStartCall) Message(DateUtil.getDateTimeInGMT(), from, to, MessageType.SVOICE, value)
                else Message(DateUtil.getDateTimeInGMT(), from, to, MessageType.EVOICE, value)
            } else {
                if (isStartCall) Message(DateUtil.getDateTimeInGMT(), from, to, MessageType.SVIDEO, value)
                else Message(DateUtil.getDateTimeInGMT(), from, to, MessageType.EVIDEO, value)
            }
        }

        fun makeCallingMessage(from: String, to: String, value: String): Message {
            return Message(DateUtil.getDateTimeInGMT(), from, to, MessageType.CMD, value)
        }

        fun makeVideoOnOffMessage(from: String, to: String, value: String): Message {
            return Message(DateUtil.getDateTimeInGMT(), from, to, MessageType.CMD, value)
        }
        fun makeCallPingMessage(from: String, to: String): Message {
            return Message(DateUtil.getDateTimeInGMT(), from, to, MessageType.CMD, "ping")
        }


        /**
         * The receipt takes the id of the acknowledged message and repeats it in the payload with
         * a read marker. For example, msgId "a&b&t" gives the value "a&b&t|rd".
         */
        fun makeReadMessage(from: String, to: String, msgId: String): Message {
            val message = Message(DateUtil.getDateTimeInGMT(), from, to, MessageType.MDS, msgId + "|" + "rd")
            message.id = msgId
            return message
        }


        /**
         * The origin time is the current GMT time, not date. The date survives only as the
         * timestamp inside the payload, which reads from&to&timestamp|fileType|fileId|fileName.
         */
        fun makeConfirmSentFileMessage(date: Date, from : String, to : String, fileType: String, fileId: String, fileName: String) : Message{
            return Message(DateUtil.getDateTimeInGMT(), from, to, MessageType.FILE, from + "&" + to + "&" + DateUtil.getTimeStamp(date) + "|" + fileType + "|" + fileId + "|" + fileName)
        }

        /**
         * Uses time as the origin time and puts the given id at the front of the payload instead
         * of rebuilding one, giving msg1id|fileType|fileId|fileName.
         */
        fun makeConfirmSentFileMessage(msg1id: String, from : String, to : String, fileType: String, fileId: String, fileName: String, time: Date) : Message{
            return Message(time, from, to, MessageType.FILE, msg1id + "|" + fileType + "|" + fileId + "|" + fileName)
        }

        /**
         * A null user id becomes an empty sender instead of failing.
         */
        fun makeHeartBeatMessage(userId: String?): Message {
            return Message(DateUtil.getDateTimeInGMT(), userId?:"", "server", MessageType.CMD, "heartbeat")
        }

        fun makeMessageClearSocket(userId : String) : Message{
            return Message(DateUtil.getDateTimeInGMT(), userId, "server", MessageType.CMD, "terminate")
        }
    }

    // Reads the clock twice, once for originTime and once for serverTime, so the two values can
    // differ slightly.
    constructor(from : String, to : String, msgType : MessageType) {
        this.originTime = Date(System.currentTimeMillis())
        this.id = from+"&"+to+"&"+MessageDateFormat.format(originTime!!)
        this.from = from
        this.to = to
        this.msgType = msgType
        this.serverTime = System.currentTimeMillis()
    }

    constructor(from : String, to : String, msgType : MessageType, value : String?) {
        this.originTime = Date(System.currentTimeMillis())
        this.id = from+"&"+to+"&"+MessageDateFormat.format(originTime!!)
        this.from = from
        this.to = to
        this.msgType = msgType
        this.value = value
        this.serverTime = System.currentTimeMillis()
    }

    // Uses the server's time both for serverTime and inside the id, and leaves originTime null.
    constructor(from : String, to : String, msgType : MessageType, value : String?, serverTime: Long) {
        this.serverTime = serverTime
        this.id = from+"&"+to+"&"+MessageDateFormat.format(serverTime)
        this.from = from
        this.to = to
        this.msgType = msgType
        this.value = value
    }

    // Copies every field as given except statusMessage and generates nothing. PresentationMessage
    // uses it to rebuild an existing message.
    constructor(id: String, from : String, to : String, msgType : MessageType, value : String?, originTime: Date?, serverTime: Long, destinationTime: Date?, fileStatus: String){
        this.id = id
        this.from = from
        this.to = to
        this.msgType = msgType
        this.value = value
        this.originTime = originTime
        this.serverTime = serverTime
        this.destinationTime = destinationTime
        this.fileStatus = fileStatus
    }

    // The !! below cannot fail because originTime is assigned just before it. serverTime stays 0
    // here.
    constructor(clientTime: Date, from : String, to : String, type : MessageType, value : String?){
        this.originTime = clientTime
        this.id = from+"&"+to+"&"+MessageDateFormat.format(originTime!!)
        this.from = from
        this.to = to
        this.msgType = type
        this.value = value
    }

    constructor(clientTime: Date, from : String, to : String, type : MessageType, value : String?, fileStatus: String) {
        this.originTime = clientTime
        this.id = from+"&"+to+"&"+MessageDateFormat.format(originTime!!)
        this.from = from
        this.to = to
        this.msgType = type
        this.value = value
        this.fileStatus = fileStatus
    }

    // Labels id, from and to as catId, senderId and receiverId, and leaves out fileStatus.
    override fun toString(): String {
        return "Message{" +
                "catId=" + id +
                ", senderId=" + from +
                ", receiverId=" + to +
                ", type=" + msgType +
                ", value=" + value +
                ", originTime=" + originTime +
                ", serverTime=" + serverTime +
                ", destinationTime=" + destinationTime +
                ", statusMessage=" + statusMessage +
                '}'
    }

    // Prints the wire form produced by MessageParser to standard output.
    fun printStruct(){
        val serialize:String = MessageParser.serialize(this)
        println(serialize)
    }

    // Orders by server time, newest first.
    override fun compareTo(other: Message): Int {
        // The comparison runs in reverse: with this at 200 and other at 100 it returns -1, so a
        // sort places 200 first.
        return if (other.serverTime < this.serverTime) {
            -1;
        } else if (other.serverTime > this.serverTime) {
            1;
        } else {
            0;
        }
    }
}
