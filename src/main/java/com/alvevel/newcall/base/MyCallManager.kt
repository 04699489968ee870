/*
 * Runs an outgoing call from a confirmation dialog to a started voice or video call, and holds
 * small helpers for incoming calls and the call service. executeCall asks the user to confirm.
 * makeVoiceCall or makeVideoCall then checks the VoIP engine, and getBasicUserInfo fetches the
 * friend's basic info. checkSendRequestCall uses that info to decide whether the call may go
 * ahead. Only a true result sends the check-call request, and its success hands a CallUserInfo to
 * the call action chosen by socketUsed. One isLoadingInfo flag is shared by both requests.
 */
package com.alvevel.newcall.base

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.app.voipengine.VoIPEngine
import com.base.fragments.BaseAppFragment
import com.base.navigation.NavigationManager
import com.base.utils.CallUtil
import com.base.utils.DialogUtil
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.newcall.api.CheckCallV2Request
import com.alvevel.newcall.service.CallService
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.CallUserInfo
import com.alvevel.ui.models.GetBasicInfoRequest
import com.alvevel.ui.models.GetBasicInfoResponse
import com.alvevel.ui.screens.buypoint.presenter.BuyPointUtils
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.webview.view.WebViewAlvevelActivity
import com.alvevel.ui.screens.webview.view.WebViewAlvevelFragment

object MyCallManager {
    /**
     * Set while a basic-info or check-call request is pending. Every callback of both requests
     * clears it, and the check-call step sets it again before sending. It stays false while a
     * dialog from checkSendRequestCall is open, so the user can start another attempt from there.
     */
    private var isLoadingInfo: Boolean = false

    private fun getBasicUserInfo(
        activity: Activity,
        navigationManager: NavigationManager,
        updateStatusCall: (uid: String, isCalling: Boolean, voiceMatching: Boolean, videoMatching: Boolean) -> Unit,
        onCancel: () -> Boolean,
        onCall: () -> Unit,
        onForwardTutorial: () -> Unit,
        userName: String,
        friendId: String,
        typeCall: Int
    ) {
        // An attempt made while a request is pending is dropped silently. No callback runs, not
        // even onCancel.
        if (isLoadingInfo) return
        isLoadingInfo = true
        // One-slot holder, so the nested check-call callback can read the basic info that the
        // outer request fetched.
        val info = arrayOfNulls<GetBasicInfoResponse?>(1)
        val api = MyApplication.get().api
        // Unsuccessful lookups are ignored. A failed request runs onCancel so the caller is not
        // left waiting.
        api.getBasicUserInfo(
            "",
            GetBasicInfoRequest(friendId),
            { _, _ ->
                isLoadingInfo = false
                onCancel.invoke()
            },
            listener@{ _, response ->
                isLoadingInfo = false
                // If the response is not a success or has no data, the flag is already cleared and
                // nothing else happens.
                if (response.isSuccess) {
                    info[0] = response.data
                    val data = response.data ?: return@listener

                    // Only a true result goes on to the server check. False means
                    // checkSendRequestCall has already shown its own dialog or chose to do
                    // nothing.
                    if (checkSendRequestCall(
                            activity,
                            navigationManager,
                            updateStatusCall,
                            onCancel,
                            onCall,
                            onForwardTutorial,
                            userName,
                            friendId,
                            data,
                            typeCall
                        )
                    ) {
                        // If no user id is stored, an empty caller_id is sent.
                        val callerId = UserPrefs.get().userId.orEmpty()

                        isLoadingInfo = true
                        // A failed check-call request only clears the flag. Unlike a failed
                        // basic-info request, it does not run onCancel.
                        api.checkCallV2("", CheckCallV2Request(friendId, typeCall, callerId),
                            { _, _ -> isLoadingInfo = false },
                            { _, userInfo ->
                                isLoadingInfo = false
                                if (userInfo.isSuccess) {
                                    // info[0] holds the same response data that was checked
                                    // non-null before checkSendRequestCall ran.
                                    val basicInfo = info[0]!!
                                    // Built from the friend's basic info. callerName is then set
                                    // to the name passed into executeCall.
                                    val callUserInfo = CallUserInfo(
                                        basicInfo.userName,
                                        basicInfo.userId,
                                        basicInfo.avataId,
                                        basicInfo.gender,
                                        basicInfo.age,
                                        basicInfo.regionTemp,
                                        basicInfo.jobTemp);
                                    callUserInfo.callerName = userName;
                                    val data = userInfo.data
                                    // typeCall is 1 only when reached through makeVideoCall.
                                    // makeVoiceCall passes 0, so every non-1 value takes the voice
                                    // branch.
                                    if (typeCall == 1) {
                                        // The check-call response's socketUsed picks which call
                                        // action places the call.
                                        CallActionFactory.getCallAction(data!!.socketUsed)
                                            .makeVideoCall(activity, callUserInfo)
                                    } else {
                                        CallActionFactory.getCallAction(data!!.socketUsed)
                                            .makeVoiceCall(activity, callUserInfo)
                                    }
                                    val  showDialogPurchasePoint = data!!.showDialogPurchasePoint;
                                    val  timeToShowDialog = data!!.timeToShowDialog;
                                    // The purchase-point values from the check-call response are
                                    // copied into UserPrefs after the call starts and before
                                    // onCall runs.
                                    UserPrefs.get().needToShowCallNoti = showDialogPurchasePoint;
                                    UserPrefs.get().timeToShowNoti = timeToShowDialog;
                                    onCall.invoke()
                                } else if (userInfo.code == 70) {
                                    // Gender 0 gets the buy-point dialog, and only when the active
                                    // page is a BaseAppFragment. Any other gender goes to
                                    // showForNotPayPoint, which acts only for gender 1, so for
                                    // example gender 2 sees nothing.
                                    if (UserPrefs.get().gender == 0) {
                                        if (navigationManager.activePage is BaseAppFragment) {
                                            // While the tutorial frame is visible, the buy-point
                                            // dialog is skipped and onCancel runs instead.
                                            if (activity.findViewById<View>(com.alvevel.alvevel.R.id.frameTutorial).isShown) {
                                                onCancel.invoke()
                                            } else {
                                                // Video passes 3 and voice passes 2 to
                                                // BuyPointUtils.showDialog.
                                                if (typeCall == 1) {
                                                    BuyPointUtils.showDialog(
                                                        navigationManager.activePage as BaseAppFragment,
                                                        3
                                                    )
                                                } else {
                                                    BuyPointUtils.showDialog(
                                                        navigationManager.activePage as BaseAppFragment,
                                                        2
                                                    )
                                                }
                                            }
                                        }
                                    } else {
                                        showForNotPayPoint(activity, navigationManager);
                                    }
                                }
                            })
                    }
                }
            })
    }

