/*
 * Contract for starting outgoing voice or video calls and presenting incoming ones, each given a
 * context and peer info.
 */
package com.alvevel.newcall.base;

import android.content.Context;

import com.alvevel.ui.models.CallUserInfo;

public interface ICallAction {

	void makeVoiceCall(Context context, CallUserInfo userInfo);

	void makeVideoCall(Context context, CallUserInfo userInfo);

	void receiveVoiceCall(Context context, CallUserInfo userInfo);

	void receiveVideoCall(Context context, CallUserInfo userInfo);

}
