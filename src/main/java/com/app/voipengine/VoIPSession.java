/*
 * Holds the state of one voice or video call and drives the OpenTok SDK objects behind it. Callers
 * fill in identity, token and session id through the constructors or setters. connectSession
 * builds and connects the Session on the main thread; createPublisher then builds the camera
 * Publisher, publishStream sends it into that Session, and subscribeStream attaches a remote
 * Stream. The call-timing fields and flags are plain state that callers read and write.
 * disconnectSession, pause and resume act on the Session when one exists and fall back to the
 * Publisher's capturer otherwise.
 */
package com.app.voipengine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

import com.opentok.android.AudioDeviceManager;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class VoIPSession {

    private String owner;
    private String caller;
    private String callee;
    private CallType callType;
    private String tokenId;
    private String sessionId;
    private String callerName;
    private String calleeName;
    private TimeOutSettings timeOutSettings;
    private CallState callState;

    private GLSurfaceView localView;
    private GLSurfaceView remoteView;
    private Session session;
    private Publisher publisher;
    private Subscriber subscriber;
    private long timeStartCall;
    private final AudioOutputManager audioOutputManager;
    private CustomVideoCapturer customVideoCapturer;

    private boolean publishVideo = true;
    private boolean publishAudio = true;

    private boolean hasRemoteVideo;
    private boolean isEnded;
    private boolean isSpeakerOn;

    /**
     * Each signalling timestamp starts at Long.MAX_VALUE and keeps that value until its setter is
     * called.
     */
    private long lastPongTime = Long.MAX_VALUE;
    private long sendMakeCallTime = Long.MAX_VALUE;
    private long receiveConnectTime = Long.MAX_VALUE;
    private long receiveRingingTime = Long.MAX_VALUE;
    private long sendNotifyReceivedTime = Long.MAX_VALUE;
    private long sendPickUpTime = Long.MAX_VALUE;

    /**
     * Unlike the third constructor, this one and the next take tokenId and sessionId, which
     * connectSession needs.
     */
    public VoIPSession(final CallType callType, final String tokenId, final String sessionId,
            final AudioOutputManager audioOutputManager) {
        this.callType = callType;
        this.tokenId = tokenId;
        this.sessionId = sessionId;
        this.audioOutputManager = audioOutputManager;
    }

    public VoIPSession(final String caller, final String callee, final CallType callType,
            final String tokenId, final String sessionId, final AudioOutputManager audioOutputManager) {
        this.caller = caller;
        this.callee = callee;
        this.callType = callType;
        this.tokenId = tokenId;
        this.sessionId = sessionId;
        this.audioOutputManager = audioOutputManager;
    }

    /**
     * Leaves tokenId and sessionId null, so setTokenId and setSessionId must be called before
     * connectSession.
     */
    public VoIPSession(final String caller, final String callee, final String callerName,
            final String calleeName, final CallType callType, final AudioOutputManager audioOutputManager) {
        this.caller = caller;
        this.callee = callee;
        this.callType = callType;
        this.callerName = callerName;
        this.calleeName = calleeName;
        this.audioOutputManager = audioOutputManager;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(final String owner) {
        this.owner = owner;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(final String caller) {
        this.caller = caller;
    }

    public String getCallee() {
        return callee;
    }

    public void setCallee(final String callee) {
        this.callee = callee;
    }

    public CallType getCallType() {
        return callType;
    }

    public void setCallType(final CallType callType) {
        this.callType = callType;
    }

    public CallState getCallState() {
        return callState;
    }

    public void setCallState(final CallState callState) {
        this.callState = callState;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(final String tokenId) {
        this.tokenId = tokenId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(final String callerName) {
        this.callerName = callerName;
    }

    public String getCalleeName() {
        return calleeName;
    }

    public void setCalleeName(final String calleeName) {
        this.calleeName = calleeName;
    }

    public TimeOutSettings getTimeOutSettings() {
        // When nothing was set, each call returns a new default instance that is not stored, so
        // changes to it are lost.
        return timeOutSettings != null ? timeOutSettings : new TimeOutSettings(); // default
    }

    public void setTimeOutSettings(final TimeOutSettings timeOutSettings) {
        this.timeOutSettings = timeOutSettings;
    }

    /**
     * The stored GLSurfaceView is returned as its SurfaceView supertype.
     */
    public SurfaceView getLocalView() {
        return localView;
    }

    public SurfaceView getRemoteView() {
        return remoteView;
    }

    public void setLocalView(final GLSurfaceView view) {
        this.localView = view;
    }

    public void setRemoteView(final GLSurfaceView view) {
        this.remoteView = view;
    }

    public long getLastPongTime() {
        return lastPongTime;
    }

    public void setLastPongTime(final long lastPongTime) {
        this.lastPongTime = lastPongTime;
    }

    public long getSendMakeCallTime() {
        return sendMakeCallTime;
    }

    public void setSendMakeCallTime(final long sendMakeCallTime) {
        this.sendMakeCallTime = sendMakeCallTime;
    }

    public long getReceiveRingingTime() {
        return receiveRingingTime;
    }

    public void setReceiveRingingTime(final long receiveRingingTime) {
        this.receiveRingingTime = receiveRingingTime;
    }

    public long getReceiveConnectTime() {
        return receiveConnectTime;
    }

    public void setReceiveConnectTime(final long receiveConnectTime) {
        this.receiveConnectTime = receiveConnectTime;
    }

    public long getSendNotifyReceivedTime() {
        return sendNotifyReceivedTime;
    }

    public void setSendNotifyReceivedTime(final long sendNotifyReceivedTime) {
        this.sendNotifyReceivedTime = sendNotifyReceivedTime;
    }

    public long getSendPickUpTime() {
        return sendPickUpTime;
    }

    public void setSendPickUpTime(final long sendPickUpTime) {
        this.sendPickUpTime = sendPickUpTime;
    }

    public boolean isEnded() {
        return isEnded;
    }

    public void setEnded(final boolean ended) {
        isEnded = ended;
    }

    // for previewing
    public GLSurfaceView getPreviewView() {
        return localView;
    }

    /**
     * Returns a boxed Boolean made from the primitive field.
     */
    public Boolean isHasRemoteVideo() {
        return hasRemoteVideo;
    }

    public void setHasRemoteVideo(final boolean hasRemote) {
        this.hasRemoteVideo = hasRemote;
    }

    public long getTimeStartCall() {
        return timeStartCall;
    }

    public void setTimeStartCall(final long timeStartCall) {
        this.timeStartCall = timeStartCall;
    }

    public boolean isPublishVideo() {
        return publishVideo;
    }

    public void setPublishVideo(final boolean publishVideo) {
        this.publishVideo = publishVideo;
    }

    public boolean isPublishAudio() {
        return publishAudio;
    }

    public void setPublishAudio(final boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public void setSpeakerOn(final boolean on) {
        isSpeakerOn = on;
    }

    // session.events
    public void connectSession(final Context context, final Session.SessionListener sessionListener, final String apiKey) {
        // The work is posted to the Android main thread and runs later, so session stays null
        // until the task runs. publishStream and subscribeStream must wait until then.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            // The audio device is process-wide in AudioDeviceManager, so a CustomAudioDevice is
            // installed only once; later sessions reuse whichever device was installed first.
            if (AudioDeviceManager.getAudioDevice() == null) {
                AudioDeviceManager.setAudioDevice(new CustomAudioDevice(context, audioOutputManager));
            }

            // Session events reach sessionListener, which is attached before connect so that no
            // early callback is missed.
            session = new Session.Builder(context, apiKey, sessionId).build();
            session.setSessionListener(sessionListener);

            // connect
            session.connect(tokenId);
        });
    }

    // publisher.events
    public GLSurfaceView createPublisher(final Context context,
                                         final PublisherKit.PublisherListener publisherListener) {
        // 创建CustomVideoCapturer
        customVideoCapturer = new CustomVideoCapturer(
                context,
                Publisher.CameraCaptureResolution.MEDIUM,
                Publisher.CameraCaptureFrameRate.FPS_30
        );

        // Create Publisher
        publisher = new Publisher.Builder(context)
                .videoTrack(callType == CallType.VIDEO)
                .resolution(Publisher.CameraCaptureResolution.MEDIUM)
                .frameRate(Publisher.CameraCaptureFrameRate.FPS_30)
                .capturer(customVideoCapturer)
                .build();
        // set listener
        publisher.setPublisherListener(publisherListener);

        // The renderer is set to fill the view, so video whose aspect ratio differs is cropped
        // rather than letterboxed.
        publisher.getRenderer().setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
        return (GLSurfaceView) publisher.getView();
    }

    /**
     * Needs both createPublisher and the task posted by connectSession to have run; otherwise the
     * publisher or session field is still null.
     */
    public void publishStream() {
        session.publish(publisher);
    }


    public void enableFilter(boolean enableFilter) {

    }

    public void setBeautyLevel(float lightLevel) {

    }

    public void setToneLevel(float toneLevel) {

    }

    public Publisher getPublisher() {
        return this.publisher;
    }

    // session
    public void disconnectSession() {
        // The capturer is stopped and destroyed before the session disconnects. The publisher and
        // session fields keep their references afterwards.
        if (this.publisher != null) {
            this.publisher.getCapturer().stopCapture();
            this.publisher.getCapturer().destroy();
        }

        if (this.session != null) {
            this.session.disconnect();
        }
    }

    public void pause() {
        try {
            // A session takes precedence; the capturer is paused directly only when there is no
            // session yet, such as during a local preview. Any exception is printed and dropped.
            if (this.session != null) {
                this.session.onPause();
            } else if (null != this.publisher) {
                this.publisher.getCapturer().onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        // Mirrors pause, but without the try/catch, so exceptions thrown here reach the caller.
        if (this.session != null) {
            this.session.onResume();
        } else if (null != this.publisher) {
            this.publisher.getCapturer().onResume();
        }
    }

    // publisher
    public boolean isLocalVideoEnable() {
        // Before a publisher exists, this reports the publishVideo flag; afterwards it reports the
        // publisher's live state.
        return null == publisher ? publishVideo : publisher.getPublishVideo();
    }

    public boolean isLocalAudioEnable() {

        // Before a publisher exists, this returns true regardless of the publishAudio field.
        return null == publisher ? true : publisher.getPublishAudio();
    }

    public boolean isSpeakerOn() {
        return isSpeakerOn;
    }

    // subscriber
    public GLSurfaceView subscribeStream(final Context context,
                                         final Stream stream,
                                         final SubscriberKit.SubscriberListener subscriberListener,
                                         final SubscriberKit.VideoListener videoListener) {
        // Each call replaces the subscriber field, so only the most recent remote stream stays
        // referenced here.
        subscriber = new Subscriber.Builder(context, stream).build();
        subscriber.getRenderer().setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
        // Both listeners are attached before session.subscribe so that no early callback is
        // missed.
        subscriber.setSubscriberListener(subscriberListener);
        subscriber.setVideoListener(videoListener);

        // 订阅流
        session.subscribe(subscriber);

        return (GLSurfaceView) subscriber.getView();
    }

    // other functions
    public boolean hasConnect() {
        // A non-null connection from the session is taken to mean the connect attempt succeeded.
        if (null == this.session) return false;

        return null != this.session.getConnection();
    }

    public void setRemoteSize(int width, int height) {
        // Has an effect only after createPublisher has created the capturer; before that, the size
        // is ignored.
        if (customVideoCapturer != null) {
            customVideoCapturer.setRemoteSize(width, height);
        }
    }

}
