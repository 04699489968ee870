/*
 * Presents one user's online-alert setting and saves changes through Api, then pushes the results
 * into an OnlineAlertSettingView. onCreate restores the user id and name, and initPassiveView
 * attaches the view. getSettingAlert then loads the stored switch state and frequency into the
 * view. The spinner position is kept in presenter state, and saveSetting sends it with the switch
 * state; a success updates isAlert, which goBack hands to a profile fragment. onDestroyView
 * detaches the view, so later callbacks reach no view.
 */
package com.alvevel.ui.screens.onlinealertsetting.presenter

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.base.api.Api
import com.base.api.ApiResponse
import com.base.api.errors.BaseError
import com.alvevel.ui.screens.backstage.models.UserInfoResponse
import com.alvevel.ui.screens.onlinealertsetting.model.request.AddOnlineAlertRequest
import com.alvevel.ui.screens.onlinealertsetting.model.request.GetOnlineAlertRequest
import com.alvevel.ui.screens.onlinealertsetting.model.response.GetOnlineAlertResponse
import com.alvevel.ui.screens.onlinealertsetting.view.OnlineAlertSettingView
import com.alvevel.ui.screens.user.profile.model.UserInfoV2Request
import com.alvevel.ui.screens.user.profile.view.UserProfileAlvevelFragment
import com.alvevel.ui.screens.user.profile.view.UserProfilePagerAlvevelFragment

class OnlineAlertSettingPresenter(val api: Api?) : IOnlineAlertSettingPresenter {

    companion object {
        const val ALERT_ALL_TIMES = 0
        /**
         * Spinner positions index this table, so position 2 means the value 5.
         */
        val TIME_APPEAL =
            arrayOf(ALERT_ALL_TIMES, 10, 5, 1)

        val alertType: Array<String> = arrayOf("いつも", "1日10回まで", "1日5回まで", "1日1回まで")

        const val ALERT_YES = 1
        const val ALERT_NO = 0

        const val ADD_ONLINE_ALERT_SETTING = "add_online_alert_setting"
        const val GET_ONLINE_ALERT_SETTING = "get_online_alert_setting"

        const val LOADER_ID_USER_INFO = "loader_id_user_info"
    }

