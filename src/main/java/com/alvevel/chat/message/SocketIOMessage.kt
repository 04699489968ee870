/*
 * Holds one text payload, which toString renders as Gson JSON under the key "message".
 */
package com.alvevel.chat.message

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class SocketIOMessage(@SerializedName("message") val content: String) {
    override fun toString(): String {
        return Gson().toJson(this, SocketIOMessage::class.java)
    }
}
