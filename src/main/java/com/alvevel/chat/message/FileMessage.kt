/*
 * Copies a message and decodes its value into file fields during construction. A value without "|"
 * marks a start message whose whole value is the file type. Otherwise pipe-separated parts give
 * the start id, type, file id, and then a name or an audio duration. The secondary constructor
 * parses first, then overwrites the name, path, type and audio time.
 */
package com.alvevel.chat.message

import com.base.utils.Utilities
import com.alvevel.chat.message.messagetype.UploadState

/**
 * Message carrying file information parsed from its value
 */
data class FileMessage(private val message: Message) : Message(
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

    var messageStartId: String? = null
    var isStart = true
    var fileId: String? = null
    var fileName: String? = null
    var fileType: String? = null
    var isPlay = false
    var timeAudio: Long = 0
    var timeAudioHold: TimeAudioHold? = null

    var filePath: String? = null
    var uploadState = UploadState.INITIAL
    var uploadProgress = 0
    var errorReason = 0

    init {
        parseData()
    }

    /**
     * The given values replace whatever parseData read from value.
     */
    constructor(
        message: Message,
        fileName: String,
        filePath: String,
        msgType: String,
        audioTime: Long
    ) : this(message) {
        this.fileName = fileName
        this.filePath = filePath
        fileType = msgType
        isPlay = false
        timeAudio = audioTime
    }

    /**
     * A value without "|" is the file type of a start message; otherwise it is
     * "startId|type|fileId|name" (or duration in seconds for audio).
     */
    private fun parseData() {
        // A null value fails this check and takes the else branch, so isStart becomes false and
        // nothing is parsed.
        if (value?.contains("|") == false) {
            isStart = true
            fileType = value
        } else {
            isStart = false

            val data = value?.split("\\|".toRegex())
            if (data != null) {
                if (data.size > 1) {
                    messageStartId = data[0]
                }
                if (data.size > 2) {
                    // Any type other than p, v or a becomes "FILE". With only two parts, as in
                    // "12|p", only messageStartId is set.
                    fileType = when (data[1]) {
                        "p" -> {
                            "p"
                        }
                        "v" -> {
                            "v"
                        }
                        "a" -> {
                            "a"
                        }
                        else -> {
                            "FILE"
                        }
                    }
                    if (fileType == "a") {
                        if (data.size >= 4) {
                            var tmp = data[3]
                            var time = 0.0

                            try {
                                // A non-numeric duration leaves time at 0.0.
                                time = tmp.toDouble()
                            } catch (e: Exception) {
                            }
                            // Seconds become whole milliseconds, so 3.5 gives 3500.
                            val date = Math.round(time * 1000)
                            tmp = Utilities.getTimeString(date)

                            timeAudioHold = TimeAudioHold(tmp,0)
                        }
                    } else if (data.size >= 4) {
                        fileName = data[3]
                    }
                }
                // With "12|a|f9|3.5", the file id is "f9". "12|p|f9" has only three parts, so
                // fileId stays null.
                if (data.size > 3) {
                    fileId = data[2]
                }
            }
        }
    }
}
