/*
 * Runs the VoIP engine as an Android service and ties call state to foreground notifications, the
 * chat service and the call screens. The static starters put the peer's details and call type into
 * intents. onStartCommand either passes the action to the notification manager or handles an
 * incoming-call push or an in-call notification update. Engine state changes drive the rest: a new
 * call binds ChatService, may open a call screen and posts a notification once the avatar loads; a
 * ready stream swaps in the in-call notification; a stream end tears everything down. The peer
 * fields and callEndCount are shared between intents, engine callbacks and asynchronous avatar and
 * profile callbacks.
 */
package com.alvevel.newcall.service;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.app.voipengine.CallSoundManager;
import com.app.voipengine.CallState;
import com.app.voipengine.CallType;
import com.app.voipengine.CallVibrationManager;
import com.app.voipengine.VoIPEngine;
import com.app.voipengine.VoIPSignalListener;
import com.app.voipengine.VoIPStateChangeListener;
import com.base.utils.CallNotificationManager;
import com.alvevel.MyApplication;
import com.alvevel.R;
import com.alvevel.chat.ChatManager;
import com.alvevel.newcall.VoIPCallSoundManagerProxy;
import com.alvevel.newcall.VoIPCallVibrationManagerProxy;
import com.alvevel.newcall.incoming.InComingVideoCallActivity;
import com.alvevel.newcall.incoming.InComingVoiceCallActivity;
import com.alvevel.newcall.outgoing.OutgoingVideoCallActivity;
import com.alvevel.newcall.outgoing.OutgoingVoiceCallActivity;
import com.alvevel.services.ChatService;
import com.alvevel.ui.models.GetBasicInfoRequest;
import com.alvevel.ui.models.GetBasicInfoResponse;

/**
 * Acts as its own ServiceConnection when binding ChatService, and as the engine's signal and state
 * listener.
 */
public class CallService extends Service implements VoIPSignalListener, VoIPStateChangeListener, ServiceConnection {
    private static final String TAG = CallService.class.getSimpleName();

    /**
     * Extra keys written by the static starters and read back by onStartCommand and
     * updateInCallNotification, so both sides must use the same constants.
     */
    private static final String KEY_USER_ID = "KEY_USER_ID";
    private static final String KEY_USER_NAME = "KEY_USER_NAME";
    private static final String KEY_AVATAR_ID = "KEY_AVATAR_ID";
    private static final String KEY_NOTIFY_MESSAGE = "KEY_NOTIFY_MESSAGE";
    private static final String KEY_CALL_TYPE = "KEY_CALL_TYPE";

    /**
     * CALL_TYPE_VOICE is also the fallback when an intent lacks KEY_CALL_TYPE.
     */
    private static final int CALL_TYPE_VOICE = 0;
    private static final int CALL_TYPE_VIDEO = 1;

    public static final String ACTION_INCOMING_CALL = "ACTION_INCOMING_CALL";
    public static final String ACTION_UPDATE_IN_CALL_NOTIFICATION = "ACTION_UPDATE_IN_CALL_NOTIFICATION";

    /**
     * Starts the service with no action, so onStartCommand handles nothing and only onCreate's
     * engine setup runs on a first start.
     */
    public static void startCallService(Context context) {
        Intent intent = new Intent(context, CallService.class);
        context.startService(intent);
    }

