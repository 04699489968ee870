/*
 * Stand-in for the OpenTok Android SDK (com.opentok.android), which no registry here serves.
 * Only the members the app calls, written from the app's calls. Sessions of one process meet in
 * memory: a session connects, reports its own published stream and the streams the other
 * sessions with the same session id publish, and every callback arrives on the main thread. No
 * media is sent anywhere.
 */
package com.opentok.android;

/**
 * The camera source of a publisher. Publishing starts the capture.
 */
public abstract class BaseVideoCapturer {

    public abstract int startCapture();

    public abstract int stopCapture();

    public abstract void destroy();

    public abstract void onPause();

    public abstract void onResume();

    /**
     * Switches to the next camera; a capturer with one camera keeps it.
     */
    public void cycleCamera() {
    }
}
