package com.app.voipengine;

/**
 * Told of every call state change. For STREAM_END, code and reason say why the call ended;
 * otherwise code is -1 and reason null.
 */
public interface VoIPStateChangeListener {
    void onStateChange(CallState callState, int code, String reason);
}
