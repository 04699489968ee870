/*
 * Stand-in for the OpenTok Android SDK (com.opentok.android), which no registry here serves.
 * Only the members the app calls, written from the app's calls. Sessions of one process meet in
 * memory: a session connects, reports its own published stream and the streams the other
 * sessions with the same session id publish, and every callback arrives on the main thread. No
 * media is sent anywhere.
 */
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One side of a call. connect joins the sessions of this process that have the same session id;
 * each side's published stream is reported to the others, and leaving drops it there.
 */
public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public static class Builder {
        private final Context context;
        private final String sessionId;

        /**
         * The key is not checked.
         */
        public Builder(Context context, String apiKey, String sessionId) {
            this.context = context;
            this.sessionId = sessionId;
        }

        /**
         * The context is dropped here and the session never uses it, whereas the OpenTok session
         * is built with it.
         */
        public Session build() {
            return new Session(sessionId);
        }
    }

    /** Connected sessions of this process by session id. Guarded by itself. */
    private static final Map<String, List<Session>> CONNECTED = new HashMap<>();
    private static int connectedCount;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String sessionId;
    private SessionListener sessionListener;
    private volatile Connection connection;
    private PublisherKit publisher;
    private final List<SubscriberKit> subscribers = new ArrayList<>();

    private Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener sessionListener) {
        this.sessionListener = sessionListener;
    }

    /**
     * Null until connected and again after disconnect.
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * A missing session id or token is reported through onError.
     */
    public void connect(final String token) {
        handler.post(() -> {
            if (connection != null) return;
            if (sessionId == null || sessionId.isEmpty() || token == null || token.isEmpty()) {
                if (sessionListener != null) {
                    sessionListener.onError(this, new OpentokError("No session id or token"));
                }
                return;
            }
            List<Stream> published = new ArrayList<>();
            boolean first;
            synchronized (CONNECTED) {
                List<Session> sessions = CONNECTED.get(sessionId);
                if (sessions == null) {
                    sessions = new ArrayList<>();
                    CONNECTED.put(sessionId, sessions);
                }
                for (Session other : sessions) {
                    if (other.publisher != null && other.publisher.getStream() != null) {
                        published.add(other.publisher.getStream());
                    }
                }
                sessions.add(this);
                connection = new Connection();
                first = connectedCount++ == 0;
            }
            BaseAudioDevice audioDevice = AudioDeviceManager.getAudioDevice();
            if (first && audioDevice != null) {
                audioDevice.startRendering();
            }
            if (sessionListener != null) {
                sessionListener.onConnected(this);
                for (Stream stream : published) {
                    sessionListener.onStreamReceived(this, stream);
                }
            }
        });
    }

    public void publish(final PublisherKit publisher) {
        handler.post(() -> {
            PublisherKit.PublisherListener publisherListener = publisher.getPublisherListener();
            if (connection == null) {
                if (publisherListener != null) {
                    publisherListener.onError(publisher, new OpentokError("Session not connected"));
                }
                return;
            }
            this.publisher = publisher;
            Stream stream = publisher.startPublishing(this);
            if (publisherListener != null) {
                publisherListener.onStreamCreated(publisher, stream);
            }
            for (Session other : others()) {
                if (other.sessionListener != null) {
                    other.sessionListener.onStreamReceived(other, stream);
                }
            }
        });
    }

    /**
     * The subscriber is told it is connected and, when the stream carries video, that video
     * arrives.
     */
    public void subscribe(final SubscriberKit subscriber) {
        handler.post(() -> {
            Stream stream = subscriber.getStream();
            if (connection == null || stream.getSession().connection == null) {
                if (subscriber.getSubscriberListener() != null) {
                    subscriber.getSubscriberListener().onError(subscriber, new OpentokError("Stream not available"));
                }
                return;
            }
            subscribers.add(subscriber);
            stream.getSubscribers().add(subscriber);
            if (subscriber.getSubscriberListener() != null) {
                subscriber.getSubscriberListener().onConnected(subscriber);
            }
            if (stream.hasVideo() && subscriber.getVideoListener() != null) {
                // This fires once at subscribe time because no frames ever arrive here, whereas
                // OpenTok calls onVideoDataReceived when video data first reaches the subscriber.
                subscriber.getVideoListener().onVideoDataReceived(subscriber);
            }
        });
    }

    public void disconnect() {
        handler.post(() -> {
            if (connection == null) return;
            List<Session> others = others();
            boolean last;
            synchronized (CONNECTED) {
                List<Session> sessions = CONNECTED.get(sessionId);
                if (sessions != null) {
                    sessions.remove(this);
                    if (sessions.isEmpty()) CONNECTED.remove(sessionId);
                }
                last = --connectedCount == 0;
            }
            if (publisher != null) {
                Stream stream = publisher.stopPublishing();
                if (stream != null) {
                    if (publisher.getPublisherListener() != null) {
                        publisher.getPublisherListener().onStreamDestroyed(publisher, stream);
                    }
                    for (Session other : others) {
                        other.dropStream(stream);
                    }
                }
            }
            for (SubscriberKit subscriber : subscribers) {
                subscriber.getStream().getSubscribers().remove(subscriber);
                if (subscriber.getSubscriberListener() != null) {
                    subscriber.getSubscriberListener().onDisconnected(subscriber);
                }
            }
            subscribers.clear();
            connection = null;
            BaseAudioDevice audioDevice = AudioDeviceManager.getAudioDevice();
            if (last && audioDevice != null) {
                audioDevice.stopRendering();
            }
            if (sessionListener != null) {
                sessionListener.onDisconnected(this);
            }
        });
    }

    /**
     * Pauses the local camera and the call audio until onResume.
     */
    public void onPause() {
        if (publisher != null && publisher.getCapturer() != null) {
            publisher.getCapturer().onPause();
        }
        BaseAudioDevice audioDevice = AudioDeviceManager.getAudioDevice();
        if (audioDevice != null) {
            audioDevice.onPause();
        }
    }

    public void onResume() {
        if (publisher != null && publisher.getCapturer() != null) {
            publisher.getCapturer().onResume();
        }
        BaseAudioDevice audioDevice = AudioDeviceManager.getAudioDevice();
        if (audioDevice != null) {
            audioDevice.onResume();
        }
    }

    private List<Session> others() {
        synchronized (CONNECTED) {
            List<Session> sessions = CONNECTED.get(sessionId);
            List<Session> others = new ArrayList<>();
            if (sessions != null) {
                for (Session session : sessions) {
                    if (session != this) others.add(session);
                }
            }
            return others;
        }
    }

    /**
     * The stream's publisher left: its subscribers here are disconnected and the stream dropped.
     */
    private void dropStream(Stream stream) {
        for (SubscriberKit subscriber : new ArrayList<>(subscribers)) {
            if (subscriber.getStream() == stream) {
                subscribers.remove(subscriber);
                if (subscriber.getSubscriberListener() != null) {
                    subscriber.getSubscriberListener().onDisconnected(subscriber);
                }
            }
        }
        if (sessionListener != null) {
            sessionListener.onStreamDropped(this, stream);
        }
    }
}
