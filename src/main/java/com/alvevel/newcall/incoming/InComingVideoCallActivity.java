/*
 * Shows an incoming video call from the VoIP engine's singleton and hands over to the video call
 * screen once media flows. onCreate builds the screen and wires answer and decline to the engine.
 * The engine then reports states through onStateChange, which passes each one to the base class
 * first and then acts on the UI thread: INCOMING_PICKUP shows connecting, STREAM_READY starts
 * InVideoCallActivity and finishes this screen, and STREAM_END closes the screen and its task.
 */
package com.alvevel.newcall.incoming;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.voipengine.CallState;
import com.app.voipengine.VoIPEngine;
import com.alvevel.R;
import com.alvevel.newcall.CallScreenViews;
import com.alvevel.newcall.base.BaseIncomingCallActivity;
import com.alvevel.newcall.ongoing.InVideoCallActivity;
import com.alvevel.ui.models.CallUserInfo;

/**
 * An incoming video call: rings with answer and decline; once the call is connected the video call
 * screen takes over.
 */
public class InComingVideoCallActivity extends BaseIncomingCallActivity {

    /**
     * Null until onCreate has run; both callbacks check it before touching the screen.
     */
    private CallScreenViews views;

    /**
     * NEW_TASK lets a caller without an activity, such as a service, start this screen, and
     * SINGLE_TOP keeps a second start from stacking another copy on top.
     */
    public static void startActivity(Context context, String callerId) {
        Intent intent = new Intent(context, InComingVideoCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The caller's id travels under the base class's key, which is where the userId used on
        // STREAM_READY comes from.
        intent.putExtra(KEY_USER_ID, callerId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The engine is asked for the caller's name directly, so a name appears before any
        // CallUserInfo arrives.
        views = new CallScreenViews(this);
        views.setName(VoIPEngine.getInstance().getCallerName());
        views.showIncoming(R.string.call_status_incoming_video,
                v -> VoIPEngine.getInstance().answerCall(),
                v -> VoIPEngine.getInstance().declineCall());
    }

    @Override
    protected void handleCallUserInfo(CallUserInfo info) {
        if (views != null) {
            views.showUser(info);
        }
    }

    @Override
    public void onStateChange(CallState newState, int stateCode, String errorMessage) {
        super.onStateChange(newState, stateCode, errorMessage);
        // Engine callbacks may come on another thread, and views may only be changed on the UI
        // thread; runOnUiThread runs the block at once when already on it.
        runOnUiThread(() -> {
            // The block can run after the screen was finished or destroyed, for example a state
            // that arrives just after STREAM_READY, so it stops there.
            if (views == null || isDestroyed()) {
                return;
            }
            if (newState == CallState.INCOMING_PICKUP) {
                views.showStatus(R.string.call_status_connecting);
            } else if (newState == CallState.STREAM_READY) {
                InVideoCallActivity.startActivity(this, userId);
                // Finishing after the start means back does not return to the ringing screen.
                finish();
            } else if (newState == CallState.STREAM_END) {
                destroyAndRemoveTask();
            }
        });
    }
}
