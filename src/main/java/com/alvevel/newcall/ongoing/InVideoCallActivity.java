/*
 * Runs the screen of an ongoing video call on top of the VoIPEngine singleton. onCreate asks for
 * audio and camera permissions, creates the publisher, binds the views, and registers this
 * activity as the engine's state listener and video-view source. The engine then hands over local
 * and remote SurfaceViews through onReceiveLocalView and onReceiveRemoteView, and
 * isFocusRemoteVideo decides which one fills the large frame while a draggable small preview snaps
 * to a side edge. Taps on an overlay step through hiding the controls, hiding the preview and
 * showing both again. A chronometer seeded from the engine's start time can open a one-shot
 * buy-points popup, screenshots taken while the activity is started can trigger a warning dialog
 * and a server log, and STREAM_END or onDestroy ends the call.
 */
package com.alvevel.newcall.ongoing;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.core.view.GestureDetectorCompat;

import com.app.charin.newcall.api.CheckCallV2Response;
import com.app.voipengine.CallState;
import com.app.voipengine.VoIPEngine;
import com.app.voipengine.VoIPViewSource;
import com.base.utils.AppLog;
import com.base.utils.ImageUtil;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.alvevel.AddFlagsSecureRecord;
import com.alvevel.CircleImageRequest;
import com.alvevel.MyApplication;
import com.alvevel.R;
import com.alvevel.extensions.ViewExtensionsKt;
import com.alvevel.newcall.ScreenshotDetector;
import com.alvevel.newcall.WarningCaptureDialog;
import com.alvevel.newcall.api.AddScreenShootLogRequest;
import com.alvevel.ui.screens.callrating.view.CallRatingActivity;
import com.alvevel.newcall.api.CheckCallV2Request;
import com.alvevel.newcall.base.BaseInCallActivity;
import com.alvevel.newcall.other.AnimationUtils;
import com.alvevel.newcall.other.OnSingleClickListener;
import com.alvevel.newcall.other.SingleClickListener;
import com.alvevel.newcall.other.SingleTapView;
import com.alvevel.newcall.service.CallService;
import com.alvevel.prefers.UserPrefs;
import com.alvevel.ui.models.CallUserInfo;
import com.alvevel.ui.screens.buypoint.presenter.BuyPointUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class InVideoCallActivity extends BaseInCallActivity implements VoIPViewSource, View.OnClickListener, Chronometer.OnChronometerTickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Tag passed as the request id to checkCallV2.
     */
    public static final String CHECK_CALL_V2_REQUEST_ID = "CHECK_CALL_V2_REQUEST_ID";
    /**
     * Tag passed as the request id to addScreenShootLog.
     */
    public static final String ADD_SCREEN_SHOOT_LOG = "add_screen_shoot_log";
    private PopupWindow popupWindowBeauty;
    /**
     * Local mic state, flipped by the mic button and sent inverted to muteAudio.
     */
    private boolean isEnableMicrophone = true;
    /**
     * Local camera state, also read by hideLocalView and the animation listener to decide whether
     * the preview may be hidden or restored.
     */
    private boolean isEnableLocalVideo = true;
    /**
     * True while the remote stream fills mLayoutRemoteVideo and the local stream sits in the small
     * mLayoutLocalVideo. swapVideoView flips it, and setLocalVideoView and setRemoteVideoView read
     * it to pick the frame for each arriving view.
     */
    private boolean isFocusRemoteVideo = true;
    /**
     * Set when a tap hid the small preview. The animation listener clears it once it has shown the
     * preview again.
     */
    private boolean isHideLocalView = false;
    private WarningCaptureDialog warningCaptureDialog;
    /**
     * Lets the chronometer-driven buy-points popup fire at most once per activity instance.
     */
    private boolean isShowDialog = true;

    private ImageView mIvOnOffMic;
    private ImageView mIvOnOffVideo;
    private ImageView mIvCameraSwitcher;
    private FrameLayout mLayoutRemoteVideo;
    private FrameLayout mLayoutLocalVideo;
    private FrameLayout mLayoutLocalVideoContainer;
    private Chronometer mTvDurationCall;
    private ImageView mBtnEndCall;
    private View mLayoutControlBottom;
    private View mLayoutControlTop;
    private TextView mTvUserName;
    private ImageView mIvAvatar;
    private ImageView mIvPointInCall;
    private View mTouchView;
    private TextView tvWatermark;
    /**
     * Target visibility of both control bars. It is set before the slide animation starts and read
     * in onAnimationEnd to apply the final visibility.
     */
    private boolean mShowControl = true;

    private ImageView mBeautyView;

    /**
     * Saved in onCreate so onDestroy can end this exact session if the call is still running.
     */
    private String sessionId;

    /**
     * Step of the tap cycle while the remote stream is focused: 0 means controls shown, 1 controls
     * hidden, 2 controls and preview hidden. hideControl, hideLocalView and showControl set it.
     */
    private int numberClick = 0;
    /**
     * Both stay null until the engine delivers them. handleTouch and swapVideoView do nothing
     * until both are set.
     */
    private SurfaceView localVideoView;
    private SurfaceView remoteVideoView;

    /**
     * Holds the screenshot subscription, disposed in onDestroy.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private ScreenshotDetector screenshotDetector;
    /**
     * Keeps the warning dialog from stacking. The dialog's dismiss callback clears it.
     */
    private boolean isShowingWarningCaptureDialog;

    /**
     * Touch handler for the small preview. The preview follows the finger inside the padded bounds
     * of boundView and snaps to the nearer left or right edge on release. A tap passes the view to
     * onSingleTapCallback, at most once per TOUCH_DELAY ms.
     */
    private static class OnTouchCaptureView implements View.OnTouchListener {
        /**
         * Minimum gap in milliseconds between two accepted taps, measured with elapsedRealtime.
         */
        private static final int TOUCH_DELAY = 1500;
        /**
         * Duration in milliseconds of the snap animation.
         */
        private static final int DELAY = 250;
        private final Context context;
        private final View boundView;
        private final GestureDetectorCompat gestureDetector;
        private final Consumer<View> onSingleTapCallback;
        /**
         * Bounds are measured once, on the first ACTION_DOWN, because views have no size before
         * layout. Later size changes are not picked up.
         */
        private boolean isSettingDone = false;
        /**
         * Starts at 0, so the first tap is always accepted once more than 1500 ms have passed
         * since boot.
         */
        private long mLastClickTime = 0;

        private float sizeX;
        private float sizeY;

        /**
         * Offset from the raw touch point to the view's top-left corner, captured on ACTION_DOWN
         * so the view keeps its grab point while dragging.
         */
        private float dX;
        private float dY;

        /**
         * Centre of boundView. clamp compares the preview's centre with boundCenterX to choose a
         * side.
         */
        private float boundCenterX;
        private float boundCenterY;

        /**
         * Allowed range for the view's x and y: the bound rectangle inset by voip_padding, with
         * the view's own size taken off the right and bottom so it stays fully inside.
         */
        private float edgeTop;
        private float edgeLeft;
        private float edgeRight;
        private float edgeBottom;

        public OnTouchCaptureView(Context context, View boundView, Consumer<View> onSingleTapCallback) {
            this.context = context;
            this.boundView = boundView;

            this.onSingleTapCallback = onSingleTapCallback;
            this.gestureDetector = new GestureDetectorCompat(context, new SingleTapView());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw screen coordinates are used so the offset stays stable while the view itself
            // moves under the finger.
            final float x = event.getRawX();
            final float y = event.getRawY();
            final float currentX = x + dX;
            final float currentY = y + dY;

            // When the gesture detector handles the event, it counts as a tap. The callback fires
            // if the debounce allows it, the view snaps into place, and the switch below is
            // skipped for this event.
            if (gestureDetector.onTouchEvent(event)) {
                // Example: taps at elapsedRealtime 10000 and 11000 ms are 1000 ms apart, not above
                // 1500, so only the first one reaches the callback.
                if (SystemClock.elapsedRealtime() - mLastClickTime > TOUCH_DELAY) {
                    mLastClickTime = SystemClock.elapsedRealtime();
                    onSingleTapCallback.accept(v);
                }

                // The snap after a tap follows the same edge rule as a release.
                final float[] moveResult = clamp(currentX, currentY);
                final float moveX = moveResult[0];
                final float moveY = moveResult[1];

                v.animate()
                        .x(moveX)
                        .y(moveY)
                        .setDuration(DELAY)
                        .setInterpolator(new AccelerateInterpolator())
                        .start();
                return true;
            }

            switch (event.getActionMasked()) {
                // Measures the bounds on first touch and records the grab offset. Returning true
                // keeps MOVE and UP events coming to this listener.
                case MotionEvent.ACTION_DOWN -> {
                    setting(v);
                    // Example: view at x 800 and finger at rawX 850 give dX -50; moving the finger
                    // to 900 puts the view at 850.
                    dX = v.getX() - x;
                    dY = v.getY() - y;
                    return true;
                }

                case MotionEvent.ACTION_MOVE -> {
                    // Each axis is clamped into [edgeLeft, edgeRight] and [edgeTop, edgeBottom].
                    // Any running snap animation is cancelled first, so the zero-duration move
                    // follows the finger without lag.
                    final float moveX = currentX < edgeLeft ? edgeLeft : currentX > edgeRight ? edgeRight : currentX;
                    final float moveY = currentY < edgeTop ? edgeTop : currentY > edgeBottom ? edgeBottom : currentY;
                    v.animate().cancel();
                    v.animate()
                            .x(moveX)
                            .y(moveY)
                            .setDuration(0)
                            .start();
                    return true;
                }

                // On release the view snaps horizontally to the nearer side and keeps its clamped
                // vertical position.
                case MotionEvent.ACTION_UP -> {
                    final float[] moveResult = clamp(currentX, currentY);
                    final float moveX = moveResult[0];
                    final float moveY = moveResult[1];

                    v.animate()
                            .x(moveX)
                            .y(moveY)
                            .setDuration(DELAY)
                            .setInterpolator(new AccelerateInterpolator())
                            .start();
                    return true;
                }
            }

            // Other actions, such as CANCEL, are not consumed and leave the view where it is.
            return false;
        }

        /**
         * Picks edgeRight when the view's horizontal centre (currentX + sizeX / 2) lies right of
         * boundCenterX, otherwise edgeLeft; y is only clamped. Example: boundView at x 0 and width
         * 1000 gives a centre of 500, so a 200-wide view at currentX 450 (centre 550) snaps to
         * edgeRight.
         */
        private float[] clamp(float currentX, float currentY) {
            final float borderX = ((currentX + sizeX / 2) > boundCenterX) ? edgeRight : edgeLeft;
            final float borderY = currentY < edgeTop ? edgeTop : currentY > edgeBottom ? edgeBottom : currentY;

            return new float[] {
                    borderX,
                    borderY
            };
        }

        /**
         * Computes size and edges once from the current layout. Example: boundView at (0,0) sized
         * 1080x1920, padding 16 and view 216x384 give edgeLeft 16, edgeTop 16, edgeRight 848 and
         * edgeBottom 1520.
         */
        private void setting(View view) {
            if (isSettingDone) {
                return;
            }

            isSettingDone = true;

            // Set size
            sizeX = view.getWidth();
            sizeY = view.getHeight();

            // Set Pos
            final float boundWidth = boundView.getWidth();
            final float boundHeight = boundView.getHeight();
            boundCenterX = boundView.getX() + boundWidth / 2;
            boundCenterY = boundView.getY() + boundHeight / 2;

            // voip_padding in pixels keeps the preview away from the bound view's border.
            final int paddingLength = context.getResources().getDimensionPixelSize(R.dimen.voip_padding);
            edgeTop = boundView.getY() + paddingLength;
            edgeLeft = boundView.getX() + paddingLength;
            edgeBottom = boundView.getY() + boundHeight - paddingLength - sizeY;
            edgeRight = boundView.getX() + boundWidth - paddingLength - sizeX;
        }
    }

    public static void startActivity(Context context, final String userId) {
        context.startActivity(createIntent(context, userId));
    }

    public static Intent createIntent(Context context, final String userId) {
        // NEW_TASK lets a context that is not an activity, such as a service, start this screen.
        // SINGLE_TOP reuses an instance already on top instead of stacking another.
        final Intent intent = new Intent(context, InVideoCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("key_user_id", userId);
        return intent;
    }

    @Override
    protected void updateCallNotification(String title, String text, String info) {
        CallService.updateInCallNotification(this, title, text, info, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_video_call);

        requestCallPermissions();

        VoIPEngine.getInstance().createPublisher();
        checkCall();
        initViews();
        initActions();
        updatePreviewSize();
        startDurationCount();

        VoIPEngine.getInstance().addVoIPStateChangeListener(this);
        VoIPEngine.getInstance().setVoIPViewSource(this);

        // Read after registration and kept for onDestroy.
        sessionId = VoIPEngine.getInstance().getSessionId();

        // Video calls start on the loudspeaker.
        VoIPEngine.getInstance().enableSpeaker(true);

        // The dismiss callback clears isShowingWarningCaptureDialog so a later screenshot can show
        // the dialog again. The lambda returns null because the callback type expects a returned
        // value.
        warningCaptureDialog = new WarningCaptureDialog(() -> {
            onDismissWarningCaptureDialog();
            return null;
        });

        this.screenshotDetector = new ScreenshotDetector(this);
        // throttleFirst lets only the first event in each 250 ms window through, so one capture
        // that produces several events warns once. The detector runs only between onStart and
        // onStop.
        this.disposables.add(
                screenshotDetector.getCaptureSubject()
                        .throttleFirst(250, TimeUnit.MILLISECONDS)
                        .subscribe(event -> handleUserCaptureScreen())
        );

        // Posted so the size is read after the first layout, when the remote frame has its real
        // width and height.
        mLayoutRemoteVideo.post(() -> VoIPEngine.getInstance().setRemoteSize(mLayoutRemoteVideo.getWidth(), mLayoutRemoteVideo.getHeight()));
    }

    private void onDismissWarningCaptureDialog() {
        isShowingWarningCaptureDialog = false;
    }

    /**
     * Only users whose stored gender value is 0 are logged and warned. For other users,
     * screenshots are ignored.
     */
    private void handleUserCaptureScreen() {
        if (UserPrefs.Companion.get().getGender() == 0) {
            uploadUserWarnedInfo();
            showWaringCaptureDialog();
        }
    }

    /**
     * Sends the current user's id and the inherited userId of the call partner to the screenshot
     * log endpoint. Both callbacks ignore the outcome, so a failure is neither retried nor shown.
     */
    private void uploadUserWarnedInfo() {
        final String userId = UserPrefs.Companion.get().getUserId();
        final AddScreenShootLogRequest request = new AddScreenShootLogRequest(userId, this.userId);
        MyApplication.Companion.get()
                .getApi()
                .addScreenShootLog(
                        ADD_SCREEN_SHOOT_LOG,
                        request,
                        (requestId, error) -> {
                            return null;
                        },
                        (requestId, response) -> {
                            return null;
                        }
                );
    }

    /**
     * The flag covers the gap after show() and before the fragment's dialog exists. The isShowing
     * check covers a dialog already on screen, and synchronized keeps two checks from overlapping.
     */
    private synchronized void showWaringCaptureDialog() {
        if (warningCaptureDialog != null &&
                (warningCaptureDialog.getDialog() == null || !warningCaptureDialog.getDialog().isShowing()) &&
                !isShowingWarningCaptureDialog) {
            warningCaptureDialog.show(getSupportFragmentManager(), "");
            isShowingWarningCaptureDialog = true;
        }
    }

    /**
     * Builds the beauty popup on first use. Both sliders range from 0 to 100 and report to
     * onProgressChanged, which tells them apart by id. The popup is focusable and closes on an
     * outside touch.
     */
    private void initBeautyView() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_beauty, null);
        SeekBar seekBarBeauty = view.findViewById(R.id.seekBarBeauty);
        seekBarBeauty.setMax(100);
        SeekBar seekBarTone = view.findViewById(R.id.seekBarTone);
        seekBarTone.setMax(100);
        seekBarBeauty.setOnSeekBarChangeListener(this);
        seekBarTone.setOnSeekBarChangeListener(this);

        popupWindowBeauty = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindowBeauty.setOutsideTouchable(true);
    }

    /**
     * After the first layout pass of the remote frame, sizes the preview container to 20% of that
     * frame in each dimension, e.g. 1080x1920 gives 216x384.
     */
    private void updatePreviewSize() {
        mLayoutRemoteVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, so later layout passes, including the one that setLayoutParams
                // below triggers, do not resize again.
                mLayoutRemoteVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int w = mLayoutRemoteVideo.getMeasuredWidth();
                int h = mLayoutRemoteVideo.getMeasuredHeight();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLayoutLocalVideoContainer.getLayoutParams();
                params.width = (int) (w * 0.2);
                params.height = (int) (h * 0.2);
                mLayoutLocalVideoContainer.setLayoutParams(params);
            }
        });
    }

    private void initViews() {
        mLayoutLocalVideoContainer = findViewById(R.id.layoutLocalVideoContainer);
        mLayoutLocalVideo = findViewById(R.id.layoutLocalVideo);
        mLayoutRemoteVideo = findViewById(R.id.layoutRemoteVideo);
        mLayoutControlBottom = findViewById(R.id.control_bottom);
        mLayoutControlTop = findViewById(R.id.control_top);
        mTouchView = findViewById(R.id.touch);
        mBtnEndCall = findViewById(R.id.btnEnd);
        mIvOnOffMic = findViewById(R.id.ivOnOffMic);
        mIvOnOffVideo = findViewById(R.id.ivOnOffVideo);
        mTvUserName = findViewById(com.alvevel.alvevel.R.id.tvUserName);
        mTvDurationCall = findViewById(R.id.tvDurationCall);
        mIvAvatar = findViewById(com.alvevel.alvevel.R.id.ivAvatar);
        mIvPointInCall = findViewById(R.id.ivPointInCall);
        mIvCameraSwitcher = findViewById(R.id.ivCameraSwitcher);
        mBeautyView = findViewById(R.id.ivBeauty);


        tvWatermark = findViewById(R.id.tvWatermark);

        // The buy-points button is hidden when the stored gender value is 1 and shown for any
        // other value.
        if (UserPrefs.Companion.get().getGender() == 1) {
            mIvPointInCall.setVisibility(View.GONE);
        } else {
            mIvPointInCall.setVisibility(View.VISIBLE);
        }

        // Corner placement comes from user preferences. The cast is guarded because only
        // FrameLayout params carry gravity.
        if (mLayoutRemoteVideo.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            setGravityPreviewView((FrameLayout.LayoutParams) mLayoutRemoteVideo.getLayoutParams());
        }
    }

    private void initActions() {
        mBtnEndCall.setOnClickListener(onSingleClickListener);
        mIvOnOffMic.setOnClickListener(this);
        mIvOnOffVideo.setOnClickListener(this);
        mIvCameraSwitcher.setOnClickListener(this);
        mBeautyView.setOnClickListener(this);
        mIvPointInCall.setOnClickListener(new SingleClickListener() {
            @Override
            public void onClicked(View v) {
                showPopupBuyPoint();
            }
        });

        mTvDurationCall.setOnChronometerTickListener(this);
        // The preview container drags within the remote frame's bounds, and a tap on it swaps the
        // two streams.
        mLayoutLocalVideoContainer.setOnTouchListener(new OnTouchCaptureView(this, mLayoutRemoteVideo, v -> swapVideoView()));
        // onDown returns true so the overlay consumes the down event and keeps receiving the rest
        // of the gesture, which onSingleTapUp needs in order to fire.
        mTouchView.setOnTouchListener(new View.OnTouchListener() {
            private final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(InVideoCallActivity.this,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDown(MotionEvent e) {
                            return true;
                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            handleTouch();
                            return true;
                        }
                    });

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Activated marks the off look: the icon is activated when the mic is disabled. setCameraIcon
     * follows the same rule.
     */
    private void setMicIcon(boolean enable) {
        mIvOnOffMic.setActivated(!enable);
    }

    private void setCameraIcon(boolean enable) {
        mIvOnOffVideo.setActivated(!enable);
    }

    @Override
    public void onClick(View v) {
        // The mic toggle flips its flag and mutes the engine with the inverse. The video toggle
        // goes through checkEnableLocalVideo so view visibility and the switch button follow.
        // Beauty builds its popup on the first click and shows it at the bottom.
        switch (v.getId()) {
            case R.id.ivOnOffMic:
                isEnableMicrophone = !isEnableMicrophone;
                VoIPEngine.getInstance().muteAudio(!isEnableMicrophone);
                setMicIcon(isEnableMicrophone);
                break;
            case R.id.ivOnOffVideo:
                isEnableLocalVideo = !isEnableLocalVideo;
                checkEnableLocalVideo(isEnableLocalVideo);
                break;
            case R.id.ivCameraSwitcher:
                VoIPEngine.getInstance().swapCamera();
                break;
            case R.id.ivBeauty:
                if (popupWindowBeauty == null) {
                    initBeautyView();
                }
                popupWindowBeauty.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        // Whole seconds since the chronometer base. startDurationCount moved that base back by the
        // call's age, so the count includes time spent before this screen opened. Example: a
        // threshold of 60 fires on the first tick with time 60, and isShowDialog blocks every
        // later tick.
        int time = (int) (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
        AppLog.INSTANCE.d("Call time: " + time);
        if (UserPrefs.Companion.get().getNeedToShowCallNoti() &&
                time >= UserPrefs.Companion.get().getTimeToShowNoti() && isShowDialog) {
            isShowDialog = false;

            showPopupBuyPoint();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Slider progress from 0 to 100 goes straight to the engine as the beauty or tone level.
        switch (seekBar.getId()) {
            case R.id.seekBarBeauty:
                VoIPEngine.getInstance().setBeautyLevel(progress);
                break;
            case R.id.seekBarTone:
                VoIPEngine.getInstance().setToneLevel(progress);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Turns the engine's camera on or off and updates the icon. It hides or shows the local view
     * only if that view has arrived, then re-evaluates the switch-camera button.
     */
    public void checkEnableLocalVideo(boolean enable) {
        VoIPEngine.getInstance().enableCamera(enable);
        setCameraIcon(enable);
        if (localVideoView != null) {
            if (enable) {
                localVideoView.setVisibility(View.VISIBLE);
            } else {
                localVideoView.setVisibility(View.GONE);
            }
        }

        syncSwitchCameraButton();
    }

    /**
     * Camera switching is enabled only while the remote stream is focused and the device reports
     * more than one camera.
     */
    private void syncSwitchCameraButton() {
        if (isFocusRemoteVideo && Camera.getNumberOfCameras() > 1)
            mIvCameraSwitcher.setEnabled(true);
        else
            mIvCameraSwitcher.setEnabled(false);
    }

    /**
     * With remote focused, taps walk the numberClick cycle. With local focused, they only toggle
     * the controls.
     */
    private void handleTouch() {
        if (localVideoView == null || remoteVideoView == null) {
            return;
        }

        if (isFocusRemoteVideo) {
            handleTouchRemote();
        } else {
            handleTouchLocal();
        }
    }

    /**
     * Cycle: 0 hides the controls and moves to 1, 1 hides the preview and moves to 2, 2 shows the
     * controls and returns to 0. Three taps from a fresh screen return to the start.
     */
    private void handleTouchRemote() {
        switch (numberClick) {
            case 0:
                hideControl();
                break;
            case 1:
                hideLocalView();
                break;
            case 2:
                showControl();
                break;
        }
    }

    private void handleTouchLocal() {
        if (mShowControl) {
            hideControl();
        } else {
            showControl();
        }
    }

    /**
     * Starts slide animations on both bars, passing 1 for the bottom bar, -1 for the top bar and
     * the bottom bar's height as distance. Visibility is applied only in onAnimationEnd, which
     * reads mShowControl.
     */
    private void hideControl() {
        mShowControl = false;
        Animation animation = AnimationUtils.animationSlide(
                1,
                mLayoutControlBottom.getHeight(),
                false);
        animation.setAnimationListener(animationListener);
        mLayoutControlBottom.startAnimation(animation);

        Animation animationTop = AnimationUtils.animationSlide(
                -1,
                mLayoutControlBottom.getHeight(),
                false);
        animationTop.setAnimationListener(animationListener);
        mLayoutControlTop.startAnimation(animationTop);

        numberClick = 1;
    }

    /**
     * Mirror of hideControl with the show flag. onAnimationEnd then makes the bars visible and
     * restores a preview that hideLocalView hid.
     */
    private void showControl() {
        mShowControl = true;
        Animation animation = AnimationUtils.animationSlide(
                1,
                mLayoutControlBottom.getHeight(),
                true);
        animation.setAnimationListener(animationListener);
        mLayoutControlBottom.startAnimation(animation);

        Animation animationTop = AnimationUtils.animationSlide(
                -1,
                mLayoutControlBottom.getHeight(),
                true);
        animationTop.setAnimationListener(animationListener);
        mLayoutControlTop.startAnimation(animationTop);

        numberClick = 0;
    }

    /**
     * With local video off there is no preview to hide, so the cycle goes straight to showing the
     * controls. Otherwise both the frame and the SurfaceView are hidden and the cycle moves to
     * step 2.
     */
    private void hideLocalView() {
        if (!isEnableLocalVideo) {
            showControl();
        } else {
            mLayoutLocalVideo.setVisibility(View.GONE);
            localVideoView.setVisibility(View.GONE);
            isHideLocalView = true;
            numberClick = 2;
        }
    }

    public void dismissBuyPoint() {

    }

    /**
     * Shared by the points button and the chronometer threshold.
     */
    protected void showPopupBuyPoint() {
        BuyPointUtils.INSTANCE.showDialog(this, 3);
    }

    @Override
    public void onReceiveRemoteView(SurfaceView remoteView) {
        setRemoteVideoView(remoteView);
    }

    @Override
    public void onReceiveLocalView(SurfaceView localView) {
        setLocalVideoView(localView);
    }

    private void setGravityPreviewView(FrameLayout.LayoutParams params) {
        // Values 2, 3 and 4 select top-end, bottom-end and bottom-start. Any other value falls
        // back to top-start.
        int videoLocation = UserPrefs.Companion.get().getVideoLocation();
        if (videoLocation == 2) {
            params.gravity = Gravity.END | Gravity.TOP;
        } else if (videoLocation == 3) {
            params.gravity = Gravity.END | Gravity.BOTTOM;
        } else if (videoLocation == 4) {
            params.gravity = Gravity.START | Gravity.BOTTOM;
        } else {
            params.gravity = Gravity.START | Gravity.TOP;
        }
    }

    private void swapVideoView() {
        // Both video views must have arrived before they can be swapped
        if (localVideoView == null || remoteVideoView == null) {
            return;
        }

        // Both frames are emptied before re-adding, since a view can have only one parent. The
        // view in the small frame gets setZOrderOnTop(true) so its surface draws above the
        // full-size one.
        isFocusRemoteVideo = !isFocusRemoteVideo;
        mLayoutRemoteVideo.removeAllViews();
        mLayoutLocalVideo.removeAllViews();

        if (isFocusRemoteVideo) {
            localVideoView.setZOrderOnTop(true);
            remoteVideoView.setZOrderOnTop(false);

            mLayoutRemoteVideo.addView(remoteVideoView);
            mLayoutLocalVideo.addView(localVideoView);
        } else {
            remoteVideoView.setZOrderOnTop(true);
            localVideoView.setZOrderOnTop(false);

            mLayoutRemoteVideo.addView(localVideoView);
            mLayoutLocalVideo.addView(remoteVideoView);
        }
    }

    /**
     * Detaches the view from any previous parent first, because addView throws for a view that
     * already has one. The view then fills the large frame when remote is focused, or sits on top
     * in the small frame otherwise.
     */
    private void setRemoteVideoView(SurfaceView remoteVideoView) {
        if (remoteVideoView == null) {
            return;
        }

        ViewExtensionsKt.selfRemoveFromParent(remoteVideoView);
        this.remoteVideoView = remoteVideoView;
        AddFlagsSecureRecord.INSTANCE.checkAccountGeneralIsLogin(this.remoteVideoView);
        if (isFocusRemoteVideo) {
            mLayoutRemoteVideo.removeAllViews();
            this.remoteVideoView.setZOrderOnTop(false);
            mLayoutRemoteVideo.addView(this.remoteVideoView);
        } else {
            mLayoutLocalVideo.removeAllViews();
            this.remoteVideoView.setZOrderOnTop(true);
            mLayoutLocalVideo.addView(this.remoteVideoView);
        }
    }

    /**
     * Same placement rule as setRemoteVideoView with the frames reversed: the local view sits on
     * top in the small frame while remote is focused.
     */
    private void setLocalVideoView(SurfaceView localVideoView) {
        if (localVideoView == null) {
            return;
        }

        ViewExtensionsKt.selfRemoveFromParent(localVideoView);
        localVideoView.setZOrderOnTop(true);
        this.localVideoView = localVideoView;
        AddFlagsSecureRecord.INSTANCE.checkAccountGeneralIsLogin(this.localVideoView);
        if (isFocusRemoteVideo) {
            mLayoutLocalVideo.removeAllViews();
            this.localVideoView.setZOrderOnTop(true);
            mLayoutLocalVideo.addView(this.localVideoView);
        } else {
            mLayoutRemoteVideo.removeAllViews();
            this.localVideoView.setZOrderOnTop(false);
            mLayoutRemoteVideo.addView(this.localVideoView);
        }
    }

    @Override
    public void onRemoteStatusChange(boolean isOn) {
        handleRemoteChange(isOn);
    }

    /**
     * runOnUiThread makes the visibility change run on the main thread, whichever thread the
     * engine calls from. Nothing happens before the remote view exists.
     */
    private void handleRemoteChange(boolean isOn) {
        runOnUiThread(() -> {
            if (remoteVideoView != null) {
                if (isOn) {
                    remoteVideoView.setVisibility(View.VISIBLE);
                } else {
                    remoteVideoView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Keeps the displayed time continuous. The call's age comes from the wall clock
     * (currentTimeMillis) and is subtracted from elapsedRealtime, so only the difference is
     * carried over. Example: a call that started 90000 ms ago shows 01:30. A start time of 0
     * starts the display at 00:00.
     */
    private void startDurationCount() {
        long duration = 0;
        if (VoIPEngine.getInstance().getTimeStartCall() != 0) {
            duration = System.currentTimeMillis() - VoIPEngine.getInstance().getTimeStartCall();
        }
        mTvDurationCall.setBase(SystemClock.elapsedRealtime() - duration);
        mTvDurationCall.start();
    }

    @Override
    protected void handleCallUserInfo(CallUserInfo info) {
        super.handleCallUserInfo(info);
        String token = UserPrefs.Companion.get().getToken();
        String avatarId = info.getAvatarId();

        mTvUserName.setText(info.getUserName());

        if (!TextUtils.isEmpty(avatarId)) {
            CircleImageRequest request = new CircleImageRequest(token, avatarId);
            ImageUtil.INSTANCE.loadAvatarImage(this, request.toURL(), info.getGender(), mIvAvatar, Integer.MIN_VALUE, Integer.MIN_VALUE);
        } else {
            mIvAvatar.setImageResource(R.drawable.default_image);
        }

        tvWatermark.setText(String.format(getString(R.string.watermark_in_call),
                UserPrefs.Companion.get().getUserId(),
                UserPrefs.Companion.get().getUserId(),
                UserPrefs.Companion.get().getUserId(),
                UserPrefs.Companion.get().getUserId()));
    }

    /**
     * Asks for microphone and camera, plus BLUETOOTH_CONNECT on Android 12 (API S) and later,
     * where that permission is requested at runtime. Only a permanently denied RECORD_AUDIO
     * reaches handleNoPermission. When a rationale is due, the request continues without showing
     * one.
     */
    private void requestCallPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.CAMERA);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
        }

        Dexter.withContext(this)
                .withPermissions(permissions).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        List<PermissionDeniedResponse> list = report.getDeniedPermissionResponses();
                        for (PermissionDeniedResponse response : list) {
                            if (Manifest.permission.RECORD_AUDIO.equals(response.getPermissionName())) {
                                if (response.isPermanentlyDenied()) {
                                    handleNoPermission();
                                }
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    private void handleNoPermission() {

    }

    @Override
    public void onStateChange(CallState callState, final int errorCode, final String description) {
        if (callState == CallState.STREAM_END) {
            dismissBuyPoint();
            // a man rates the woman he talked with (CallRatingActivity's female_id)
            if (UserPrefs.Companion.get().getGender() == 0 && userId != null) {
                CallRatingActivity.Companion.start(this, userId);
            }
            destroyAndRemoveTask();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches call settings only when the current user is the callee. The success response sets
     * the popup preferences that onChronometerTick reads.
     */
    private void checkCall() {
        String userId = UserPrefs.Companion.get().getUserId();
        String calleeId = VoIPEngine.getInstance().getCalleeId();
        if (TextUtils.equals(userId, calleeId)) {
            String callerId = VoIPEngine.getInstance().getCallerId();
            requestCallInfo(callerId, calleeId);
        }
    }

    private void checkCallAfterBuy() {
        String callerId = VoIPEngine.getInstance().getCallerId();
        String calleeId = VoIPEngine.getInstance().getCalleeId();
        requestCallInfo(callerId, calleeId);
    }

    /**
     * Errors and unsuccessful responses are ignored, so the stored popup settings keep their
     * previous values.
     */
    private void requestCallInfo(String callerId, String calleeId) {
        final CheckCallV2Request request = new CheckCallV2Request(calleeId, 0, callerId);
        MyApplication.Companion.get().getApi().checkCallV2(CHECK_CALL_V2_REQUEST_ID, request, (requestId, error) -> {
            return null;
        }, (requestId, response) -> {
            if (response.isSuccess()) {
                handleCheckCall(response.getData());
            }
            return null;
        });
    }

    /**
     * Stores both values as returned. Null data leaves the preferences unchanged.
     */
    private void handleCheckCall(CheckCallV2Response response) {
        if (response != null) {
            final Boolean showDialogPurchasePoint = response.getShowDialogPurchasePoint();
            final Integer timeToShowDialog = response.getTimeToShowDialog();

            UserPrefs.Companion.get().setNeedToShowCallNoti(showDialogPurchasePoint);
            UserPrefs.Companion.get().setTimeToShowNoti(timeToShowDialog);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VoIPEngine.getInstance().removeVoIPStateChangeListener(this);
        VoIPEngine.getInstance().removeVoIPViewSource();
        if (!VoIPEngine.getInstance().isCallEnded()) {
            VoIPEngine.getInstance().endCall(sessionId);
        }
        mLayoutLocalVideo.removeAllViews();
        mLayoutRemoteVideo.removeAllViews();
        dismissBuyPoint();

        this.disposables.dispose();
    }

    /**
     * Shared by all four slide animations; each end applies the final visibility from
     * mShowControl. When the controls return, a preview hidden by the tap cycle is shown again,
     * but only if local video is still on.
     */
    private final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mShowControl) {
                mLayoutControlBottom.setVisibility(View.VISIBLE);
                mLayoutControlTop.setVisibility(View.VISIBLE);

                if (isHideLocalView && isEnableLocalVideo) {
                    mLayoutLocalVideo.setVisibility(View.VISIBLE);
                    localVideoView.setVisibility(View.VISIBLE);
                    isHideLocalView = false;
                }

            } else {
                // INVISIBLE rather than GONE keeps the bars' size, which hideControl and
                // showControl read as the slide distance.
                mLayoutControlBottom.setVisibility(View.INVISIBLE);
                mLayoutControlTop.setVisibility(View.INVISIBLE);

            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * The end button ends the call without a session id. Closing the screen is left to
     * onStateChange on STREAM_END.
     */
    private final OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onOneClick(View v) {
            int id = v.getId();
            if (id == R.id.btnEnd) {
                VoIPEngine.getInstance().endCall();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        this.screenshotDetector.stop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.screenshotDetector.start();
    }
}
