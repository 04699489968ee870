/*
 * Stand-in for the OpenTok Android SDK (com.opentok.android), which no registry here serves.
 * Only the members the app calls, written from the app's calls. Sessions of one process meet in
 * memory: a session connects, reports its own published stream and the streams the other
 * sessions with the same session id publish, and every callback arrives on the main thread. No
 * media is sent anywhere.
 */
package com.opentok.android;

/**
 * Holds the one audio device of the process; sessions drive it.
 */
public class AudioDeviceManager {
    private static volatile BaseAudioDevice audioDevice;

    /**
     * Null until the app sets one.
     */
    public static BaseAudioDevice getAudioDevice() {
        return audioDevice;
    }

    public static void setAudioDevice(BaseAudioDevice device) {
        audioDevice = device;
    }
}
