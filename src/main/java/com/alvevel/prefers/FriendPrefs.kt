/*
 * Keeps friend user ids in the friends_prefers file. Each id is stored as a key whose value is the
 * id itself, so a friend check is a contains on that key.
 */
package com.alvevel.prefers

import android.content.SharedPreferences
import com.base.prefers.PreferenceHelper
import com.base.prefers.set
import com.alvevel.MyApplication

class FriendPrefs {
    companion object {
        private const val FILE_NAME = "friends_prefers"
        private const val TURN_OFF_VERSION = "turn_off_version"
        private val friendPrefs = FriendPrefs()
        fun get(): FriendPrefs {
            return friendPrefs
        }
    }

    private var prefs: SharedPreferences = PreferenceHelper.newPrefs(MyApplication.get(), FILE_NAME)

    fun saveFriend(userId: String) {
        prefs[userId] = userId
    }

    fun removeFriend(userId: String) {
        prefs.edit().remove(userId).apply()
    }

    /**
     * Only adds ids. Friends missing from the list stay stored, and a repeated id just rewrites
     * its entry.
     */
    fun saveListFriend(userIdList: ArrayList<String>) {
        for (userId in userIdList) {
            saveFriend(userId)
        }
    }

    fun hasContainFriend(userId: String): Boolean {
        return prefs.contains(userId)
    }

    fun clearAll() {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().clear().apply()
    }
}
