/*
 * Keeps favorite user ids in their own preferences file. Each id is stored as a key whose value is
 * the id itself, so a membership test is just a contains check on that key.
 */
package com.alvevel.prefers

import android.content.SharedPreferences
import com.base.prefers.PreferenceHelper
import com.base.prefers.set
import com.alvevel.MyApplication

class FavoritePrefs {
    companion object {
        private const val FILE_NAME = "alvevel.favorite.preference"
        private val favoritePrefs = FavoritePrefs()
        fun get(): FavoritePrefs {
            return favoritePrefs
        }
    }

    private var prefs: SharedPreferences =
        PreferenceHelper.newPrefs(MyApplication.get(), FILE_NAME)

    fun saveFavorite(userId: String) {
        prefs[userId] = userId
    }

    fun removeFavorite(userId: String) {
        prefs.edit().remove(userId).apply()
    }

    /**
     * Only adds ids. Favorites missing from the list are kept, and a repeated id just rewrites the
     * same entry.
     */
    fun saveListFavorite(userIdList: ArrayList<String>) {
        for (userId in userIdList) {
            saveFavorite(userId)
        }
    }

    fun hasContainFav(userId: String): Boolean {
        return prefs.contains(userId)
    }

    fun clearAll() {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().clear().apply()
    }
}
