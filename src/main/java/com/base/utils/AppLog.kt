package com.base.utils

import android.util.Log

/**
 * The app's log, under one tag.
 */
object AppLog {
    private const val TAG = "Alvevel"

    fun d(message: String?) {
        Log.d(TAG, message ?: "")
    }

    fun i(message: String?) {
        Log.i(TAG, message ?: "")
    }

    fun w(message: String?) {
        Log.w(TAG, message ?: "")
    }

    fun e(message: String?) {
        Log.e(TAG, message ?: "")
    }

    fun e(throwable: Throwable?) {
        Log.e(TAG, throwable?.message ?: "", throwable)
    }
}
