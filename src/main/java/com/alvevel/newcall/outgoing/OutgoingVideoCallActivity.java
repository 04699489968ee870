/*
 * Shows an outgoing video call placed through the VoIP engine's singleton, from calling through
 * ringing until it connects or ends. onCreate builds the screen with a cancel button wired to the
 * engine. onStateChange then reacts on the UI thread: OUTGOING_RINGING changes the status text,
 * STREAM_READY starts InVideoCallActivity for the same user and finishes this screen, and
 * STREAM_END closes the screen together with its task.
 */
package com.alvevel.newcall.outgoing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.voipengine.CallState;
import com.app.voipengine.VoIPEngine;
import com.alvevel.R;
import com.alvevel.newcall.CallScreenViews;
import com.alvevel.newcall.base.BaseRingingCallActivity;
import com.alvevel.newcall.ongoing.InVideoCallActivity;
import com.alvevel.ui.models.CallUserInfo;

/**
 * An outgoing video call: calling, then ringing, with a button that cancels; once the call is
 * connected the video call screen takes over.
 */
public class OutgoingVideoCallActivity extends BaseRingingCallActivity {

    /**
     * Null until onCreate has run; both callbacks check it first.
     */
    private CallScreenViews views;

    /**
     * NEW_TASK lets the call start from a context without an activity; SINGLE_TOP keeps a repeated
     * start from stacking copies.
     */
    public static void startActivity(Context context, String calleeId) {
        Intent intent = new Intent(context, OutgoingVideoCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The callee's id goes under the base class's key, from which the userId passed on at
        // STREAM_READY is read.
        intent.putExtra(KEY_USER_ID, calleeId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        views = new CallScreenViews(this);
        // The callee's name is read from the engine, so it shows before any CallUserInfo arrives.
        views.setName(VoIPEngine.getInstance().getCalleeName());
        views.showOutgoing(R.string.call_status_calling, v -> VoIPEngine.getInstance().cancelCall());
    }

    @Override
    protected void handleCallUserInfo(CallUserInfo info) {
        if (views != null) {
            views.showUser(info);
        }
    }

    @Override
    public void onStateChange(CallState newState, int stateCode, String errorMessage) {
        // View changes must run on the UI thread, and engine callbacks may come from another one.
        runOnUiThread(() -> {
            // The posted block can run after the screen is gone, so it returns without doing
            // anything.
            if (views == null || isDestroyed()) {
                return;
            }
            if (newState == CallState.OUTGOING_RINGING) {
                views.showStatus(R.string.call_status_ringing);
            } else if (newState == CallState.STREAM_READY) {
                InVideoCallActivity.startActivity(this, userId);
                // Finishing here keeps back from returning to the ringing screen.
                finish();
            } else if (newState == CallState.STREAM_END) {
                destroyAndRemoveTask();
            }
        });
    }
}
