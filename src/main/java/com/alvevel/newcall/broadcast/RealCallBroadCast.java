package com.alvevel.newcall.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Hears the phone's call state (TelephonyManager.ACTION_PHONE_STATE_CHANGED) and tells the call
 * screen when a real phone call is picked up (state OFFHOOK), so the app's call can give way.
 */
public class RealCallBroadCast extends BroadcastReceiver {

    public interface ReceiveRealCallListener {
        void onAnswerRealCall();
    }

    private final ReceiveRealCallListener listener;

    public RealCallBroadCast(ReceiveRealCallListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) && listener != null) {
            listener.onAnswerRealCall();
        }
    }
}
