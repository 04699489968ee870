/*
 * Shows an outgoing voice call placed through the VoIP engine's singleton and stays as the call's
 * screen after it connects. onCreate builds the screen with a cancel button wired to the engine.
 * onStateChange reacts on the UI thread: OUTGOING_RINGING updates the status, STREAM_READY
 * switches the same views to the in-call layout with an end button, and STREAM_END stops the views
 * and closes the screen with its task.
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
import com.alvevel.ui.models.CallUserInfo;

/**
 * An outgoing voice call: calling, then ringing, with a button that cancels; once the call is
 * connected it stays as the call's screen, with its running time and the end button, until the
 * call ends.
 */
public class OutgoingVoiceCallActivity extends BaseRingingCallActivity {

    /**
     * Null until onCreate; every callback checks it before use.
     */
    private CallScreenViews views;

    /**
     * NEW_TASK allows a start from a non-activity context; SINGLE_TOP keeps a repeated start from
     * stacking copies.
     */
    public static void startActivity(Context context, String calleeId) {
        Intent intent = new Intent(context, OutgoingVoiceCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KEY_USER_ID, calleeId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        views = new CallScreenViews(this);
        // The callee's name comes from the engine, so it shows before any CallUserInfo arrives.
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
        // Engine callbacks may come off the UI thread; runOnUiThread moves the view work onto it.
        runOnUiThread(() -> {
            // Stops a block that runs after the screen was destroyed from touching its views.
            if (views == null || isDestroyed()) {
                return;
            }
            if (newState == CallState.OUTGOING_RINGING) {
                views.showStatus(R.string.call_status_ringing);
            } else if (newState == CallState.STREAM_READY) {
                // The screen stays; before connection the button cancels the call, after it the
                // button ends it.
                views.showInCall(v -> VoIPEngine.getInstance().endCall());
            } else if (newState == CallState.STREAM_END) {
                // The views are stopped first, while they still exist, and then the screen and its
                // task close.
                views.stop();
                destroyAndRemoveTask();
            }
        });
    }
}
