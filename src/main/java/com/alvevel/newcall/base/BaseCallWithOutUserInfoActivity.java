/*
 * Base for call screens without peer profile lookup; it turns off unbind-chat-on-stop right after
 * the parent's creation.
 */
package com.alvevel.newcall.base;

import android.os.Bundle;

import com.alvevel.newcall.ChatBindableActivity;

public abstract class BaseCallWithOutUserInfoActivity extends ChatBindableActivity {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setUnbindChatOnStop(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
