/*
 * Holds one process-wide LocalBroadcastManager behind a singleton, so callers can broadcast a
 * ChatMessage within the app under any action string; receivers read it from the "extra.message"
 * extra.
 */
package com.alvevel.database.notify

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alvevel.MyApplication
import com.alvevel.ui.screens.chat.models.ChatMessage

class DBNotify {

    private val localBroadcastManager = LocalBroadcastManager.getInstance(MyApplication.get())

    fun sendBroadcastMessage(action: String, message: ChatMessage?): Boolean {
        // A null message sends nothing and returns false, so true means a broadcast was sent.
        if (message == null) {
            return false
        }
        val intent = Intent(action)
        intent.putExtra("extra.message", message)
        localBroadcastManager.sendBroadcast(intent)
        return true
    }

    companion object {
        private val dbNotify = DBNotify()

        fun get(): DBNotify {
            return dbNotify
        }
    }
}
