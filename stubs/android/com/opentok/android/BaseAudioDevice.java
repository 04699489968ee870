/*
 * Stand-in for the OpenTok Android SDK (com.opentok.android), which no registry here serves.
 * Only the members the app calls, written from the app's calls. Sessions of one process meet in
 * memory: a session connects, reports its own published stream and the streams the other
 * sessions with the same session id publish, and every callback arrives on the main thread. No
 * media is sent anywhere.
 */
package com.opentok.android;

/**
 * The process's call audio. Sessions start rendering when the first of them connects and stop it
 * when the last disconnects, and pass on pause and resume.
 */
public abstract class BaseAudioDevice {

    public enum OutputMode {
        SpeakerPhone,
        Handset
    }

    public enum BluetoothState {
        Connected,
        Disconnected
    }

    private OutputMode outputMode = OutputMode.Handset;

    public boolean setOutputMode(OutputMode outputMode) {
        this.outputMode = outputMode;
        return true;
    }

    public OutputMode getOutputMode() {
        return outputMode;
    }

    public abstract boolean startRendering();

    public abstract boolean stopRendering();

    public abstract void onPause();

    public abstract void onResume();
}
