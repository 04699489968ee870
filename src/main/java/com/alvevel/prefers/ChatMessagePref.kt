/*
 * Stores one message string per user id, keyed by the id itself, plus a default Template under its
 * own key. All of these share the chat.message preferences file, reached through one shared
 * instance.
 */
package com.alvevel.prefers

import android.content.SharedPreferences
import com.base.prefers.PreferenceHelper
import com.base.prefers.get
import com.base.prefers.set
import com.alvevel.MyApplication
import com.alvevel.ui.screens.template.model.response.Template

class ChatMessagePref {
    companion object {
        private val chatPrefsMessage = ChatMessagePref()
        fun get(): ChatMessagePref {
            return chatPrefsMessage
        }
    }

    private val FILE_NAME = "chat.message"
    private val DEFAULT_TEMPLATE = "default_template"
    private var prefs: SharedPreferences = PreferenceHelper.newPrefs(MyApplication.get(), FILE_NAME)
    fun saveMessage(userId: String, msg: String) {
        prefs[userId] = msg
    }

    fun getMessage(userID: String): String? {
        return prefs[userID]
    }

    fun removeMessage(userID: String) {
        prefs.edit().remove(userID).apply()
    }

    /**
     * Also drops the default template, since it lives in the same file.
     */
    fun clearAll() {
        prefs.edit().clear().apply()
    }

    var defaultTemplateSave: Template?
        get() = prefs[DEFAULT_TEMPLATE]
        set(value) {
            // Assigning null stores an empty Template instead of removing the key.
            prefs[DEFAULT_TEMPLATE] = value ?: Template()
        }

}
