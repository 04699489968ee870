/*
 * Remembers, per download id, which user, message and file a download belongs to, as one
 * space-joined preference string. Once a file path is known, mapMessageIdAndFilePath hands the
 * user, message and path to StorageUtil and then deletes the entry.
 */
package com.alvevel.ui.screens.chat.models

import android.content.SharedPreferences
import android.text.TextUtils
import com.base.prefers.PreferenceHelper
import com.base.prefers.set
import com.base.utils.StorageUtil
import com.alvevel.MyApplication

class DownloadFileTempPrefers {
    private val pref: SharedPreferences = PreferenceHelper.newPrefs(MyApplication.get(), FILENAME)
    fun saveUserIdToSendAndMessageId(downloadId: String, userIdToSend: String?, messageId: String?, fileId:String?) {
        // The getters split on spaces and pick fields by position, so this field order matters; a
        // null id is stored as the text null.
        pref[downloadId] = "$userIdToSend $messageId $fileId"
    }

    private fun getUserId(downloadId: String): String {
        val userId = pref.getString(downloadId, "") ?: ""
        val array = userId.split(" ")
        return if (array.isNotEmpty()) {
            array[0]
        } else {
            ""
        }
    }

    fun getMessageId(downloadId: String): String {
        val userId = pref.getString(downloadId, "") ?: ""
        val array = userId.split(" ")
        // A missing entry reads as "", which splits into one element, so the message id comes back
        // empty.
        return if (array.size > 1) {
            array[1]
        } else {
            ""
        }
    }

    private fun removeDownloadId(downloadId: String) {
        pref.edit().remove(downloadId).apply()
    }

    fun mapMessageIdAndFilePath(downloadId: Long, filePath: String) {
        // An empty path returns early and keeps the entry for a later call.
        if (TextUtils.isEmpty(filePath)) {
            return
        }
        val userId = getUserId("$downloadId")
        val messageId = getMessageId("$downloadId")
        StorageUtil.saveMessageIdAndFilePathByUser(MyApplication.get(), userId, messageId, filePath)
        removeDownloadId("$downloadId")
    }

    companion object {
        private const val FILENAME = "download.file.prefers"
        private var downloadPref: DownloadFileTempPrefers = DownloadFileTempPrefers()

        fun get(): DownloadFileTempPrefers {
            return downloadPref
        }
    }
}
