/*
 * Runs one call at a time between two users. It holds a single VoIPSession, exchanges call signals
 * through SignalManager, and connects, publishes and subscribes media with the OpenTok SDK. An
 * outgoing call starts in requestCall and an incoming one in the receiver's notify handler. Both
 * arm a one-second timeout checker and wait for both the session-connected event and the remote
 * StreamReady signal before marking the call ready and publishing the local stream. Every state
 * change passes through notifyCallStateChange, which records the state, drives ringtone and
 * vibration, and informs listeners. executeEndCall stops the timers, the ping loop and pending
 * main-thread work; init creates the static instance.
 */
package com.app.voipengine;

import android.content.Context;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceView;

import com.opentok.android.AudioDeviceManager;
import com.opentok.android.BaseAudioDevice;
import com.opentok.android.OpentokError;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.SubscriberKit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class VoIPEngine {

    private Context context;
    private VoIPSession voIPSession;
    private SignalManager signalManager;
    // signals arrive on the chat connection's thread while screens add and remove themselves on the main one
    private CopyOnWriteArrayList<VoIPStateChangeListener> voIPStateChangeListeners;
    private CallSoundManager callSoundManager;
    private CallVibrationManager callVibrationManager;
    /**
     * Five-second ping loop, started once the local stream is created and disposed by
     * executeEndCall.
     */
    private Disposable pingDisposable;
    /**
     * While null, local and remote views and the remote video status are stored on the session,
     * and setVoIPViewSource replays them later.
     */
    private VoIPViewSource voIPViewSource;
    /**
     * Once-per-second loop that ends the call when the current signalling phase outlasts its
     * timeout.
     */
    private Disposable signalTimeOutDisposable;
    private String apiKey;
    /**
     * Pending main-thread task that subscribes the remote stream; disposing it keeps the task from
     * running once the call has ended.
     */
    private Disposable setupRemoteVideoDisposable;
    /**
     * Pending main-thread task that creates and publishes the local publisher.
     */
    private Disposable setupLocalVideoDisposable;
    /**
     * Gets true when the remote StreamReady signal arrives; recreated for each call before any
     * event can reach it.
     */
    private BehaviorSubject publishSubjectStreamReady;
    /**
     * Gets true from the SDK's session onConnected callback; recreated for each call like the
     * stream-ready subject.
     */
    private BehaviorSubject publishSubjectSessionConnected;
    /**
     * Subscription joining the two subjects above; it disposes itself after the first pair.
     */
    private Disposable streamReadyAndSessionConnectedDispose;
    /**
     * Shared by every VoIPSession this engine creates and by the wrapped sound manager.
     */
    private final AudioOutputManager audioOutputManager;

    /**
     * Ignores zero or negative sizes and does nothing when there is no call.
     */
    public void setRemoteSize(int width, int height) {
        if (voIPSession != null && width > 0 && height > 0) {
            voIPSession.setRemoteSize(width, height);
        }
    }

    /**
     * Only the first call builds the engine; later calls, even with another apiKey, are ignored
     * until destroy() clears the instance.
     */
    public static void init(Context context, String apiKey) {
        if (instance == null) {
            instance = new VoIPEngine(context, apiKey);
        }
    }

    /**
     * The sound manager is wrapped in FlexOutputCallSoundManager together with the shared
     * audioOutputManager; the vibration manager is stored as given.
     */
    public void setRingingManager(CallSoundManager callSoundManager, CallVibrationManager callVibrationManager) {
        this.callSoundManager = new FlexOutputCallSoundManager(callSoundManager, audioOutputManager);
        this.callVibrationManager = callVibrationManager;
    }

    public void vibrate() {
        if (callVibrationManager != null) {
            callVibrationManager.vibrate();
        }

    }

    public void stopVibrate() {
        if (callVibrationManager != null) {
            callVibrationManager.stop();
        }
    }

    private static VoIPEngine instance;

    /**
     * Returns null before init and after destroy().
     */
    public static synchronized VoIPEngine getInstance() {
        return instance;
    }

    /**
     * Any exception during setup is rethrown as a RuntimeException whose message holds the full
     * stack trace text.
     */
    private VoIPEngine(Context context, String apiKey) {
        try {
            signalManager = new SignalManager();
            voIPStateChangeListeners = new CopyOnWriteArrayList<>();
            this.context = context;
            this.apiKey = apiKey;
            this.audioOutputManager = new AudioOutputManager(context);
        } catch (Exception e) {
            throw new RuntimeException("Init VoIPEngine error: " + Log.getStackTraceString(e));
        }

    }

    /**
     * Starts an outgoing call. OUTGOING_INIT is reported before the make-call signal goes out, so
     * the outgoing tone starts at once. The send time is stored for the make-call timeout. The
     * subjects are created before the timeout checker, whose first tick runs right away.
     * Connecting waits for the server's connect signal.
     */
    public void requestCall(String callerId, String calleeId, String callerName, String calleeName, boolean isVideo) {
        createVoIPSession(callerId, calleeId, callerName, calleeName, isVideo ? CallType.VIDEO : CallType.VOICE);
        //user always request make call
        voIPSession.setOwner(callerId);
        notifyCallStateChange(CallState.OUTGOING_INIT);
        signalManager.sendMakeCallMessage(voIPSession);
        voIPSession.setSendMakeCallTime(System.currentTimeMillis());
        registerStreamReadyAndSessionConnectedListener();
        startCheckSignalTimeOut();
    }

    /**
     * Returns false when there is no call or it has already reached STREAM_END. The pickup time
     * feeds the pickup timeout. executeRinging has no branch for INCOMING_PICKUP, so ringtone and
     * vibration go on until STREAM_READY or STREAM_END.
     */
    public boolean answerCall() {
        VoIPLog.d("User Answer Call");
        if (voIPSession != null) {
            if (voIPSession.getCallState() == CallState.STREAM_END) return false;
            notifyCallStateChange(CallState.INCOMING_PICKUP);
            signalManager.sendPickupMessage(voIPSession);
            voIPSession.setSendPickUpTime(System.currentTimeMillis());
            return true;
        } else {
            VoIPLog.e("Call ended or not existed");
        }
        return false;

    }

    /**
     * setEnded(true) comes first, so a later executeEndCall from a timeout or an end signal takes
     * its no-op branch for this session. Listeners get code 3.
     */
    public void cancelCall() {
        VoIPLog.d("User Cancel Call");
        if (voIPSession != null && !voIPSession.isEnded()) {
            voIPSession.setEnded(true);
            signalManager.sendCancelCallMessage(voIPSession);
            voIPSession.disconnectSession();
            notifyCallStateChange(CallState.STREAM_END, 3, "CALLER_CANCEL");
        } else {
            VoIPLog.e("Call ended or not existed");
        }

    }

    /**
     * Same steps as cancelCall, seen from the callee's side, reported with code 4.
     */
    public void declineCall() {
        VoIPLog.d("User Decline Call");
        if (voIPSession != null && !voIPSession.isEnded()) {
            voIPSession.setEnded(true);
            signalManager.sendDeclineCallMessage(voIPSession);
            voIPSession.disconnectSession();
            notifyCallStateChange(CallState.STREAM_END, 4, "CALLEE_DECLINE");
        } else {
            VoIPLog.e("Call ended or not existed");
        }

    }

    /**
     * Ends the current call, sends the end signal and reports code 0 with no reason.
     */
    public void endCall() {
        VoIPLog.d("User End Call");
        executeEndCall(true, 0, null);
    }

    /**
     * Ends the call only when the given id matches the current session's id; a null id or no call
     * does nothing.
     */
    public void endCall(String sessionId) {
        if (sessionId != null && voIPSession != null) {
            VoIPLog.d("User End Call");
            if (sessionId.equals(voIPSession.getSessionId())) {
                executeEndCall(true, 0, null);
            }
        }

    }

    public String getSessionId() {
        if (voIPSession != null) {
            return voIPSession.getSessionId();
        }
        return null;
    }

    public boolean isCallEnded() {
        // Having no session counts as ended, as do both terminal states.
        return voIPSession == null || voIPSession.getCallState() == CallState.STREAM_END || voIPSession.getCallState() == CallState.STREAM_DESTROYED;
    }

    public CallType getCallType() {
        if (voIPSession != null) {
            return voIPSession.getCallType();
        }
        VoIPLog.e("Call ended or not existed");
        return null;
    }

    public String getCallerId() {
        if (voIPSession != null) return voIPSession.getCaller();
        return null;
    }

    public String getCalleeId() {
        if (voIPSession != null) return voIPSession.getCallee();
        return null;
    }

    public String getCallerName() {
        if (voIPSession != null) return voIPSession.getCallerName();
        return null;
    }

    public String getCalleeName() {
        if (voIPSession != null) return voIPSession.getCalleeName();
        return null;
    }

    public long getTimeStartCall() {
        // Returns 0 when there is no call; the start time is set when the call reaches
        // STREAM_READY.
        if (voIPSession != null) return voIPSession.getTimeStartCall();
        return 0;
    }

    public void enableSpeaker(boolean enable) {
        // The output mode is set on the SDK's global audio device even when there is no call; the
        // flag is also kept on the session for isSpeakerOn.
        if (enable) {
            //ENABLE SPEAKER
            AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
        } else {
            //DISABLE SPEAKER
            AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.Handset);
        }
        if (voIPSession != null) {
            voIPSession.setSpeakerOn(enable);
        }
    }

    public void enableFilter(boolean enable) {
        if (voIPSession != null) {
            voIPSession.enableFilter(enable);
        }
    }

    public void setBeautyLevel(float level) {
        if (voIPSession != null) {
            voIPSession.setBeautyLevel(level);
        }
    }

    public void setToneLevel(float level) {
        if (voIPSession != null) {
            voIPSession.setToneLevel(level);
        }
    }

    public void muteAudio(boolean isMute) {
        // The flag is inverted: isMute true turns audio publishing off. The value is copied to the
        // session so that resume can restore it.
        if (voIPSession != null && voIPSession.getPublisher() != null) {
            voIPSession.getPublisher().setPublishAudio(!isMute);
            voIPSession.setPublishAudio(!isMute);
        }
    }

    public void enableCamera(boolean enable) {
        if (voIPSession != null && voIPSession.getPublisher() != null) {
            voIPSession.getPublisher().setPublishVideo(enable);
            voIPSession.setPublishVideo(enable);
        }
    }

    public void swapCamera() {
        if (voIPSession != null && voIPSession.getPublisher() != null) {
            voIPSession.getPublisher().cycleCamera();
        }
    }

    public void pause() {
        // Copies the publisher's current audio and video flags to the session before pausing, so
        // resume can apply them again.
        if (voIPSession != null) {
            if (voIPSession.getPublisher() != null) {
                voIPSession.setPublishAudio(voIPSession.getPublisher().getPublishAudio());
                voIPSession.setPublishVideo(voIPSession.getPublisher().getPublishVideo());
            }
            voIPSession.pause();
        }
    }

    public void resume() {
        if (voIPSession != null) {
            // Resumes the session first, then restores the publish flags saved by pause or by
            // muteAudio and enableCamera.
            voIPSession.resume();
            if (voIPSession.getPublisher() != null) {
                voIPSession.getPublisher().setPublishVideo(voIPSession.isPublishVideo());
                voIPSession.getPublisher().setPublishAudio(voIPSession.isPublishAudio());
            }
        }
    }

    public void sendReconnectMessage() {
        // Needs a session id, which an outgoing call has only after the server's connect signal.
        if (voIPSession != null && voIPSession.getSessionId() != null) {
            signalManager.sendReconnectMessage(voIPSession);
        }
    }

    public void setVoIPSignalListener(VoIPSignalListener voIPSignalListener) {
        signalManager.setVoIPSignalListener(voIPSignalListener);
    }

    public void onReceiveSignal(String message) {
        // The parser calls back into signalReceiver below, on the calling thread.
        signalManager.parseMessage(message, signalReceiver);
        // The raw message carries session tokens, so its content is not logged
        VoIPLog.d("Signal Receive");
    }

    public void setVoIPViewSource(VoIPViewSource voIPViewSource) {
        this.voIPViewSource = voIPViewSource;
        // Replays views that were stored on the session while no view source was attached. Remote
        // status is replayed only when it is true.
        if (voIPViewSource != null) {
            if (voIPSession != null && voIPSession.getLocalView() != null) {
                this.voIPViewSource.onReceiveLocalView(voIPSession.getLocalView());
            }
            if (voIPSession != null && voIPSession.getRemoteView() != null) {
                this.voIPViewSource.onReceiveRemoteView(voIPSession.getRemoteView());
            }
            if (voIPSession != null && voIPSession.isHasRemoteVideo()) {
                this.voIPViewSource.onRemoteStatusChange(voIPSession.isHasRemoteVideo());
            }
        }
    }

    public void removeVoIPViewSource() {
        // From now on new views and remote video status are stored on the session again.
        voIPViewSource = null;
    }

    private SignalReceiver signalReceiver = new SignalReceiver() {
        // Outgoing side: the server supplies the session id, token and timeout settings. The
        // receive time starts the connect timeout, which the checker applies while the state is
        // OUTGOING_PROGRESS.
        @Override
        public void onReceiveConnectMessage(Signal signal) {
            if (voIPSession != null) {
                voIPSession.setReceiveConnectTime(System.currentTimeMillis());
                voIPSession.setSessionId(signal.getSessionId());
                voIPSession.setTokenId(signal.getTokenId());
                voIPSession.setTimeOutSettings(signal.getTimeoutSettings());
                connectSession();
                notifyCallStateChange(CallState.OUTGOING_PROGRESS);
            } else {
                VoIPLog.e("Call ended or not existed");
            }

        }

        // Incoming side. An unknown call type string makes valueOf throw IllegalArgumentException,
        // which is caught before any session is made. Otherwise a new session replaces any current
        // one, with the callee as owner. The subjects exist before connectSession, so onConnected
        // has one to feed. The notify-received time starts the no-answer timeout.
        @Override
        public void onReceiveNotifyMessage(Signal signal) {
            try {
                CallType callType = CallType.valueOf(signal.getCallType());
                createVoIPSession(signal.getCaller(), signal.getCallee(), callType, signal.getTokenId(), signal.getSessionId());
                voIPSession.setOwner(signal.getCallee());
                voIPSession.setCallerName(signal.getCallerName());
                voIPSession.setTimeOutSettings(signal.getTimeoutSettings());
                signalManager.sendNotifyReceivedMessage(voIPSession);
                voIPSession.setSendNotifyReceivedTime(System.currentTimeMillis());
                registerStreamReadyAndSessionConnectedListener();
                connectSession();
                notifyCallStateChange(CallState.INCOMING_RECEIVED);
                startCheckSignalTimeOut();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                VoIPLog.e("Undefine call type");
            }
        }

        // The receive time starts the ringing timeout, which applies while the state is
        // OUTGOING_RINGING.
        @Override
        public void onReceiveRingingMessage(Signal signal) {
            if (voIPSession != null) {
                voIPSession.setReceiveRingingTime(System.currentTimeMillis());
                notifyCallStateChange(CallState.OUTGOING_RINGING);
            } else {
                VoIPLog.e("Call ended or not existed");
            }

        }

        // Stops the timeout checker, since signalling is done. If onConnected has already fired,
        // this emission completes the zip and the call becomes ready.
        @Override
        public void onReceiveStreamReadyMessage(Signal signal) {
            if (voIPSession != null) {
                stopCheckSignalTimeOut();
                publishSubjectStreamReady.onNext(true);
                Log.d("VoIPTrace", "Received StreamReady");
            } else {
                VoIPLog.e("Call ended or not existed");
            }
        }

        @Override
        public void onReceivePongMessage(Signal signal) {
            if (voIPSession != null) {
                voIPSession.setLastPongTime(System.currentTimeMillis());
            }
        }

        // Matches when both ids are null, as when an outgoing call ends before the connect signal,
        // or when the ids are equal. End signals for other sessions are ignored. No end signal is
        // sent back.
        @Override
        public void onReceiveStateEndMessage(Signal signal) {
            if (voIPSession == null) return;
            if (signal.getSessionId() == null && voIPSession.getSessionId() == null) {
                executeEndCall(false, signal.getCode(), signal.getReason());
            } else if (voIPSession.getSessionId() != null && voIPSession.getSessionId().equals(signal.getSessionId())) {
                executeEndCall(false, signal.getCode(), signal.getReason());
            }
        }

    };

    private Session.SessionListener sessionListener = new Session.SessionListener() {
        // Supplies the session half of the zip in registerStreamReadyAndSessionConnectedListener.
        @Override
        public void onConnected(Session session) {
            Log.d("VoIPTrace", "SessionConnected");
            publishSubjectSessionConnected.onNext(true);
        }

        // The state is recorded and reported while the session still exists; only then is the
        // reference dropped.
        @Override
        public void onDisconnected(Session session) {
            if (voIPSession != null) {
                notifyCallStateChange(CallState.STREAM_DESTROYED);
                destroyVoIPSession();
            }
        }

        // Subscribing creates a GLSurfaceView, so it runs on the main thread. The session is
        // checked again inside the task because the call may end before the task runs.
        @Override
        public void onStreamReceived(final Session session, final Stream stream) {
            setupRemoteVideoDisposable = AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    if (voIPSession == null) {
                        VoIPLog.e("Call ended or not existed");
                        return;
                    }
                    GLSurfaceView subscriberView = voIPSession.subscribeStream(context, stream, subscriberListener, videoListener);
                    if (voIPViewSource == null) {
                        if (voIPSession != null) {
                            voIPSession.setRemoteView(subscriberView);
                        } else {
                            VoIPLog.e("Call ended or not existed");
                        }
                    } else {
                        voIPViewSource.onReceiveRemoteView(subscriberView);
                    }
                }
            });
        }

        @Override
        public void onStreamDropped(Session session, Stream stream) {
        }

        // Any session error ends the call, sends the end signal, and reports code 11.
        @Override
        public void onError(Session session, OpentokError opentokError) {
            executeEndCall(true, 11, "APP_CANNOT_JOIN_CHANNEL");
        }
    };

    private PublisherKit.PublisherListener publisherListener = new PublisherKit.PublisherListener() {
        // Once the local stream exists, the state becomes STREAM_PUBLISHED, the peer is told, and
        // the ping loop starts.
        @Override
        public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
            Log.d("VoIPTrace", "Stream publish");
            if (voIPSession != null) {
                notifyCallStateChange(CallState.STREAM_PUBLISHED);
                signalManager.sendPublishStreamMessage(voIPSession);
                startPing();
            } else {
                VoIPLog.e("Call ended or not existed");
            }
        }

        @Override
        public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        }

        @Override
        public void onError(PublisherKit publisherKit, OpentokError opentokError) {
            Log.d("VoIPTrace", "Error" + opentokError.getMessage());
        }
    };

    /**
     * With no view source attached, the remote video status is stored on the session for
     * setVoIPViewSource to replay.
     */
    private SubscriberKit.VideoListener videoListener = new SubscriberKit.VideoListener() {
        @Override
        public void onVideoDataReceived(SubscriberKit subscriberKit) {
            if (voIPViewSource != null) {
                voIPViewSource.onRemoteStatusChange(true);
            } else {
                voIPSession.setHasRemoteVideo(true);
            }
        }

        @Override
        public void onVideoDisabled(SubscriberKit subscriberKit, String s) {
            if (voIPViewSource != null) {
                voIPViewSource.onRemoteStatusChange(false);
            } else {
                voIPSession.setHasRemoteVideo(false);
            }
        }

        // Reports whether the stream has video at this moment, not simply true.
        @Override
        public void onVideoEnabled(SubscriberKit subscriberKit, String s) {
            if (voIPViewSource != null) {
                voIPViewSource.onRemoteStatusChange(subscriberKit.getStream().hasVideo());
            } else {
                voIPSession.setHasRemoteVideo(subscriberKit.getStream().hasVideo());
            }

        }

        @Override
        public void onVideoDisableWarning(SubscriberKit subscriberKit) {
        }

        @Override
        public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {
        }
    };

    private SubscriberKit.SubscriberListener subscriberListener = new SubscriberKit.SubscriberListener() {
        @Override
        public void onConnected(SubscriberKit subscriberKit) {
        }

        @Override
        public void onDisconnected(SubscriberKit subscriberKit) {
        }

        @Override
        public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
        }
    };

    /**
     * Each overload assigns a new VoIPSession outright, without disconnecting the one it replaces.
     */
    private void createVoIPSession(String caller, String callee, String callerName, String calleeName, CallType callType) {
        voIPSession = new VoIPSession(caller, callee, callerName, calleeName, callType, audioOutputManager);
    }

    private void createVoIPSession(String caller, String callee, CallType callType, String tokenId, String sessionId) {
        voIPSession = new VoIPSession(caller, callee, callType, tokenId, sessionId, audioOutputManager);
    }

    private void createVoIPSession(CallType callType, String callerId, String calleeId) {
        voIPSession = new VoIPSession(callType, callerId, calleeId, audioOutputManager);
    }

    /**
     * Only clears the reference; disconnecting is done elsewhere.
     */
    private void destroyVoIPSession() {
        voIPSession = null;
    }

    // The call starts only once the session is connected and the remote side reports its stream ready
    private void registerStreamReadyAndSessionConnectedListener() {
        publishSubjectStreamReady = BehaviorSubject.create();
        publishSubjectSessionConnected = BehaviorSubject.create();

        // zip pairs the first connected event with the first stream-ready event whatever order
        // they arrive in. For example, if onConnected fires at 1 s and StreamReady at 3 s, the
        // pair is emitted at 3 s. The consumer stores the start time, reports STREAM_READY, which
        // stops the ringing, publishes, then disposes the subscription so later events do nothing.
        streamReadyAndSessionConnectedDispose = BehaviorSubject.zip(publishSubjectSessionConnected, publishSubjectStreamReady, new BiFunction() {
            @Override
            public Object apply(Object o, Object o2) throws Exception {
                Log.d("VoIPTrace", "Call " + o + o2);
                return true;
            }
        })
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Log.d("VoIPTrace", "change state to stream ready");
                        voIPSession.setTimeStartCall(System.currentTimeMillis());
                        notifyCallStateChange(CallState.STREAM_READY);
                        publishStream(voIPSession);
                        streamReadyAndSessionConnectedDispose.dispose();
                    }
                });
    }

    /**
     * Synchronized because it is reached from timer threads, SDK callbacks and user actions; the
     * isEnded guard lets it run once per session. notifyCallStateChange may drop a session that
     * never connected, and the null-checking helpers that follow allow for that. Bluetooth SCO is
     * switched off even when nothing was ended.
     */
    private synchronized void executeEndCall(boolean sendSignal, int code, String reason) {
        if (voIPSession != null && !voIPSession.isEnded()) {
            voIPSession.setEnded(true);
            if (sendSignal) {
                signalManager.sendEndCallMessage(voIPSession, code, reason);
            }
            notifyCallStateChange(CallState.STREAM_END, code, reason);
            disconnectSession();
            stopRemoteVideoDisposable();
            stopLocalVideoDisposable();
            stopCheckSignalTimeOut();
            stopPing();

        } else {
            VoIPLog.e("Call ended or not existed");
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
    }

    public void destroy() {
        // Only clears the static reference; the next init builds a fresh engine.
        instance = null;
    }

    public void addVoIPStateChangeListener(VoIPStateChangeListener voIPStateChangeListener) {
        // The copy-on-write list lets listeners be added or removed while a notification loop runs
        // on another thread.
        voIPStateChangeListeners.add(voIPStateChangeListener);
    }

    public void removeVoIPStateChangeListener(VoIPStateChangeListener voIPStateChangeListener) {
        voIPStateChangeListeners.remove(voIPStateChangeListener);
    }

    private void notifyCallStateChange(CallState callState) {
        // Ordinary transitions carry code -1 and no reason.
        notifyCallStateChange(callState, -1, null);
    }

    /**
     * The state is stored on the session before sounds and listeners run, so listeners that query
     * the engine see it. When a call reaches STREAM_END without the session having connected,
     * timers and pending tasks are cleared and the session is dropped here.
     */
    private void notifyCallStateChange(CallState callState, int code, String reason) {
        if (voIPSession != null) {
            voIPSession.setCallState(callState);
        }
        executeRinging(callState);
        if (voIPStateChangeListeners != null) {
            for (VoIPStateChangeListener voIPStateChangeListener : voIPStateChangeListeners) {
                voIPStateChangeListener.onStateChange(callState, code, reason);
            }
        }

        if (callState == CallState.STREAM_END && !voIPSession.hasConnect()) {
            stopCheckSignalTimeOut();
            stopRemoteVideoDisposable();
            stopLocalVideoDisposable();
            destroyVoIPSession();
        }
    }

    /**
     * Does nothing unless both managers are set. Incoming and outgoing tones are started only
     * after stopSound. At STREAM_END the end tone matches the call type and vibration stops.
     * STREAM_READY stops both and ignores exceptions. Other states leave sound as it is.
     */
    private void executeRinging(CallState callState) {
        if (callVibrationManager != null && callSoundManager != null) {
            if (callState == CallState.INCOMING_RECEIVED) {
                callSoundManager.stopSound();
                callSoundManager.playIncomingSound();
                callVibrationManager.vibrate();
            } else if (callState == CallState.OUTGOING_INIT) {
                if (voIPSession != null) {
                    if (voIPSession.getCallType() == CallType.VIDEO) {

                        callSoundManager.stopSound();
                        callSoundManager.playOutgoingVideoSound();
                    } else {
                        callSoundManager.stopSound();
                        callSoundManager.playOutgoingVoiceSound();
                    }
                }
            } else if (callState == CallState.STREAM_END) {

                if (voIPSession != null) {
                    callSoundManager.stopSound(true);
                    if (voIPSession.getCallType() == CallType.VIDEO) {
                        callSoundManager.playEndVideoSound();
                    } else {
                        callSoundManager.playEndVoiceSound();
                    }
                } else {
                    callSoundManager.stopSound(true);
                }

                callVibrationManager.stop();
            } else if (callState == CallState.STREAM_READY) {
                try {
                    callSoundManager.stopSound();
                    callVibrationManager.stop();
                } catch (Exception e) {

                }
            }
        } else {
            VoIPLog.e("Ring path not set");
        }

    }

    public boolean isLocalAudioEnable() {
        // Reports true when there is no call.
        if (voIPSession == null) return true;
        return voIPSession.isLocalAudioEnable();
    }

    public boolean isSpeakerOn() {
        if (voIPSession == null) return true;
        return voIPSession.isSpeakerOn();
    }

    private void stopLocalVideoDisposable() {
        if (setupLocalVideoDisposable != null) {
            setupLocalVideoDisposable.dispose();
            setupLocalVideoDisposable = null;
        }
    }

    private void stopRemoteVideoDisposable() {
        if (setupRemoteVideoDisposable != null) {
            setupRemoteVideoDisposable.dispose();
            setupRemoteVideoDisposable = null;
        }
    }

    /**
     * The pong time is reset first, because the interval fires its first tick at once and would
     * otherwise compare against an old value. For example, with a 15000 ms pong timeout and a last
     * pong at 10 s, a tick at 25.001 s ends the call with code 5. Otherwise each tick sends a
     * ping.
     */
    private void startPing() {
        if (voIPSession != null) {
            voIPSession.setLastPongTime(System.currentTimeMillis());
        }
        pingDisposable = Observable.interval(0, 5, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        if (voIPSession != null) {
                            if ((System.currentTimeMillis() - voIPSession.getLastPongTime()) > voIPSession.getTimeOutSettings().getPongTimeOut()) {
                                executeEndCall(true, 5, "APP_PING_PONG_TIMEOUT");
                                return;
                            }
                            signalManager.sendPingMessage(voIPSession);
                        }
                    }
                });
    }

    private void stopPing() {
        if (pingDisposable != null) {
            pingDisposable.dispose();
            pingDisposable = null;
        }
    }

    /**
     * Each tick checks only the timeout that matches the current state, with elapsed time measured
     * from that phase's timestamp. For example, with a 30000 ms make-call timeout and the signal
     * sent at 100000, a tick at 130000 in OUTGOING_INIT ends the call. The returns allow at most
     * one end per tick. No-answer uses code 10, the others code 5. Other states match nothing.
     */
    private void startCheckSignalTimeOut() {
        signalTimeOutDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        if (voIPSession == null) {
                            // With no session left there is nothing to time, so the loop stops
                            // itself.
                            stopCheckSignalTimeOut();
                            return;
                        }

                        if ((System.currentTimeMillis() - voIPSession.getSendMakeCallTime()) >= voIPSession.getTimeOutSettings().getMakeCallTimeOut() &&
                                voIPSession.getCallState() == CallState.OUTGOING_INIT) {
                            executeEndCall(true, 5, "APP_MAKE_CALL_TIMEOUT");
                            return;
                        }

                        if ((System.currentTimeMillis() - voIPSession.getReceiveConnectTime()) >= voIPSession.getTimeOutSettings().getConnectTimeOut() &&
                                voIPSession.getCallState() == CallState.OUTGOING_PROGRESS) {
                            executeEndCall(true, 5, "APP_CONNECT_TIMEOUT");
                            return;
                        }

                        if ((System.currentTimeMillis() - voIPSession.getReceiveRingingTime()) >= voIPSession.getTimeOutSettings().getRingingTimeOut() &&
                                voIPSession.getCallState() == CallState.OUTGOING_RINGING) {
                            executeEndCall(true, 5, "APP_RINGING_TIMEOUT");
                            return;
                        }

                        if ((System.currentTimeMillis() - voIPSession.getSendNotifyReceivedTime()) >= voIPSession.getTimeOutSettings().getReceiverNoAnswer() &&
                                voIPSession.getCallState() == CallState.INCOMING_RECEIVED) {
                            executeEndCall(true, 10, "APP_RECEIVER_NO_ANSWER");
                            return;
                        }

                        if ((System.currentTimeMillis() - voIPSession.getSendPickUpTime()) >= voIPSession.getTimeOutSettings().getPickupTimeOut() &&
                                voIPSession.getCallState() == CallState.INCOMING_PICKUP) {
                            executeEndCall(true, 5, "APP_PICKUP_TIMEOUT");
                        }
                    }
                });
    }

    private void stopCheckSignalTimeOut() {
        if (signalTimeOutDisposable != null) {
            signalTimeOutDisposable.dispose();
            signalTimeOutDisposable = null;
        }
    }

    public SurfaceView getPreviewView() {
        // Returns null when there is no call.
        if (voIPSession != null) {
            return voIPSession.getPreviewView();
        }
        return null;
    }

    /**
     * Synchronized and guarded, so each session gets at most one publisher. The view goes to the
     * view source or is stored on the session.
     */
    public synchronized void createPublisher() {
        if (voIPSession != null && voIPSession.getPublisher() == null) {
            GLSurfaceView publisherView = voIPSession.createPublisher(context, publisherListener);
            if (voIPViewSource == null) {
                voIPSession.setLocalView(publisherView);
            } else {
                voIPViewSource.onReceiveLocalView(publisherView);
            }
        }
    }

    /**
     * Assumes a current session; both callers call it right after one is set.
     */
    private void connectSession() {
        voIPSession.connectSession(context, sessionListener, apiKey);
    }

    private void publishStream(VoIPSession voIPSession) {
        // Creating the publisher builds a view, so it runs on the main thread with the publish
        // call in the same task. The parameter shadows the field, so the task publishes on the
        // session captured here. A publisher created earlier through createPublisher is published
        // at once on the current thread.
        if (voIPSession.getPublisher() == null) {
            setupLocalVideoDisposable = AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    createPublisher();
                    voIPSession.publishStream();
                }
            });
        } else {
            voIPSession.publishStream();
        }
    }

    private void disconnectSession() {
        // Does nothing when the session is already gone.
        if (voIPSession != null) {
            voIPSession.disconnectSession();
        }
    }

    /**
     * Silences ringtone and vibration without changing the call state.
     */
    public void stopSoundAndVibration() {
        if (callSoundManager != null) {
            callSoundManager.stopSound();
        }
        if (callVibrationManager != null) {
            callVibrationManager.stop();
        }
    }
}
