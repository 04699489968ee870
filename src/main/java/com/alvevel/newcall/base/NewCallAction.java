/*
 * Implements call actions with the VoIP engine and CallService. Outgoing calls pass the signed-in
 * user's id and name from UserPrefs along with the peer's id and caller name. Incoming calls start
 * the service with the peer's id, name, avatar and notify message.
 */
package com.alvevel.newcall.base;

import android.content.Context;

import com.app.voipengine.VoIPEngine;
import com.alvevel.newcall.service.CallService;
import com.alvevel.prefers.UserPrefs;
import com.alvevel.ui.models.CallUserInfo;

public class NewCallAction implements ICallAction {

	@Override public void makeVoiceCall(Context context,
		CallUserInfo userInfo) {

		// The last argument is false here and true in makeVideoCall, the only difference between
		// the two.
		VoIPEngine.getInstance().requestCall(UserPrefs.Companion.get().getUserId(), userInfo.getUserId(),
			UserPrefs.Companion.get().getUserName(), userInfo.getCallerName(), false);
	}

	@Override public void makeVideoCall(Context context,
		CallUserInfo userInfo) {

		VoIPEngine.getInstance().requestCall(UserPrefs.Companion.get().getUserId(), userInfo.getUserId(),
			UserPrefs.Companion.get().getUserName(), userInfo.getCallerName(), true);
	}

	@Override public void receiveVoiceCall(Context context,
		CallUserInfo userInfo) {

		CallService.startVoiceCall(context, userInfo.getUserId(), userInfo.getUserName(), userInfo.getAvatarId(), userInfo.getNotifyMessage());
	}

	@Override public void receiveVideoCall(Context context,
		CallUserInfo userInfo) {

		CallService.startVideoCall(context, userInfo.getUserId(), userInfo.getUserName(), userInfo.getAvatarId(), userInfo.getNotifyMessage());
	}

}
