/*
 * Models one chat message, built from Gson-named JSON fields, from a chat Message, or from a
 * Parcel, and written back to a Parcel. Identity rests on msgId alone, because equals and hashCode
 * ignore every other field. updateMessage merges a newer copy into an existing instance.
 * createFileMsg builds the file wrapper from msgType and content, so it has to run after both are
 * set.
 */
package com.alvevel.ui.screens.chat.models

import android.os.Parcel
import android.os.Parcelable
import com.base.utils.DateUtil
import com.google.gson.annotations.SerializedName
import com.alvevel.chat.message.FileMessage
import com.alvevel.chat.message.Message
import com.alvevel.chat.message.messagetype.MessageType
import com.alvevel.prefers.UserPrefs

data class ChatMessage(
    var msgId: String,
    @SerializedName("content")
    var content: String? = null,
    @SerializedName("time_stamp")
    var timeStamp: String? = null,
    @SerializedName("is_own")
    var isOwn: Boolean = false,
    @SerializedName("msg_type")
    var msgType: String? = null,
    @SerializedName("read_time")
    var readTime: String? = "",
    @SerializedName("deleted_file")
    var deletedFile: Boolean = false,
    @SerializedName("deleted_image")
    var deletedImage: Boolean = false,
    @SerializedName("is_unlock")
    var isUnlock: Boolean = false,
    @SerializedName("status")
    var serverStatusFile: Int? = null,
    @SerializedName("video_duration")
    var videoDuration : Int? = null,
    var isHeader : Boolean = false,
    var fileMessage : FileMessage? = null,
) : Parcelable {

    var percentUpload = 0
    /**
     * Set only in init from the constructor's timestamp. It stays 0 when no timestamp is given,
     * and also when the message is built from a Message.
     */
    var timeInMillisecond:Long  = 0
    var chatUserId: String? = ""
    var statusMessage = -1
    /**
     * The lambda's timeStamp is the constructor argument, so timeInMillisecond is computed from
     * the unconverted string while the property is replaced by convertGMTtoLocale's result.
     */
    init {
        timeStamp?.let { timeStamp ->
            if(timeStamp.isNotEmpty()){
                this.timeStamp = DateUtil.convertGMTtoLocale(timeStamp)
                timeInMillisecond = DateUtil.convertTimeToMilisecond(timeStamp)
            }
        }
    }

    // Reading a file message back from a parcel is not supported
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readByte() != 0.toByte(),
        TODO("fileMessage")
    )
    /**
     * Delegates with only the id, so init sees a null timeStamp. The timestamp assigned below is
     * never converted, and timeInMillisecond stays 0.
     */
    constructor(
        message: Message
    ):this(message.id){
        this.content = message.value
        this.timeStamp = message.originTime.toString()
        this.isOwn = UserPrefs.get().isMe(message.from)
        this.msgType = message.msgType.name
        this.chatUserId = message.from
    }

    /**
     * Writes every constructor field except fileMessage, in the Parcel constructor's read order.
     * writeValue lets null Ints survive. percentUpload, timeInMillisecond, chatUserId and
     * statusMessage are not written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(msgId)
        parcel.writeString(content)
        parcel.writeString(timeStamp)
        parcel.writeByte(if (isOwn) 1 else 0)
        parcel.writeString(msgType)
        parcel.writeString(readTime)
        parcel.writeByte(if (deletedFile) 1 else 0)
        parcel.writeByte(if (deletedImage) 1 else 0)
        parcel.writeByte(if (isUnlock) 1 else 0)
        parcel.writeValue(serverStatusFile)
        parcel.writeValue(videoDuration)
        parcel.writeByte(if (isHeader) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Does nothing unless msgType is exactly "FILE"; a null msgType also gives false here.
     * Otherwise it wraps content in a FILE-typed Message.
     */
    fun createFileMsg(){
        if(msgType.equals("FILE")){
            fileMessage = FileMessage(Message("","",
                MessageType.FILE,content))
        }
    }


    /**
     * True for both null and empty readTime, so the default "" counts as unread.
     */
    val isNotRead get() = readTime.isNullOrEmpty()

    /**
     * True when the other message's content contains this message's id as a substring. A null
     * content gives false.
     */
    fun isMessageOne(message : ChatMessage): Boolean {
        return message.content?.contains(this.msgId) ?:false
    }

    /**
     * Anything that is not a ChatMessage falls back to Any's identity equality.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is ChatMessage) {
            other.msgId == msgId
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return msgId.hashCode()
    }

    /**
     * Content and fileMessage are copied only when non-null, so a null never clears them.
     * readTime, the deleted and unlock flags, serverStatusFile, videoDuration, isHeader and
     * chatUserId keep their current values.
     */
    fun updateMessage(message : ChatMessage){
        message.content?.let {
            this.content = it
        }
        this.msgId = message.msgId
        this.timeStamp = message.timeStamp
        this.isOwn = message.isOwn
        this.msgType = message.msgType
        this.percentUpload = message.percentUpload
        this.timeInMillisecond = message.timeInMillisecond
        this.statusMessage = message.statusMessage
        message.fileMessage?.let {
            this.fileMessage = it
        }
    }

    companion object CREATOR : Parcelable.Creator<ChatMessage> {
        override fun createFromParcel(parcel: Parcel): ChatMessage {
            return ChatMessage(parcel)
        }

        override fun newArray(size: Int): Array<ChatMessage?> {
            return arrayOfNulls(size)
        }
    }

}
