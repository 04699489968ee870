package com.alvevel.ui.screens.chat

import android.content.Context
import com.alvevel.R
import com.alvevel.chat.ChatConst
import com.alvevel.ui.screens.chat.models.CallInfo
import com.base.views.MessageContent
import java.io.File
import java.util.Locale

/**
 * Helpers for chat message values.
 */
object ChatUtils {
    /** Folder under the app's files where the sticker packs are unpacked. */
    private const val STICKER_FOLDER = "sticker"

    /**
     * A file message's value is its file type ("p", "v" or "a") in the first message, sent before
     * the upload, and "startId|type|fileId|name" in the confirm message sent after it.
     */
    fun isConfirmMessage(value: String?): Boolean {
        return value?.contains("|") == true
    }

    /**
     * Text messages travel as plain text (ChatPresenter.sendMessage sends them unencoded), so the
     * received text is shown as it came.
     */
    fun decryptMessageReceived(content: String): String {
        return content
    }

    /**
     * A sticker is sent as the name of its image file ("<id>.png"); anything else is text.
     */
    fun parseMessage(text: String, msgContent: MessageContent) {
        msgContent.mMessageContentType = if (text.endsWith(ChatConst.IMG_EXTENSION) && text.none { it.isWhitespace() }) {
            MessageContent.MessageContentType.MSG_CONTENT_TYPE_STICKER
        } else {
            MessageContent.MessageContentType.MSG_CONTENT_TYPE_TEXT
        }
    }

    /** Local path of a sticker image: fileName ("<id>.png") in the unpacked sticker folder. */
    fun getPathStickerByPackageAndId(context: Context, fileName: String): String {
        return File(File(context.filesDir, STICKER_FOLDER), fileName).absolutePath
    }

    /** The sticker id of a sticker path: its file name without the extension. */
    fun getStickerId(path: String): String {
        return File(path).name.removeSuffix(ChatConst.IMG_EXTENSION)
    }

    /**
     * Call log messages (SVOICE, EVOICE, SVIDEO, EVIDEO) carry "voipType|duration|reason": a
     * ChatConst.VoIPAction* value, the length in seconds and the end code. Missing or unreadable
     * fields are 0.
     */
    fun getCallInfo(content: String): CallInfo {
        val fields = content.split("|")
        fun field(i: Int) = fields.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
        return CallInfo(field(0), field(1), field(2))
    }

    private fun isVideoCall(voipType: Int) = voipType in ChatConst.VoIPActionVideoStart..ChatConst.VoIPActionVideoEndBusy

    private fun isMissedCall(voipType: Int) = voipType == ChatConst.VoIPActionVoiceEndNoAnswer || voipType == ChatConst.VoIPActionVoiceEndBusy ||
            voipType == ChatConst.VoIPActionVideoEndNoAnswer || voipType == ChatConst.VoIPActionVideoEndBusy

    /** Icon of a call row in the user's own color bubble. */
    fun getVoipIconSent(voipType: Int): Int = when {
        isMissedCall(voipType) -> R.drawable.ic_call_type_miss
        isVideoCall(voipType) -> R.drawable.ic_video_call_active
        else -> R.drawable.ic_voice_call_active
    }

    /** Icon of a call row in the partner's bubble. */
    fun getVoipIconReceiver(voipType: Int): Int = getVoipIconSent(voipType)

    /** Text of a call row: the length of an ended call, or why it did not connect. */
    fun getCallDuration(context: Context, callInfo: CallInfo): String {
        val video = isVideoCall(callInfo.voipType)
        return when (callInfo.voipType) {
            ChatConst.VoIPActionVoiceEndNoAnswer, ChatConst.VoIPActionVideoEndNoAnswer -> context.getString(R.string.call_info_no_answer)
            ChatConst.VoIPActionVoiceEndBusy, ChatConst.VoIPActionVideoEndBusy -> context.getString(R.string.call_info_busy)
            ChatConst.VoIPActionVoiceEnd, ChatConst.VoIPActionVideoEnd -> context.getString(
                if (video) R.string.call_info_video_duration else R.string.call_info_voice_duration,
                timeConversion(callInfo.duration)
            )
            else -> context.getString(if (video) R.string.video_call else R.string.voice_call)
        }
    }

    /** A length in milliseconds as "m:ss"; empty when unknown. */
    fun getDuration(millis: Long?): String {
        return if (millis == null) "" else timeConversion((millis / 1000).toInt())
    }

    /** A length in seconds as "m:ss" (or "h:mm:ss" from an hour up); empty when unknown. */
    fun timeConversion(seconds: Int?): String {
        if (seconds == null || seconds < 0) return ""
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        val secs = seconds % 60
        return if (hours > 0) String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, secs)
        else String.format(Locale.ENGLISH, "%d:%02d", minutes, secs)
    }
}