    /**
     * Show dialog for not enough point in caller
     */
    fun showForNotPayPoint(activity: Activity, navigationManager: NavigationManager) {
        // Only gender 1 sees this dialog. For any other value the method returns without showing
        // anything.
        if (UserPrefs.get().gender == 1) {
            DialogUtil.showAlertDialog(activity, activity.getString(R.string.not_enough_point), activity.getString(R.string.not_enough_point_msg_not_pay_point),
                    activity.getString(R.string.not_enough_point_transfer),
                    { dialog, which ->
                        if (activity is MainAlvevelActivity) {
                            navigationManager.showPage(WebViewAlvevelFragment.newInstance(13))
                        } else {
                            WebViewAlvevelActivity.startBuyPointWebView(activity)
                        }
                    },
                    activity.getString(R.string.not_enough_point_later)
            )
        }
    }

    /**
     * Returns true only when all of these hold: age is verified or unknown, the friend is not
     * busy, and the friend is waiting for the same call type (voice for 0, video for 1). A false
     * result usually shows a dialog. It can also show nothing: callType 2 with an offline friend
     * returns false silently.
     */
    fun checkSendRequestCall(
            activity: Activity,
            navigationManager: NavigationManager,
            updateStatusCall: (uid: String, isCalling: Boolean, voiceMatching: Boolean, videoMatching: Boolean) -> Unit,
            onCancel: () -> Boolean,
            onCall: () -> Unit,
            onForwardTutorial: () -> Unit,
            userName: String,
            friendId: String,
            response: GetBasicInfoResponse,
            callType: Int
    ): Boolean {
        var result = false;
        // postExecute runs before any field of response is read below.
        response.postExecute();
        val callUserInfo = CallUserInfo();
        callUserInfo.avatarId = response.avataId ?: "";
        callUserInfo.age = (response.age);
        callUserInfo.region = (response.regionTemp);
        callUserInfo.job = (response.jobTemp);
        callUserInfo.userId = (response.userId);
        callUserInfo.gender = (response.gender);
        callUserInfo.userName = (response.userName);

        val callerId = UserPrefs.get().userId
        // The friend's status is reported before any check, so the caller is updated even when the
        // age check fails.
        updateStatusCall.invoke(response.userId, response.isCalling, response.isVoiceWaiting, response.isVideoWaiting);

        // A null isVerifiedAge counts as verified. Only an explicit false leads to the verify-age
        // dialog.
        if (UserPrefs.get().isVerifiedAge == null || UserPrefs.get().isVerifiedAge!!) {
            // A friend already in a call gets the busy dialog. Yes sends a call request through
            // CallUtil, and no runs onCancel.
            if (response.isCalling) {
                DialogUtil.showAlertDialog(activity, null, activity.getString(R.string.dialog_busy), activity.getString(R.string.common_yes),
                        { dialog: DialogInterface?, which: Int -> CallUtil.sendRequestCall(activity, callerId, response.userId, callType) },
                        activity.getString(R.string.common_no),
                        { dialog: DialogInterface?, which: Int -> onCancel.invoke() })
                result = false;
            } else {
                // The offline and online branches give the same result for each mix of waiting
                // flags. Waiting for the same type returns true. Waiting only for the other type
                // shows the request dialog with 1 for a voice call or 2 for a video call. Neither
                // flag shows 3.
                if (!response.isOnline) {
                    if (callType == 0) {
                        if (response.isVoiceWaiting) {
                            result = true;
                        } else if (response.isVideoWaiting) {
                            CallUtil.showDialogRequestCall(
                                activity,
                                callType,
                                1,
                                callerId,
                                response.userName,
                                response.userId,
                                response
                            );
                            result = false;
                        } else {
                                CallUtil.showDialogRequestCall(
                                activity,
                                callType,
                                3,
                                callerId,
                                response.userName,
                                response.userId,
                                response
                            );
                            result = false;
                        }
                    } else if (callType == 1) {
                        if (response.isVideoWaiting) {
                            result = true;
                        } else if (response.isVoiceWaiting) {
                            CallUtil.showDialogRequestCall(
                                activity,
                                callType,
                                2,
                                callerId,
                                response.userName,
                                response.userId,
                                response
                            );

                            result = false;
                        } else {
                            CallUtil.showDialogRequestCall(
                                activity,
                                callType,
                                3,
                                callerId,
                                response.userName,
                                response.userId,
                                response
                            )
                            result = false;
                        }
                    }
                } else {
                    if (response.isVideoWaiting || response.isVoiceWaiting) {
                        if (callType == 0) {
                            if (response.isVoiceWaiting) {
                                result = true;
                            } else {
                                CallUtil.showDialogRequestCall(
                                    activity,
                                    callType,
                                    1,
                                    callerId,
                                    response.userName,
                                    response.userId,
                                    response
                                )
                                result = false;
                            }
                        } else if (callType == 1) {
                            if (response.isVideoWaiting) {
                                result = true;
                            } else {
                                CallUtil.showDialogRequestCall(
                                    activity,
                                    callType,
                                    2,
                                    callerId,
                                    response.userName,
                                    response.userId,
                                    response
                                )
                                result = false;
                            }
                        }
                    } else {
                        // Reached for any callType when the friend is online and neither flag is
                        // set. So here, unlike in the offline branch, a callType such as 2 still
                        // gets a dialog.
                        CallUtil.showDialogRequestCall(
                            activity,
                            callType,
                            3,
                            callerId,
                            response.userName,
                            response.userId,
                            response
                        )
                        result = false;
                    }
                }
            }
        } else {
            // The first callback opens WebViewAlvevelFragment page 6 and the second does nothing.
            // Either way the result stays false.
            DialogUtil.showDialogVerifiedAge(activity, {
                navigationManager.showPage(WebViewAlvevelFragment.newInstance(6))
            }, {

            })
            result = false;
        }
        return result;
    }

