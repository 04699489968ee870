package com.app.voipengine;

/**
 * Carries the engine's outgoing signals to the server.
 */
public interface VoIPSignalListener {
    void onSendSignal(String message);
}
