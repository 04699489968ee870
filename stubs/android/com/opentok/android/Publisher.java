/*
 * Stand-in for the OpenTok Android SDK (com.opentok.android), which no registry here serves.
 * Only the members the app calls, written from the app's calls. Sessions of one process meet in
 * memory: a session connects, reports its own published stream and the streams the other
 * sessions with the same session id publish, and every callback arrives on the main thread. No
 * media is sent anywhere.
 */
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {

    public enum CameraCaptureResolution {
        MEDIUM
    }

    public enum CameraCaptureFrameRate {
        FPS_30
    }

    private Publisher(Context context, boolean videoTrack, BaseVideoCapturer capturer) {
        super(context, videoTrack, capturer);
    }

    public static class Builder {
        private final Context context;
        private boolean videoTrack = true;
        private BaseVideoCapturer capturer;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder videoTrack(boolean videoTrack) {
            this.videoTrack = videoTrack;
            return this;
        }

        /**
         * The capturer picks its own size and rate; these only say what was asked for.
         */
        public Builder resolution(CameraCaptureResolution resolution) {
            return this;
        }

        public Builder frameRate(CameraCaptureFrameRate frameRate) {
            return this;
        }

        public Builder capturer(BaseVideoCapturer capturer) {
            this.capturer = capturer;
            return this;
        }

        public Publisher build() {
            return new Publisher(context, videoTrack, capturer);
        }
    }
}