    /**
     * Entry point for outgoing calls. A callType of 1 means video and any other value means voice,
     * both for the dialog text and for the path taken. Confirming starts the flow and declining
     * runs onCancel. The callbacks default to no-ops, with onCancel returning true.
     */
    fun executeCall(
        callType: Int,
        activity: Activity,
        navigationManager: NavigationManager,
        updateStatusCall: (uid: String, isCalling: Boolean, voiceMatching: Boolean, videoMatching: Boolean) -> Unit = { _, _, _, _ -> },
        onCancel: () -> Boolean = { true },
        onCall: () -> Unit = {},
        onForwardTutorial: () -> Unit = {},
        callerName: String,
        friendId: String
    ) {
        DialogUtil.showAlertDialog(
            activity,
            activity.getString(if (callType == 1) R.string.video_call else R.string.voice_call),
            activity.getString(if (callType == 1) R.string.voip_video_call_message else R.string.voip_voice_call_message),
            activity.getString(R.string.voip_call_yes),
            { _, _ ->
                if (callType == 1) {
                    makeVideoCall(
                        activity,
                        navigationManager,
                        updateStatusCall,
                        onCancel,
                        onCall,
                        onForwardTutorial,
                        callerName,
                        friendId,
                    )
                } else {
                    makeVoiceCall(
                        activity,
                        navigationManager,
                        updateStatusCall,
                        onCancel,
                        onCall,
                        onForwardTutorial,
                        callerName,
                        friendId
                    )
                }
            },
            activity.getString(R.string.voip_call_no),
            { _, _ ->
                onCancel.invoke();
            })
    }

