/*
 * Base for the active-call screen. It pauses the VoIP engine on stop and resumes it on start. It
 * ends the VoIP call when a real phone call is answered, and passes the fetched peer's id, name
 * and avatar to updateCallNotification.
 */
package com.alvevel.newcall.base;

import com.app.voipengine.VoIPEngine;
import com.app.voipengine.VoIPStateChangeListener;
import com.alvevel.ui.models.CallUserInfo;

public abstract class BaseInCallActivity extends BaseCallWithUserInfoActivity implements VoIPStateChangeListener {

	@Override
	protected void handleCallUserInfo(CallUserInfo info) {
		if (info != null) {
			updateCallNotification(info.getUserId(), info.getUserName(), info.getAvatarId());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		VoIPEngine.getInstance().pause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		VoIPEngine.getInstance().resume();
	}

	@Override
	public void onAnswerRealCall() {
		VoIPEngine.getInstance().endCall();
	}

	protected abstract void updateCallNotification(String userId, String userName, String avatarId);

}
