/*
 * Request that loads a stored file by id; toUrl puts the api name, token and file id into one
 * address string.
 */
package com.alvevel.ui.screens.chat.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class FileRequest(@SerializedName("file_id") var fileId: String) : BaseRequest() {
    init {
        api = "load_file"
        token = UserPrefs.get().token
    }

    fun toUrl(): String {
        return "http://server.chatapp.example:9117/api=" + api + "&token=" + token + "&file_id=" + fileId
    }
}
