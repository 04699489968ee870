/*
 * Keeps four banned-word sets as JSON strings in a SharedPreferences file and checks text against
 * them. Each property parses its stored JSON with Gson on every read and writes the whole set back
 * on every assignment. getDirtyWords merges the sets or reads one key, and checkDirtyWords runs a
 * case-insensitive substring search over that result. The companion object builds one shared
 * instance, which get() returns.
 */
package com.base.utils

import android.content.SharedPreferences
import android.text.TextUtils
import com.base.prefers.PreferenceHelper
import com.base.prefers.set
import com.google.gson.Gson
import com.alvevel.MyApplication

class DirtyWords {
    /**
     * The companion builds the instance when the class is first initialized, so
     * MyApplication.get() must already return a context at that point.
     */
    private var pref: SharedPreferences = PreferenceHelper.newPrefs(MyApplication.get(), FILE_NAME)
    /**
     * With nothing stored, the default "" reaches Gson, which yields null, and the elvis falls
     * back to an empty HashSet. The raw Set class makes the cast to Set<String> unchecked. The
     * other three properties work the same way.
     */
    var listChatBanned: Set<String>
        get() = Gson().fromJson(pref.getString(LIST_CHAT_BANNED, ""), Set::class.java) as Set<String>? ?: HashSet()
        set(value) {
            pref.set(LIST_CHAT_BANNED, Gson().toJson(value))
        }
    var listProfileWordBanned: Set<String>
        get() = Gson().fromJson(pref.getString(LIST_PROFILE_BANNED, ""), Set::class.java) as Set<String>? ?: HashSet()
        set(value) {
            pref.set(LIST_PROFILE_BANNED, Gson().toJson(value))
        }
    var listTimelineBanned: Set<String>
        get() = Gson().fromJson(pref.getString(LIST_TIMELINE_BANNED, ""), Set::class.java) as Set<String>? ?: HashSet()
        set(value) {
            pref.set(LIST_TIMELINE_BANNED, Gson().toJson(value))
        }
    var listAppealCommentBanned: Set<String>
        get() = Gson().fromJson(pref.getString(LIST_APPEAL_COMMENT_BANNED, ""), Set::class.java) as Set<String>? ?: HashSet()
        set(value) {
            pref.set(LIST_APPEAL_COMMENT_BANNED, Gson().toJson(value))
        }

    companion object {
        val FILE_NAME = "DIRTYWORD"
        val LIST_CHAT_BANNED = "LIST_CHAT_BANNED"
        val LIST_PROFILE_BANNED = "LIST_PROFILE_BANNED"
        val LIST_TIMELINE_BANNED = "LIST_TIMELINE_BANNED"
        val LIST_APPEAL_COMMENT_BANNED = "LIST_APPEAL_COMMENT_BANNED"
        private var instance = DirtyWords()
            private set
        fun get(): DirtyWords {
            return instance
        }
    }

    fun clear() {
        // Each key is removed with its own edit().apply() rather than one batched edit.
        pref.all.iterator().forEach {
            pref.edit().remove(it.key).apply()
        }
    }

    // An empty key merges every banned list; otherwise only the list stored under the key is read
    fun getDirtyWords(key: String): Set<String> {
        var dirtyWord = HashSet<String>()
        if (TextUtils.isEmpty(key)) {
            dirtyWord.addAll(listChatBanned)
            dirtyWord.addAll(listProfileWordBanned)
            dirtyWord.addAll(listTimelineBanned)
            dirtyWord.addAll(listAppealCommentBanned)
        } else {
            // The key is used as the preference key itself, so passing LIST_CHAT_BANNED reads the
            // same data as listChatBanned.
            val json = pref.getString(key, "")
            dirtyWord.addAll(Gson().fromJson(json, Set::class.java) as Set<String>? ?: HashSet<String>())
        }
        return dirtyWord
    }

    fun checkDirtyWords(text: String, key: String): String? {
        val listDirtyWords = getDirtyWords(key)
        // No banned words means nothing can match, which is reported the same as a clean text.
        if (listDirtyWords.isNullOrEmpty()) {
            return null
        }
        // Example: for the text "Hello World" and the stored word "WORLD", "hello world" contains
        // "world", so "WORLD" is returned in its stored casing. The first hit in HashSet iteration
        // order wins.
        val lowerCase = text.toLowerCase()
        for (dirty in listDirtyWords) {
            val lowercaseDirtyWord = dirty.toLowerCase()
            if (lowerCase.contains(lowercaseDirtyWord)) {
                return dirty
            }
        }

        return null
    }
}