    /**
     * Goes on only when a VoIP engine instance exists and reports its call ended. Otherwise the
     * confirmed call is dropped and no callback runs.
     */
    private fun makeVoiceCall(
        activity: Activity,
        navigationManager: NavigationManager,
        updateStatusCall: (uid: String, isCalling: Boolean, voiceMatching: Boolean, videoMatching: Boolean) -> Unit,
        onCancel: () -> Boolean,
        onCall: () -> Unit,
        onForwardTutorial: () -> Unit,
        userName: String,
        friendId: String
    ) {
        val engine = VoIPEngine.getInstance()
        if (engine != null && engine.isCallEnded()) {
            getBasicUserInfo(
                activity,
                navigationManager,
                updateStatusCall,
                onCancel,
                onCall,
                onForwardTutorial,
                userName,
                friendId,
                0
            )
        }


    }

    /**
     * Same engine guard as makeVoiceCall, but passes typeCall 1 so the video branches are taken.
     */
    private fun makeVideoCall(
        activity: Activity,
        navigationManager: NavigationManager,
        updateStatusCall: (uid: String, isCalling: Boolean, voiceMatching: Boolean, videoMatching: Boolean) -> Unit,
        onCancel: () -> Boolean,
        onCall: () -> Unit,
        onForwardTutorial: () -> Unit,
        userName: String,
        friendId: String
    ) {
        val engine = VoIPEngine.getInstance()
        if (engine != null && engine.isCallEnded()) {
            getBasicUserInfo(
                activity,
                navigationManager,
                updateStatusCall,
                onCancel,
                onCall,
                onForwardTutorial,
                userName,
                friendId,
                1
            )
        }
    }

    /**
     * A null callAction makes this a no-op. context and callUserInfo are passed through as given.
     */
    fun receiveVoiceCall(callAction: ICallAction?, context: Context?, callUserInfo: CallUserInfo?) {
        callAction?.receiveVoiceCall(context, callUserInfo)
    }

    /**
     * Video counterpart of receiveVoiceCall, with the same null handling.
     */
    fun receiveVideoCall(callAction: ICallAction?, context: Context?, callUserInfo: CallUserInfo?) {
        callAction?.receiveVideoCall(context, callUserInfo)
    }

    /**
     * Uses the application instance as the context for starting CallService.
     */
    fun startCallService() {
        CallService.startCallService(MyApplication.get())
    }

    @Synchronized
    private fun showNotEnoughPointAlert(activity: Activity, message: String) {
        DialogUtil.showAlertDialog(
            activity,
            activity.getString(R.string.not_enough_point_title),
            message
        )
    }

    /**
     * Fills the not-enough-point alert with the message meant for the call receiver.
     */
    private fun showForCallRecever(activity: Activity) {
        showNotEnoughPointAlert(
            activity,
            activity.getString(R.string.not_enough_point_msg_call_receiver)
        )
    }

}
