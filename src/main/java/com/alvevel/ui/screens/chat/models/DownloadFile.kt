package com.alvevel.ui.screens.chat.models

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

/**
 * Downloads the file of a chat message with the system DownloadManager. The download id is
 * recorded with the message, so that DownloadReceiver can store the file's path for it when the
 * download completes.
 */
class DownloadFile(
    private val context: Context,
    private val url: String,
    private val chatMessage: ChatMessage,
    private val fileType: FILETYPE
) {
    enum class FILETYPE(val extension: String) {
        AUDIO(".mp3"),
        VIDEO(".mp4"),
        IMAGE(".jpg")
    }

    /** Returns the DownloadManager id of the download. */
    fun startDownload(): Long {
        val fileName = chatMessage.msgId + fileType.extension
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadId = manager.enqueue(request)
        DownloadFileTempPrefers.get().saveUserIdToSendAndMessageId(
            "$downloadId", chatMessage.chatUserId, chatMessage.msgId, chatMessage.fileMessage?.fileId
        )
        return downloadId
    }

    override fun toString(): String = "DownloadFile($fileType $url)"
}
