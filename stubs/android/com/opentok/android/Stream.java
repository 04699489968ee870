/*
 * Stand-in for the OpenTok Android SDK (com.opentok.android), which no registry here serves.
 * Only the members the app calls, written from the app's calls. Sessions of one process meet in
 * memory: a session connects, reports its own published stream and the streams the other
 * sessions with the same session id publish, and every callback arrives on the main thread. No
 * media is sent anywhere.
 */
package com.opentok.android;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A published stream. When its publisher turns video off or on, its subscribers are told.
 */
public class Stream {
    private final String streamId = UUID.randomUUID().toString();
    private final Session session;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SubscriberKit> subscribers = new CopyOnWriteArrayList<>();
    private volatile boolean hasVideo;

    Stream(Session session, boolean hasVideo) {
        this.session = session;
        this.hasVideo = hasVideo;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    Session getSession() {
        return session;
    }

    List<SubscriberKit> getSubscribers() {
        return subscribers;
    }

    void setHasVideo(final boolean hasVideo) {
        if (this.hasVideo == hasVideo) return;
        this.hasVideo = hasVideo;
        handler.post(() -> {
            for (SubscriberKit subscriber : subscribers) {
                SubscriberKit.VideoListener listener = subscriber.getVideoListener();
                if (listener == null) continue;
                if (hasVideo) {
                    listener.onVideoEnabled(subscriber, "publishVideo");
                } else {
                    listener.onVideoDisabled(subscriber, "publishVideo");
                }
            }
        });
    }

    @Override
    public String toString() {
        return "Stream{" + streamId + "}";
    }
}
