package com.base.prefers

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParseException

object PreferenceHelper {

    fun newPrefs(context: Context, fileName: String): SharedPreferences {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }
}

/**
 * Strings, numbers, booleans and string sets are stored as they are; any other value (Double,
 * Template, MeetPeopleSetting ...) as its Gson JSON. Null removes the key.
 */
operator fun SharedPreferences.set(key: String, value: Any?) {
    val editor = edit()
    @Suppress("UNCHECKED_CAST")
    when (value) {
        null -> editor.remove(key)
        is String -> editor.putString(key, value)
        is Int -> editor.putInt(key, value)
        is Boolean -> editor.putBoolean(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        is Set<*> -> editor.putStringSet(key, value as Set<String>)
        else -> editor.putString(key, Gson().toJson(value))
    }
    editor.apply()
}

inline operator fun <reified T> SharedPreferences.get(key: String): T? = get(key, null as T?)

/**
 * Returns the stored value as T, or defaultValue when the key is absent. A value stored as JSON
 * is read back into T; a value of another type (e.g. "" where a number is asked) reads as null.
 */
inline operator fun <reified T> SharedPreferences.get(key: String, defaultValue: T?): T? {
    val stored = all[key] ?: return defaultValue
    if (stored is T) return stored
    if (stored is String) {
        return try {
            Gson().fromJson(stored, T::class.java)
        } catch (e: JsonParseException) {
            null
        }
    }
    return null
}
