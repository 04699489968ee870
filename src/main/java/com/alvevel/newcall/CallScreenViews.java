package com.alvevel.newcall;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.voipengine.VoIPEngine;
import com.base.utils.ImageUtil;
import com.alvevel.CircleImageRequest;
import com.alvevel.R;
import com.alvevel.prefers.UserPrefs;
import com.alvevel.ui.models.CallUserInfo;

/**
 * The views of the ringing and voice call screens (layout activity_call): the partner's avatar and
 * name, a status line, the call's running time, and the answer, decline and end buttons. Only the
 * buttons that fit the screen's state are shown.
 */
public class CallScreenViews {

    private final Activity activity;
    private final ImageView ivAvatar;
    private final TextView tvUserName;
    private final TextView tvStatus;
    private final Chronometer chronometer;
    private final View btnAnswer;
    private final View btnDecline;
    private final View btnEnd;

    public CallScreenViews(Activity activity) {
        this.activity = activity;
        activity.setContentView(R.layout.activity_call);
        ivAvatar = activity.findViewById(R.id.ivCallAvatar);
        tvUserName = activity.findViewById(R.id.tvCallUserName);
        tvStatus = activity.findViewById(R.id.tvCallStatus);
        chronometer = activity.findViewById(R.id.chronometerCall);
        btnAnswer = activity.findViewById(R.id.btnCallAnswer);
        btnDecline = activity.findViewById(R.id.btnCallDecline);
        btnEnd = activity.findViewById(R.id.btnCallEnd);
    }

    public void setName(String name) {
        if (!TextUtils.isEmpty(name)) {
            tvUserName.setText(name);
        }
    }

    public void showUser(CallUserInfo info) {
        setName(info.getUserName());
        CircleImageRequest request = new CircleImageRequest(UserPrefs.Companion.get().getToken(), info.getAvatarId());
        ImageUtil.INSTANCE.loadCircleAvatarImage(activity, request.toURL(), info.getGender(), ivAvatar);
    }

    /** Ringing on the callee's side: answer and decline. */
    public void showIncoming(int statusRes, View.OnClickListener onAnswer, View.OnClickListener onDecline) {
        tvStatus.setText(statusRes);
        btnAnswer.setVisibility(View.VISIBLE);
        btnAnswer.setOnClickListener(onAnswer);
        btnDecline.setVisibility(View.VISIBLE);
        btnDecline.setOnClickListener(onDecline);
        btnEnd.setVisibility(View.GONE);
        chronometer.setVisibility(View.GONE);
    }

    /** Calling on the caller's side: the end button cancels the call. */
    public void showOutgoing(int statusRes, View.OnClickListener onCancel) {
        tvStatus.setText(statusRes);
        btnAnswer.setVisibility(View.GONE);
        btnDecline.setVisibility(View.GONE);
        btnEnd.setVisibility(View.VISIBLE);
        btnEnd.setOnClickListener(onCancel);
        chronometer.setVisibility(View.GONE);
    }

    public void showStatus(int statusRes) {
        tvStatus.setText(statusRes);
    }

    /** The call is connected: its running time and the end button. */
    public void showInCall(View.OnClickListener onEnd) {
        tvStatus.setText(R.string.call_status_in_call);
        btnAnswer.setVisibility(View.GONE);
        btnDecline.setVisibility(View.GONE);
        btnEnd.setVisibility(View.VISIBLE);
        btnEnd.setOnClickListener(onEnd);
        long start = VoIPEngine.getInstance().getTimeStartCall();
        long elapsed = start != 0 ? System.currentTimeMillis() - start : 0;
        chronometer.setBase(SystemClock.elapsedRealtime() - elapsed);
        chronometer.setVisibility(View.VISIBLE);
        chronometer.start();
    }

    public void stop() {
        chronometer.stop();
    }
}
