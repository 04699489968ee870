/*
 * Keeps the blocked user ids in their own preferences file, reached through one shared BlockPref
 * instance. All ids live in a single string. insertBlockedUser appends to it and removeBlockedUser
 * rebuilds it. Both write back through the blockUsers property.
 */
package com.alvevel.prefers

import android.content.SharedPreferences
import android.text.TextUtils
import com.base.prefers.PreferenceHelper
import com.base.prefers.get
import com.base.prefers.set
import com.alvevel.MyApplication

class BlockPref {
    companion object {
        private val blockPref = BlockPref()
        fun get(): BlockPref {
            return blockPref
        }
    }

    private val FILE_NAME = "block.preference"

    private var prefs: SharedPreferences = PreferenceHelper.newPrefs(MyApplication.get(), FILE_NAME)

    private val KEY_BLOCKED_USERS_LIST = "blocked_users_list"

    // Comma-separated list of quoted user ids
    var blockUsers: String?
        get() = prefs[KEY_BLOCKED_USERS_LIST]
        set(value) {
            // A null value is stored as an empty string.
            prefs[KEY_BLOCKED_USERS_LIST] = value ?: ""
        }

    /**
     * Returns true only when the id is added. An id already present, compared after stripping
     * quotes, leaves the list unchanged. Example: inserting b into "a" gives "a","b".
     */
    fun insertBlockedUser(userId: String): Boolean {
        var success = false
        val usersBlockString = blockUsers ?: ""
        if (TextUtils.isEmpty(usersBlockString)) {
            blockUsers = "\"$userId\""
            success = true
        } else {
            if (usersBlockString.split(",").none { it.trim('"') == userId }) {
                blockUsers = "$usersBlockString,\"$userId\""
                success = true
            }
        }
        return success
    }

    fun removeBlockedUser(userId: String) {
        val usersBlockString = blockUsers ?: ""
        val newUserBlockBuilder = StringBuilder()
        // contains is only a substring pre-check, and the exact match comes after stripping
        // quotes. So removing 1 from a list holding only "12" passes the check but writes the list
        // back unchanged.
        if (usersBlockString.isNotEmpty() && usersBlockString.contains(userId)) {
            val blockUserAfterSplit = usersBlockString.split(",".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            for (blockUser in blockUserAfterSplit) {
                if (blockUser.trim('"') != userId) {
                    newUserBlockBuilder.append(blockUser).append(",")
                }
            }
            // Cuts the comma that follows the last kept entry. When every entry was removed, the
            // list becomes an empty string.
            var newUserBlock = newUserBlockBuilder.toString()
            if (newUserBlock.isNotEmpty()) {
                newUserBlock = newUserBlock.substring(0, newUserBlock.length - 1)
            }
            blockUsers = newUserBlock
        }
    }

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    fun clear(): Boolean {
       return prefs.edit().clear().commit()
    }
}
