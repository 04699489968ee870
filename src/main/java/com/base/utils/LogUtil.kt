package com.base.utils

import android.util.Log

/**
 * Debug log with the caller's own tag.
 */
object LogUtil {
    fun d(tag: String, message: String?) {
        Log.d(tag, message ?: "")
    }
}
