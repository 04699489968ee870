package com.app.voipengine;

/**
 * The name travels in the call type field of the signals.
 */
public enum CallType {
    VOICE,
    VIDEO
}
