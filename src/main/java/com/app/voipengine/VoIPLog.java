/*
 * Sends debug and error messages to the Android log under the single tag VoIPEngine, so filtering
 * by that tag shows all engine output.
 */
package com.app.voipengine;

import android.util.Log;

/**
 * The engine's log, under one tag.
 */
public class VoIPLog {
    private static final String TAG = "VoIPEngine";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
