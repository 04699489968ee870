/*
 * Base for the incoming-call screen, built on the ringing base. While ringing, it follows
 * ringer-mode changes to start or stop engine vibration. It answers the call at once if launched
 * or re-delivered with ACTION_ANSWER_CALL. The ringer receiver is dropped at STREAM_READY or on
 * destroy, whichever comes first.
 */
package com.alvevel.newcall.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;

import com.app.voipengine.CallState;
import com.app.voipengine.VoIPEngine;
import com.alvevel.prefers.UserPrefs;

public abstract class BaseIncomingCallActivity extends BaseRingingCallActivity {

	public static final String ACTION_ANSWER_CALL = "action_answer_call";
	private final BroadcastReceiver mRingerModeChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Vibrates only when the vibration preference is true and the ringer is not silent; a
			// null preference counts as off, and a missing extra is read as normal mode.
			int ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);
			Boolean vibration = UserPrefs.Companion.get().isVibration();
			if (vibration != null && vibration && ringerMode != AudioManager.RINGER_MODE_SILENT) {
				VoIPEngine.getInstance().vibrate();
			} else {
				VoIPEngine.getInstance().stopVibrate();
			}
		}
	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		registerReceiver(mRingerModeChangedReceiver,
			new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
		handleAnswerCall(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleAnswerCall(intent);
	}

	/**
	 * Runs for the launch intent and for re-delivered ones.
	 */
	private void handleAnswerCall(Intent intent) {
		if (ACTION_ANSWER_CALL.equals(intent.getAction())) {
			VoIPEngine.getInstance().answerCall();
		}
	}

	@Override
	public void onStateChange(CallState newState, int stateCode, String errorMessage) {
		if (newState == CallState.STREAM_READY) {
			// No need to handle receive vibrate params after stream ready
			unregisterRingerModeChangedReceiver();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterRingerModeChangedReceiver();
	}

	/**
	 * Can run twice, at STREAM_READY and on destroy; the second unregister throws
	 * IllegalArgumentException, which is ignored.
	 */
	private void unregisterRingerModeChangedReceiver() {
		try {
			unregisterReceiver(mRingerModeChangedReceiver);
		} catch (IllegalArgumentException ignored) {
		}
	}
}
