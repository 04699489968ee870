/*
 * Base for ringing screens: registers as an engine state listener for the activity's lifetime, and
 * cancels the VoIP call when a real phone call is answered.
 */
package com.alvevel.newcall.base;

import android.os.Bundle;

import com.app.voipengine.VoIPEngine;
import com.app.voipengine.VoIPStateChangeListener;

public abstract class BaseRingingCallActivity extends BaseCallWithUserInfoActivity implements VoIPStateChangeListener {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		VoIPEngine.getInstance().addVoIPStateChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VoIPEngine.getInstance().removeVoIPStateChangeListener(this);
	}

	@Override
	public void onAnswerRealCall() {
		VoIPEngine.getInstance().cancelCall();
	}

}
