/*
 * Base for call screens that show the other party. onCreate reads the peer id from the launch
 * intent, requests that user's basic profile through the app API, and hands the built CallUserInfo
 * to the subclass's handleCallUserInfo. It also listens for phone-state broadcasts and audio-mode
 * changes, so that a real phone call triggers onAnswerRealCall, which each subclass defines. While
 * the activity lives, its window shows over the lock screen. Creation from saved state restarts
 * the process instead of rebuilding the call.
 */
package com.alvevel.newcall.base;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.app.voipengine.VoIPEngine;
import com.base.utils.AudioModeObserver;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.alvevel.AddFlagsSecureRecord;
import com.alvevel.MyApplication;
import com.alvevel.newcall.ChatBindableActivity;
import com.alvevel.newcall.broadcast.RealCallBroadCast;
import com.alvevel.ui.models.CallUserInfo;
import com.alvevel.ui.models.GetBasicInfoRequest;
import com.alvevel.ui.models.GetBasicInfoResponse;

public abstract class BaseCallWithUserInfoActivity extends ChatBindableActivity implements
	RealCallBroadCast.ReceiveRealCallListener, AudioModeObserver.OnAudioModeChangeListener {

	public static final String KEY_USER_ID = "key_user_id";
	protected String userId;
	/**
	 * onSaveInstanceState writes this key as true, so any bundle that reaches onCreate with it set
	 * marks a recreation rather than a fresh launch.
	 */
	private static final String KEY_ON_CONFIG_CHANGE = "KEY_ON_CONFIG_CHANGE";
	private RealCallBroadCast realCallBroadCast;
	private AudioModeObserver mAudioModeObserver;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// On recreation, all app notifications are cancelled and ProcessPhoenix restarts the app
		// process.
		if (bundle != null && bundle.getBoolean(KEY_ON_CONFIG_CHANGE, false)) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if (manager != null) {
				manager.cancelAll();
			}
			ProcessPhoenix.triggerRebirth(BaseCallWithUserInfoActivity.this);
		}
		updateFlagSecureRecord();
		mAudioModeObserver = new AudioModeObserver(this, this);
		mAudioModeObserver.startObserver();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
			WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
			WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
			WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// The activity closes itself and its task in two cases: it was recreated, or it opened
		// after the engine reported the call ended.
		if (bundle != null && bundle.getBoolean(KEY_ON_CONFIG_CHANGE, false)) {
			destroyAndRemoveTask();
		}
		if (VoIPEngine.getInstance() != null && VoIPEngine.getInstance().isCallEnded()) {
			destroyAndRemoveTask();
		}
		setUnbindChatOnStop(false);
		setCalling(true);

		Intent i = getIntent();
		if (i != null) {
			userId = i.getStringExtra(KEY_USER_ID);
		}
		// userId stays null if the intent lacks the extra; request errors are ignored, and only a
		// successful reply reaches handleGetBasicInfoResponse.
		GetBasicInfoRequest request = new GetBasicInfoRequest(userId);
		MyApplication.Companion.get().getApi().getBasicUserInfo("", request, (code, error) -> {
			return null;
		}, (response, data) -> {
			if (data.isSuccess()) {
				GetBasicInfoResponse response2 = data.getData();
				handleGetBasicInfoResponse(response2);
			}
			return null;
		});

		realCallBroadCast = new RealCallBroadCast(this);
		registerReceiver(realCallBroadCast, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}

	protected void handleGetBasicInfoResponse(GetBasicInfoResponse response2) {
		if (response2 != null) {
			response2.postExecute();
			String userName = response2.getUserName();
			String userId = response2.getUserId();
			String avataId = response2.getAvataId();
			int gender = response2.getGender();
			int age = response2.getAge();
			String regionTemp = response2.getRegionTemp();
			String jobTemp = response2.getJobTemp();
			CallUserInfo info = new CallUserInfo(userName, userId, avataId, gender, age, regionTemp, jobTemp);
			// The reply arrives asynchronously and may land after the activity was destroyed, so
			// the subclass is only called while it is alive.
			if (!isDestroyed()) {
				handleCallUserInfo(info);
			}
		}
	}

	protected abstract void handleCallUserInfo(CallUserInfo info);

	private void updateFlagSecureRecord() {
		AddFlagsSecureRecord.INSTANCE.checkAccountGeneralIsLogin(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the observer, drops the lock-screen flags set in onCreate and unregisters the
		// receiver registered there.
		mAudioModeObserver.clean();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
			WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
			WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
			WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		unregisterReceiver(realCallBroadCast);
	}

	/**
	 * Empty override: the back key does not close the call screen.
	 */
	@Override
	public void onBackPressed() {
	}

	public void destroyAndRemoveTask() {
		finishAndRemoveTask();
	}

	@Override
	public void onAudioModeChanged(int mode) {
		// Only mode 2 calls onAnswerRealCall, after which the observer is cleaned.
		if (mode == 2) {
			onAnswerRealCall();
			mAudioModeObserver.clean();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		bundle.putBoolean(KEY_ON_CONFIG_CHANGE, true);
		super.onSaveInstanceState(bundle);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
