/*
 * Upload request over a content Uri that reports its own type and file through UploadRequest;
 * toUrl carries the hash sum, size and time.
 */
package com.alvevel.ui.screens.chat.model

import android.net.Uri
import com.base.api.BaseRequest
import com.alvevel.prefers.UserPrefs

open class FileUploadRequest(var file: Uri, var fileName: String, var type: String, var hashSum: String) : BaseRequest(), UploadRequest {
    /**
     * size and time start at 0 and are read by toUrl, so they must be set before it is called.
     */
    var size: Long = 0
    var time: Long = 0

    init {
        api = "upl_file_version_2"
        token = UserPrefs.get().token
    }

    override fun type(): String {
        return type
    }

    override fun file(): Uri {
        return file
    }

    override fun toUrl(): String {
        return "http://server.chatapp.example:9117/api=" + api + "&token=" + token + "&sum=" + hashSum + "&size=" + size + "&time=" + time
    }
}
