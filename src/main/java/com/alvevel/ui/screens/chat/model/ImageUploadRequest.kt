package com.alvevel.ui.screens.chat.model

import android.net.Uri
import com.alvevel.prefers.UserPrefs
import com.base.api.BaseRequest

/**
 * Uploads a chat photo to the image api of the chat file server, in image category imgCat. The
 * token is read from UserPrefs when the request is built.
 */
class ImageUploadRequest(var file: Uri, var fileName: String, var imgCat: Int, var hashSum: String) :
    BaseRequest(), UploadRequest {
    var size: Long = 0
    var time: Long = 0

    init {
        api = "upl_img_version_2"
        token = UserPrefs.get().token
    }

    override fun type(): String {
        return "p"
    }

    override fun file(): Uri {
        return file
    }

    override fun toUrl(): String {
        return "http://server.chatapp.example:9117/api=" + api + "&token=" + token + "&img_cat=" + imgCat +
            "&sum=" + hashSum + "&size=" + size + "&time=" + time
    }
}
