/*
 * Stand-in for the OpenTok Android SDK (com.opentok.android), which no registry here serves.
 * Only the members the app calls, written from the app's calls. Sessions of one process meet in
 * memory: a session connects, reports its own published stream and the streams the other
 * sessions with the same session id publish, and every callback arrives on the main thread. No
 * media is sent anywhere.
 */
package com.opentok.android;

import android.content.Context;

public class Subscriber extends SubscriberKit {

    private Subscriber(Context context, Stream stream) {
        super(context, stream);
    }

    public static class Builder {
        private final Context context;
        private final Stream stream;

        public Builder(Context context, Stream stream) {
            this.context = context;
            this.stream = stream;
        }

        public Subscriber build() {
            return new Subscriber(context, stream);
        }
    }
}
