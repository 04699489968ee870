/*
 * Stand-in for the OpenTok Android SDK (com.opentok.android), which no registry here serves.
 * Only the members the app calls, written from the app's calls. Sessions of one process meet in
 * memory: a session connects, reports its own published stream and the streams the other
 * sessions with the same session id publish, and every callback arrives on the main thread. No
 * media is sent anywhere.
 */
package com.opentok.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

/**
 * Sends the local camera and microphone once a session publishes it.
 */
public class PublisherKit {

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    private final GLSurfaceView view;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();
    private final BaseVideoCapturer capturer;
    private final boolean videoTrack;
    private PublisherListener publisherListener;
    private boolean publishAudio = true;
    private boolean publishVideo = true;
    private Stream stream;

    /**
     * Makes a view, so it runs on the main thread.
     */
    PublisherKit(Context context, boolean videoTrack, BaseVideoCapturer capturer) {
        this.view = new GLSurfaceView(context);
        this.videoTrack = videoTrack;
        this.capturer = capturer;
    }

    public void setPublisherListener(PublisherListener publisherListener) {
        this.publisherListener = publisherListener;
    }

    PublisherListener getPublisherListener() {
        return publisherListener;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public View getView() {
        return view;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    /**
     * The published stream carries video only with a video track and video turned on.
     */
    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
        Stream published = stream;
        if (published != null) {
            published.setHasVideo(videoTrack && publishVideo);
        }
    }

    public boolean getPublishVideo() {
        return publishVideo;
    }

    public void cycleCamera() {
        if (capturer != null) {
            capturer.cycleCamera();
        }
    }

    public BaseVideoCapturer getCapturer() {
        return capturer;
    }

    Stream getStream() {
        return stream;
    }

    Stream startPublishing(Session session) {
        stream = new Stream(session, videoTrack && publishVideo);
        if (capturer != null) {
            capturer.startCapture();
        }
        return stream;
    }

    Stream stopPublishing() {
        Stream published = stream;
        stream = null;
        return published;
    }
}