    /**
     * Started with startForegroundService, so Android expects startForeground soon after: the
     * service calls it as it takes the intent, with the caller named in the push.
     */
    public static void startVoiceCall(Context context, String userId, String userName, String avatarId, String notifyMessage) {
        Intent intent = new Intent(context, CallService.class);
        intent.setAction(CallService.ACTION_INCOMING_CALL);
        intent.putExtra(KEY_USER_ID, userId);
        intent.putExtra(KEY_USER_NAME, userName);
        intent.putExtra(KEY_AVATAR_ID, avatarId);
        intent.putExtra(KEY_NOTIFY_MESSAGE, notifyMessage);
        intent.putExtra(KEY_CALL_TYPE, CALL_TYPE_VOICE);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Matches startVoiceCall except for the call type, and carries the same startForeground
     * obligation.
     */
    public static void startVideoCall(Context context, String userId, String userName, String avatarId, String notifyMessage) {
        Intent intent = new Intent(context, CallService.class);
        intent.setAction(CallService.ACTION_INCOMING_CALL);
        intent.putExtra(KEY_USER_ID, userId);
        intent.putExtra(KEY_USER_NAME, userName);
        intent.putExtra(KEY_AVATAR_ID, avatarId);
        intent.putExtra(KEY_NOTIFY_MESSAGE, notifyMessage);
        intent.putExtra(KEY_CALL_TYPE, CALL_TYPE_VIDEO);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Uses plain startService rather than startForegroundService, so Android does not require a
     * startForeground call for this request.
     */
    public static void updateInCallNotification(Context context, String userId, String userName, String avatarId, boolean isCallVideo) {
        Intent intent = new Intent(context, CallService.class);
        intent.setAction(CallService.ACTION_UPDATE_IN_CALL_NOTIFICATION);
        intent.putExtra(KEY_USER_ID, userId);
        intent.putExtra(KEY_USER_NAME, userName);
        intent.putExtra(KEY_AVATAR_ID, avatarId);
        if (isCallVideo) {
            intent.putExtra(KEY_CALL_TYPE, CALL_TYPE_VIDEO);
        } else {
            intent.putExtra(KEY_CALL_TYPE, CALL_TYPE_VOICE);
        }
        context.startService(intent);
    }

    /**
     * Built with this service as its context and released in onDestroy.
     */
    private final CallNotificationManager callNotificationManager = new CallNotificationManager(this);

    /**
     * Last known peer details and call type, overwritten by each intent or engine state;
     * asynchronous callbacks read them when they run, not when they were scheduled.
     */
    private String userId;
    private String userName;
    private String avatarId;
    private int callType;
    /**
     * Generation counter bumped at each stream end. Callbacks copy it first and drop their work if
     * it changed: an outgoing call captures 0, the call ends (count 1), then the avatar arrives,
     * so 0 != 1 and no notification is posted.
     */
    private int callEndCount;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any getInstance call below.
        VoIPEngine.init(MyApplication.Companion.get(), "YOUR_VOIP_APP_ID");

        // The ringing manager gets sound and vibration implementations wrapped in proxies; the
        // three raw resources feed the sound manager.
        VoIPEngine.getInstance().setRingingManager(
                new VoIPCallSoundManagerProxy(
                        new CallSoundManager.CallSoundManagerImpl(
                                this,
                                R.raw.call_ringin,
                                R.raw.call_incomming_ringout,
                                R.raw.call_ended)),
                new VoIPCallVibrationManagerProxy(
                        new CallVibrationManager.CallVibrationManagerImpl(MyApplication.Companion.get()))
        );

        // Registers before any call, so outgoing signals and state changes reach this service.
        VoIPEngine.getInstance().setVoIPSignalListener(this);
        VoIPEngine.getInstance().addVoIPStateChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener before the engine is destroyed, so teardown does not call back into
        // a dying service.
        VoIPEngine.getInstance().removeVoIPStateChangeListener(this);
        VoIPEngine.getInstance().destroy();
        ChatManager.INSTANCE.closeChat();
        callNotificationManager.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android redelivers a null intent when it restarts a sticky service, and that case skips
        // all handling.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Gọi callNotificationManager xử lý action
                // Nếu action đã được xử lý thì bỏ qua
                if (callNotificationManager.handleAction(action)) {
                    // handleAction returning true means the notification manager used the action,
                    // so this service ignores it.
                    return super.onStartCommand(intent, flags, startId);
                }
                switch (action) {
                    case ACTION_INCOMING_CALL:
                        userId = intent.getStringExtra(KEY_USER_ID);
                        userName = intent.getStringExtra(KEY_USER_NAME);
                        avatarId = intent.getStringExtra(KEY_AVATAR_ID);
                        callType = intent.getIntExtra(KEY_CALL_TYPE, CALL_TYPE_VOICE);
                        String notifyMessage = intent.getStringExtra(KEY_NOTIFY_MESSAGE);
                        // Posts notification id 1 straight away with no bitmap, to meet the
                        // foreground deadline before any avatar is loaded.
                        startForeground(1, callNotificationManager.createIncomingCallNotification(userId, userName, null,
                                callType == CALL_TYPE_VIDEO, MyApplication.Companion.isAppConsideredInBackground()));

                        // Start chat service
                        Intent chatService = new Intent(this, ChatService.class);
                        chatService.setAction("START_FROM_CALL_SERVICE");
                        // Passes the push message to ChatService under its own extra key.
                        chatService.putExtra("EXTRA_NOTIFY_MESSAGE", notifyMessage);
                        startService(chatService);
                        break;
                    case ACTION_UPDATE_IN_CALL_NOTIFICATION:
                        updateInCallNotification(intent);
                        break;
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Refreshes the in-call notification from the intent's extras once the avatar has loaded.
     */
    private void updateInCallNotification(Intent intent) {
        userId = intent.getStringExtra(KEY_USER_ID);
        userName = intent.getStringExtra(KEY_USER_NAME);
        avatarId = intent.getStringExtra(KEY_AVATAR_ID);
        callType = intent.getIntExtra(KEY_CALL_TYPE, CALL_TYPE_VOICE);

        // The lambda reads the fields when it runs, so a later intent that arrives before the
        // avatar loads wins.
        callNotificationManager.loadAvatarAsync(avatarId, (Bitmap bitmap) -> {
            callNotificationManager.updateInCallNotification(
                    userId,
                    userName,
                    bitmap,
                    callType == CALL_TYPE_VIDEO
            );
        });
    }

    @Override
    public void onSendSignal(String message) {
        // The engine's signalling messages travel as call messages over the chat connection.
        ChatManager.INSTANCE.sendCallMessage(message);
    }

    private void bind() {
        Intent intent = new Intent(this, ChatService.class);
        // BIND_AUTO_CREATE creates ChatService if needed, and the binding keeps it alive while a
        // call is active.
        bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    private void unbind() {
        // Expects a prior bind() on this same connection.
        unbindService(this);
    }

    /**
     * The binder is not used; the binding only keeps ChatService alive.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Do nothing
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Do nothing
    }

    @Override
    public void onStateChange(CallState state, int endCode, String message) {
        // Other states are ignored.
        if (state == CallState.OUTGOING_INIT) {
            onOutgoingCallInit();
        } else if (state == CallState.INCOMING_RECEIVED) {
            onIncomingCallReceived();
        } else if (state == CallState.STREAM_READY) {
            onCallOngoing();
        } else if (state == CallState.STREAM_END) {
            onCallEnd();
        }
    }

    private void onCallEnd() {
        // Bumped before teardown, so any avatar callback still pending for this call is discarded.
        callEndCount++;
        unbind();
        // Stop chat service
        Intent chatService = new Intent(this, ChatService.class);
        stopService(chatService);
        // Removes the foreground notification, but the service itself keeps running.
        stopForeground(true);
    }

    private void onCallOngoing() {
        // Captures the generation, so a call that ends before the avatar arrives posts no in-call
        // notification.
        final int endCount = callEndCount;
        callNotificationManager.loadAvatarAsync(avatarId, (Bitmap bitmap) -> {
            if (endCount != callEndCount) return;
            Notification notification = callNotificationManager.createInCallNotification(userId, userName, bitmap, callType == CALL_TYPE_VIDEO);
            // Id 3 takes over the foreground role from the incoming (1) or outgoing (2)
            // notification.
            startForeground(3, notification);
        });
    }

    private void onOutgoingCallInit() {
        // The callee details come from the engine. avatarId is cleared here, so the profile lookup
        // supplies it.
        userId = VoIPEngine.getInstance().getCalleeId();
        userName = VoIPEngine.getInstance().getCalleeName();
        avatarId = null;
        if (VoIPEngine.getInstance().getCallType() == CallType.VIDEO) {
            callType = CALL_TYPE_VIDEO;
        } else {
            callType = CALL_TYPE_VOICE;
        }

        // The binding lasts until onCallEnd unbinds.
        bind();

        boolean isAppInBackground = MyApplication.Companion.isAppConsideredInBackground();
        // The call screen opens only while the app is in the foreground; otherwise the
        // notification is the only UI.
        if (!isAppInBackground) {
            startOutgoingCallActivity();
        }

        // Update UI of notification for Outgoing Call
        final int endCount = callEndCount;
        // avatarId was just cleared, so this first outgoing notification (id 2) goes up before the
        // profile lookup.
        callNotificationManager.loadAvatarAsync(avatarId, (Bitmap bitmap) -> {
            if (endCount != callEndCount) return;
            Notification notification = callNotificationManager.createOutgoingCallNotification(userId, userName, bitmap, callType == CALL_TYPE_VIDEO);
            startForeground(2, notification);

            // Tìm thông tin người được gọi nếu không có
            if (avatarId == null) {
                // The lambda's parameters shadow the fields, so this. is needed to store the
                // result, while the notification update uses the response's values.
                requestUserInfo(userId, (String userId, String userName, String avatarId) -> {
                    this.userName = userName;
                    this.avatarId = avatarId;
                    callNotificationManager.loadAvatarAsync(avatarId, (Bitmap bitmap1) -> {
                        callNotificationManager.updateOutgoingCallNotification(userId, userName, bitmap1, callType == CALL_TYPE_VIDEO);
                    });
                });
            }
        });
    }

    private void onIncomingCallReceived() {
        // Unlike outgoing init, avatarId is kept from the push intent or earlier state, so the
        // profile lookup runs only when it is still null.
        userId = VoIPEngine.getInstance().getCallerId();
        userName = VoIPEngine.getInstance().getCallerName();
        if (VoIPEngine.getInstance().getCallType() == CallType.VIDEO) {
            callType = CALL_TYPE_VIDEO;
        } else {
            callType = CALL_TYPE_VOICE;
        }

        bind();

        // Display call activity when app is in foreground
        boolean isAppInBackground = MyApplication.Companion.isAppConsideredInBackground();
        if (!isAppInBackground) {
            startIncomingCallActivity();
        }

        // Update UI of notification for incoming call
        final int endCount = callEndCount;
        callNotificationManager.loadAvatarAsync(avatarId, (Bitmap bitmap) -> {
            if (endCount != callEndCount) return;
            Notification notification = callNotificationManager.createIncomingCallNotification(
                    userId,
                    userName,
                    bitmap,
                    callType == CALL_TYPE_VIDEO,
                    isAppInBackground
            );

            // Same id 1 as the push-time notification, so it replaces that one with full details.
            startForeground(1, notification);

            // Tìm thông tin người gọi nếu không có
            if (avatarId == null) {
                requestUserInfo(userId, (String userId, String userName, String avatarId) -> {
                    this.userName = userName;
                    this.avatarId = avatarId;
                    callNotificationManager.loadAvatarAsync(avatarId, (Bitmap bitmap1) -> {
                        callNotificationManager.updateIncomingCallNotification(
                                userId,
                                userName,
                                bitmap1,
                                callType == CALL_TYPE_VIDEO,
                                isAppInBackground
                        );
                    });
                });
            }
        });
    }

    /**
     * Delivers the profile fields from a successful lookup.
     */
    private interface IRequestUserInfoCallback {
        void onReceiveUserInfo(String userId, String userName, String avatarId);
    }

    private void requestUserInfo(String userId, IRequestUserInfoCallback callback) {
        GetBasicInfoRequest request = new GetBasicInfoRequest(userId);
        // The error handler does nothing, so a failed lookup leaves the notification as it was;
        // the callback fires only on success with non-null data.
        MyApplication.Companion.get().getApi().getBasicUserInfo("", request, (tag, error) -> null, (tag, response) -> {
            if (response.isSuccess()) {
                GetBasicInfoResponse data = response.getData();
                if (data != null) {
                    callback.onReceiveUserInfo(data.getUserId(), data.getUserName(), data.getAvataId());
                }
            }
            return null;
        });
    }

    private void startIncomingCallActivity() {
        CallType callType = VoIPEngine.getInstance().getCallType();
        // With no call type from the engine, no screen is opened.
        if (callType == null) return;
        String callerId = VoIPEngine.getInstance().getCallerId();
        if (callType == CallType.VIDEO) {
            InComingVideoCallActivity.startActivity(this, callerId);
        } else {
            InComingVoiceCallActivity.startActivity(this, callerId);
        }
    }

    private void startOutgoingCallActivity() {
        CallType callType = VoIPEngine.getInstance().getCallType();
        // With no call type from the engine, no screen is opened.
        if (callType == null) return;
        String calleeId = VoIPEngine.getInstance().getCalleeId();
        if (callType == CallType.VIDEO) {
            OutgoingVideoCallActivity.startActivity(this, calleeId);
        } else {
            OutgoingVoiceCallActivity.startActivity(this, calleeId);
        }
    }
}