    private var onlineAlertSettingView: OnlineAlertSettingView? = null
    private lateinit var mUserID: String
    private lateinit var mUserName: String
    private var mPositionChosedOnSpinner: Int = 0
    /**
     * Mirrors the spinner position but starts at -1, so a save before any spinner choice reports
     * -1 to the view while sending TIME_APPEAL[0].
     */
    var mWhen = -1
    /**
     * Changes only after a successful save, and goBack reads it.
     */
    var isAlert: Boolean = false
    private lateinit var userInfoResponse: UserInfoResponse

    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // These fields are assigned only here, so the three request methods need a bundle
            // holding both keys first, or reading them throws. A missing key becomes the text
            // "null" through toString.
            mUserID = savedInstanceState.getString("user.id").toString()
            mUserName = savedInstanceState.getString("user.name").toString()
        }
    }

    override fun initPassiveView(view: OnlineAlertSettingView) {
        onlineAlertSettingView = view
    }

    override fun saveSetting(token: String, isChecked: Boolean) {
        val checked = getAlertChecked(isChecked)
        val times = getOnlineTimeSetting(mPositionChosedOnSpinner)

        val request = AddOnlineAlertRequest(
            token = token,
            userId = mUserID,
            alert = checked,
            timesOnlineAlert = times
        )
        // Errors and responses with a nonzero code are ignored, which leaves isAlert and the view
        // as they were.
        api?.addOnlineAlert(ADD_ONLINE_ALERT_SETTING,
            request, { _: String, _: BaseError -> },
            { _: String, apiResponse: ApiResponse<String> ->
                if (apiResponse.code == 0) {
                    // This uses the isChecked captured at call time, not the state of the switch
                    // when the response arrives.
                    isAlert = getAlertChecked(isChecked) == ALERT_YES
                    if (isAlert) {
                        onlineAlertSettingView?.addAlertSuccessful(mWhen, mUserName)
                    } else {
                        onlineAlertSettingView?.removeAlertSuccessful(mUserName)
                    }
                }
            })
    }

    override fun getSettingAlert(token: String) {
        val request = GetOnlineAlertRequest(token = token, userId = mUserID)
        api?.getOnlineAlert(GET_ONLINE_ALERT_SETTING,
            request,
            { _: String, _: BaseError -> },
            { _: String, apiResponse: ApiResponse<GetOnlineAlertResponse> ->
                if (apiResponse.code == 0) {
                    // Both steps run only on code 0 with data: the switch is set first, then the
                    // spinner position.
                    apiResponse.data?.let { updateCheckboxOnlineAlert(it.isChecked) }
                    apiResponse.data?.let { getAppealTimePosition(it.alertTimes) }
                }
            }
        )
    }

    /**
     * Enables or disables the frequency spinner and passes it the current position.
     */
    override fun onCheckableViewChange(isChecked: Boolean) {
        if (isChecked) {

            onlineAlertSettingView?.enableAppealTime(mPositionChosedOnSpinner)
        } else {
            onlineAlertSettingView?.disableAppealTime(mPositionChosedOnSpinner)
        }
    }

    override fun positionChosedOnSpinner(position: Int) {
        mPositionChosedOnSpinner = position
        mWhen = position
    }

    override fun goBack(targetFragment: Fragment?) {
        // Only the two profile fragment types get the result; null or any other fragment is
        // skipped.
        when (targetFragment) {
            is UserProfilePagerAlvevelFragment -> {
                targetFragment.updateAlert(this.isAlert)
            }
            is UserProfileAlvevelFragment -> {
                targetFragment.updateAlert(this.isAlert)
            }
        }
    }

    override fun displayUserInfo() {
        val userV2Request = UserInfoV2Request(userId = mUserID)
        api?.userInfoV2(LOADER_ID_USER_INFO,
            userV2Request, { _: String, _: BaseError -> },
            { _: String, apiResponse: ApiResponse<UserInfoResponse> ->
                if (apiResponse.code == 0) {
                    apiResponse.data?.let {
                        // The response is kept in the field before its avatar id, gender and user
                        // name are shown.
                        userInfoResponse = it

                        val avatarId = userInfoResponse.avataId
                        val gender = userInfoResponse.gender
                        onlineAlertSettingView?.displayUserAvatar(avatarId, gender)

                        val userName = userInfoResponse.userName
                        onlineAlertSettingView?.displayUserName(userName)
                    }
                }
            })
    }

    override fun getOnlineTimeSetting(position: Int): Int {
        // Out-of-range positions fall back to index 0: -1 or 4 gives 0, while 1 gives 10.
        return if (position < 0 || position >= TIME_APPEAL.size)
            TIME_APPEAL[0]
        else
            TIME_APPEAL[position]
    }

    /**
     * Maps the switch to the API flag: true gives ALERT_YES (1) and false gives ALERT_NO (0).
     */
    override fun getAlertChecked(isChecked: Boolean) = if (isChecked) ALERT_YES else ALERT_NO

    private fun getAppealTimePosition(appealTimes: Int) {
        // Reverse lookup from value to position: 5 gives position 2. The table has no duplicates,
        // so the view is updated at most once, and a value not in the table (such as 3) leaves it
        // unchanged.
        TIME_APPEAL.indices.forEach {
            if (appealTimes == TIME_APPEAL[it]) {
                onlineAlertSettingView?.updateAppealTime(it)
            }
        }
    }

    private fun updateCheckboxOnlineAlert(isChecked: Int) {
        // Any value except ALERT_YES counts as off.
        val checked = isChecked == ALERT_YES
        onlineAlertSettingView?.updateCheckboxOnlineAlert(checked)
        // Sets the spinner's enabled state to match the restored switch, since setting the
        // checkbox from here does not go through onCheckableViewChange.
        this.onCheckableViewChange(checked)
    }

    override fun onSavedInstanceState(outState: Bundle?) {

    }

    override fun onDestroy() {

    }

    override fun onDestroyView() {
        // After detaching, the ?. calls in pending API callbacks do nothing.
        onlineAlertSettingView = null
    }
}
