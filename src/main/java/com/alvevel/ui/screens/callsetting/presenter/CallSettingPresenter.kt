/*
 * Drives a call-setting screen. It loads the voice and video waiting flags, the waiting-time
 * option, the hours of the day open for calls and an appeal comment from the API, and pushes them
 * to a passive view. As the user toggles controls it edits a working copy, and on save it sends
 * changes back. Call initPassiveView before onResume, because every view update goes through a
 * nullable view reference, and onPause and onDestroyView clear it. Replies arrive through
 * callbacks, so a reply that lands after the view is cleared updates state but not the screen.
 */
package com.alvevel.ui.screens.callsetting.presenter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.base.api.Api
import com.base.utils.DirtyWords
import com.base.utils.Utilities
import com.alvevel.R
import com.alvevel.extensions.AppContext
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.AppealCommentRequest
import com.alvevel.ui.screens.callsetting.model.request.GetCallSettingRequest
import com.alvevel.ui.screens.callsetting.model.request.SetCallSettingRequest
import com.alvevel.ui.screens.callsetting.view.CallSettingAlvevelFragment.Companion.VIEW_TYPE
import com.alvevel.ui.screens.callsetting.view.ICallSettingView
import com.alvevel.ui.screens.editprofile.model.UpdateAppealCommentRequest
import com.alvevel.ui.screens.tutorial.AccessedPagesRequest

/**
 * Holds no view at construction. The Activity given here is the Context used for the dirty-word
 * check on the appeal comment.
 */
class CallSettingPresenter constructor(
    val api: Api?,
    val activity: Activity
) :
    ICallSettingPresenter {
    /// ***********************************************************************
    /// Private member variables
    /// ***********************************************************************

    internal var mCallSettingView: ICallSettingView? = null

    /**
     * Working copy that the toggle handlers mutate in place. It is null until the first successful
     * fetch, so every handler does nothing before that.
     */
    private var mCallSetting: SetCallSettingRequest? = null

    /**
     * Snapshot of the last fetched or successfully saved setting. It owns a separate onCallTimes
     * list, so edits to the working copy never leak into it, and requestUpdateCallSetting can
     * compare the two to skip a save with no changes.
     */
    private var mBackupCallSetting: SetCallSettingRequest? = null

    /**
     * Set by checkWaitingCallText and read by checkShowWaitingCallText. It stays true after a
     * positive waiting time, until a later value of zero or less clears it.
     */
    private var mIsNeedShowCallWaitingTime = false

    /// ***********************************************************************
    /// ICallSettingPresenter's methods
    /// ***********************************************************************

    //region * Sequence call methods

    override fun onCreate(savedInstanceState: Bundle?) {

    }

    override fun initPassiveView(view: ICallSettingView) {
        mCallSettingView = view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

    }

    override fun onResume() {
        // The loading indicator is hidden from both the error callback and the result of the
        // call-setting request.
        mCallSettingView?.showDataLoading()
        // Both requests run in parallel and their callbacks may arrive in either order. Only the
        // call-setting reply touches the loading indicator.
        requestCallSetting()
        requestAppealComment()
        // The 40 shown here is a remaining-character count for an empty field. The fetched comment
        // arrives later through updateAppealComment.
        mCallSettingView?.collapseAvailableTime()
        // 40 is the maximum length of the appeal comment
        mCallSettingView?.updateAppealCommentCount(40)
    }

    override fun onSavedInstanceState(outState: Bundle?) {

    }

    override fun onPause() {
        // Clearing the view here makes any in-flight callback skip its view updates.
        mCallSettingView?.hideDataLoading()
        mCallSettingView = null
    }

    //endregion

    //region * ICallSettingPresenter methods

    override fun onAppealCommentChanged(length: Int) {
        // Remaining characters, for example 12 typed leaves 28. Nothing here clamps the value, so
        // a length above 40 gives a negative count.
        mCallSettingView?.updateAppealCommentCount(40 - length)
    }

    /**
     * Adds or removes one hour index (0 to 23) so that onCallTimes holds it at most once. This
     * keeps the count check in checkAvailableAllTime meaningful.
     */
    override fun onAppealAvailableChecked(index: Int, isChecked: Boolean) {
        mCallSetting?.apply {
            if (onCallTimes.contains(index)) {
                if (!isChecked) onCallTimes.remove(index)
            } else {
                if (isChecked) onCallTimes.add(index)
            }

            // Re-evaluates the all-day checkbox: checking the last missing hour ticks it, and
            // unchecking any hour clears it.
            checkAvailableAllTime()
        }
    }

    override fun onAppealTimeSelected(index: Int) {
        mCallSetting?.let {
            if (it.isVoiceWaiting || it.isVideoWaiting) {
                // Ignored while both waiting modes are off or the index is out of range. For
                // example, index 3 stores 120.
                if (index in TIME_APPEAL.indices) {
                    it.appealCallWaiting = TIME_APPEAL[index]
                }
            }
        }
    }

    override fun onCheckableViewChanged(viewType: VIEW_TYPE, isChecked: Boolean) {
        when (viewType) {
            VIEW_TYPE.VIDEO -> {
                mCallSetting?.apply {
                    isVideoWaiting = isChecked
                    checkWaitingState()
                }
            }

            VIEW_TYPE.VOICE -> {
                mCallSetting?.apply {
                    isVoiceWaiting = isChecked
                    checkWaitingState()
                }
            }

            // Checking replaces the selection with all 24 hours, and unchecking empties it.
            // checkAvailableTime then redraws every hour row and the all-day state.
            VIEW_TYPE.ALL_TIME -> {
                mCallSetting?.apply {
                    onCallTimes.clear()
                    if (isChecked) {
                        for (index in 0 until DAY_HOUR) {
                            onCallTimes.add(index)
                        }
                    }
                    checkAvailableTime()
                }
            }

            // Only expands or collapses the hour list. The setting itself is not touched.
            VIEW_TYPE.APPEND -> {
                if (isChecked) {
                    mCallSettingView?.expandAvailableTime()
                } else {
                    mCallSettingView?.collapseAvailableTime()
                }
            }
        }
    }

    override fun save(appealComment: String, activity: Activity) {
        mCallSetting?.run {
            if (isVoiceWaiting || isVideoWaiting) {
                // The dialog blocks the whole save, including the appeal comment, only when age
                // verification is explicitly false and a waiting mode is on. A null flag lets the
                // save through.
                UserPrefs.get().isVerifiedAge?.let {
                    if (!it) {
                        mCallSettingView?.showVerifiedAgeDialog()
                        return
                    }
                }
            }
        }

        // The two updates are independent: one can succeed while the other is skipped or fails.
        requestUpdateCallSetting()
        requestUpdateAppealComment(appealComment)
    }

    //endregion

    ///***********************************************************************
    /// Presenter's methods (privates)
    ///***********************************************************************

    private fun checkWaitingState() {
        mCallSetting?.run {
            if (isVoiceWaiting || isVideoWaiting) {
                mCallSettingView?.apply {
                    setIsShowDisableView(false)
                }
                // When the stored option matches an entry, the method returns right after enabling
                // it. checkShowWaitingCallText therefore runs only in the fallback case, which
                // enables index 0.
                for ((index, t) in TIME_APPEAL.withIndex()) {
                    if (appealCallWaiting == t) {
                        mCallSettingView?.enableAppealTime(index)
                        return
                    }
                }
                mCallSettingView?.enableAppealTime(0)
                checkShowWaitingCallText()
            } else {
                // With both modes off, the time options are disabled and the waiting-time text is
                // hidden, whatever the flag says.
                mCallSettingView?.apply {
                    setIsShowDisableView(true)
                    disableAppealTime()
                    hideCallWaitingTime()
                }
            }
        }
    }

    private fun checkAvailableTime() {
        mCallSetting?.run {
            // Builds one boolean per hour, in order, for the view. For example, onCallTimes {0,
            // 23} marks only the first and last rows.
            val times = MutableList(DAY_HOUR) { false } as ArrayList<Boolean>
            for (i in 0 until DAY_HOUR) {
                times[i] = onCallTimes.contains(i)
            }
            mCallSettingView?.updateAvailableTimeList(times)
        }
        checkAvailableAllTime()
    }

    private fun trackAvailableCallTime() {
        mCallSetting?.run {
            // Joins a label for each selected hour in ascending order, putting a slash before
            // every label except the first. For hours 9 and 10 it yields the label for 9, then
            // "/", then the label for 10.
            var start = ""
            var isFirstTime = true
            for (i in 0 until DAY_HOUR) {
                if (onCallTimes.contains(i)) {
                    var temp =
                        AppContext.getString(R.string.hours_title, i)
                    if (!isFirstTime) temp = "/$temp"
                    else isFirstTime = !isFirstTime
                    start += temp
                }
            }
        }
    }

    private fun checkAvailableAllTime() {
        mCallSetting?.run {
            // The all-day state is true only when the list holds exactly 24 entries.
            mCallSettingView?.updateAllTimeAvailableState(onCallTimes.count() == DAY_HOUR)
        }
    }

    /// ***********************************************************************
    /// Presenter's event handles (API)
    /// ***********************************************************************

    private fun checkWaitingCallText(appealCallWaitingTime: Int) {
        when {
            // Values under 60 are shown as they are. Larger values are split by 60: 135 gives hour
            // 2 and remainder 15, formatted through format_hour_min inside the same message.
            appealCallWaitingTime > 0 -> {
                if (appealCallWaitingTime < 60) {
                    mCallSettingView?.changeCallWaitingTime(
                        AppContext
                            .getString(R.string.call_waiting_time_available, appealCallWaitingTime.toString())
                    )
                } else {
                    val hour = (appealCallWaitingTime / 60)
                    mCallSettingView?.changeCallWaitingTime(
                        AppContext.getString(
                            R.string.call_waiting_time_available,
                            AppContext
                                .getString(R.string.format_hour_min, hour, appealCallWaitingTime % 60)
                        )
                    )
                }
                mIsNeedShowCallWaitingTime = true
            }
            appealCallWaitingTime <= 0 -> {
                mCallSettingView?.hideCallWaitingTime()
                mIsNeedShowCallWaitingTime = false
            }
        }
        // Applies the flag just set. For values of zero or less this repeats the hide done above.
        checkShowWaitingCallText()
    }

    private fun checkShowWaitingCallText() {
        if (mIsNeedShowCallWaitingTime) {
            mCallSettingView?.showCallWaitingTime()
        } else {
            mCallSettingView?.hideCallWaitingTime()
        }
    }

    private fun requestCallSetting() {
        val request = GetCallSettingRequest()
        // On success, the loading indicator is hidden before the result is checked, so a failed
        // result also ends loading.
        api?.getCallSetting(requestId = GET_CALL_SETTING,
            param = request,
            apiError = { _, _ ->
                mCallSettingView?.hideDataLoading()
            }) { _, result ->
            mCallSettingView?.hideDataLoading()
            if (result.isSuccess) {
                result.data?.let { data ->
                    mCallSettingView?.showIsCallWaiting(data.isVoiceWaiting)
                    mCallSettingView?.showIsVideoWaiting(data.isVideoWaiting)
                    // When both modes are off, the waiting option and time are zeroed before they
                    // are copied, so the working copy and the backup start from 0.
                    if (!data.isVoiceWaiting && !data.isVideoWaiting) {
                        data.appealCallWaiting = 0
                        data.appealCallWaitingTime = 0
                    }
                    // The working copy shares the onCallTimes list object of the response, while
                    // the backup gets its own ArrayList.
                    mCallSetting =
                        SetCallSettingRequest(
                            data.isVoiceWaiting,
                            data.isVideoWaiting,
                            data.appealCallWaiting,
                            data.onCallTimes
                        )
                    mBackupCallSetting = SetCallSettingRequest(
                        data.isVoiceWaiting,
                        data.isVideoWaiting,
                        data.appealCallWaiting,
                        ArrayList(data.onCallTimes)
                    )
                    TIME_APPEAL.forEachIndexed { index, value ->
                        if (value == data.appealCallWaiting) {
                            mCallSettingView?.updateAppealTimeSelection(index)
                            // This label only moves on to the next element. Because TIME_APPEAL
                            // holds distinct values, at most one index is selected, and none if
                            // the server value is not among them.
                            return@forEachIndexed
                        }
                    }
                    checkWaitingCallText(data.appealCallWaitingTime)
                    checkAvailableTime()
                    checkWaitingState()
                    // Status text: msg3 when both modes are off, msg1 when a mode is on and
                    // onCallNow is true, otherwise msg2.
                    if (!data.isVoiceWaiting && !data.isVideoWaiting) {
                        mCallSettingView?.updateAcceptIncomingCallText(
                            R.string.setting_call_setting_msg3,
                            R.color.text_setting_status_change_email_pass
                        )
                    } else {
                        if (data.onCallNow) {
                            mCallSettingView?.updateAcceptIncomingCallText(
                                R.string.setting_call_setting_msg1,
                                R.color.call_setting_accepted
                            )
                        } else {
                            mCallSettingView?.updateAcceptIncomingCallText(
                                R.string.setting_call_setting_msg2,
                                R.color.text_setting_status_change_email_pass
                            )
                        }
                    }
                }
                // Evaluated on any successful result, even one with null data. updateAccessPage
                // clears this flag after the page access is recorded.
                if (UserPrefs.get().isShowTooltipsIncomingSetting == true && UserPrefs.get().gender == 0) {
                    mCallSettingView?.showToolTip()
                }
            }
        }
    }

    private fun requestAppealComment() {
        val request = AppealCommentRequest()
        api?.getAppealComment(
            requestId = GET_APPEAL_COMMENT,
            appealCommentRequest = request,
            apiError = { _, _ -> },
            apiSuccess = { _, result ->
                if (result.isSuccess) {
                    // A null comment is shown as an empty field.
                    result.data?.let { data ->
                        mCallSettingView?.updateAppealComment(data.appeal_comment ?: "")
                    }
                }
            })
    }

    private fun requestUpdateCallSetting() {
        mCallSetting?.run {
            // Returns without any request when compare against the backup reports a match.
            if (compare(mBackupCallSetting)) return
            // Snapshot taken at send time. It becomes the backup only on success, so a failed save
            // leaves the next save still seeing the change.
            val sent = copy(onCallTimes = ArrayList(onCallTimes))
            this@CallSettingPresenter.api?.updateCallSetting(requestId = UPDATE_CALL_SETTING,
                param = this,
                apiError = { _, _ ->

                }) { _, result ->
                if (result.isSuccess) {
                    // The preferences below read the live working copy, which may have been edited
                    // again after the request was sent.
                    mBackupCallSetting = sent
                    UserPrefs.get().enableVideoCall = mCallSetting?.isVideoWaiting ?: false
                    UserPrefs.get().enableVoiceCall = mCallSetting?.isVoiceWaiting ?: false
                    trackAvailableCallTime()
                }
            }
        }
    }

    /**
     * If the comment is invalid, don't update
     */
    private fun requestUpdateAppealComment(appealComment: String) {
        // An invalid comment is dropped with no message, and onDone is then never called for this
        // save.
        if (!isAppealCommentValid(appealComment, activity)) {
            return
        }
        val request = UpdateAppealCommentRequest(appealComment)
        api?.updateAppealComment(requestId = UPDATE_APPEAL_COMMENT,
            updateAppealCommentRequest = request,
            apiError = { _, _ ->

            }) { _, result ->
            if (result.isSuccess) {
                UserPrefs.get().appealComment = appealComment
                val data = result.data
                // onDone is reached only after a successful comment update. A missing isReviewed
                // counts as false.
                mCallSettingView?.onDone(data?.isReviewed ?: false)
            }
        }
    }

    override fun updateAccessPage() {
        // 3 identifies the call setting page
        val body = AccessedPagesRequest(3)
        api?.updateAccessPage(requestId = UPDATE_ACCESS_PAGE, params = body, apiError = { _, _ ->

        }) { _, result ->
            if (result.isSuccess) {
                // Stops requestCallSetting from showing the tooltip on later resumes.
                UserPrefs.get().showTooltipsIncomingSetting = false
            }
        }
    }

    override fun onDestroyView() {
        // Same effect as onPause for pending callbacks: their view calls become no-ops.
        mCallSettingView = null
    }

    override fun onDestroy() {
    }

    private fun isAppealCommentValid(appealComment: String, context: Context): Boolean {
        // Returns false when the comment hits the banned appeal-comment word list.
        val isContainDirtyWord = Utilities.isContainDirtyWord(
            DirtyWords.LIST_APPEAL_COMMENT_BANNED,
            appealComment,
            context
        )
        return !isContainDirtyWord
    }

    companion object {
        /**
         * Number of hour slots. Valid onCallTimes entries are 0 to 23.
         */
        const val DAY_HOUR = 24
        /**
         * Request ids passed to the API with each call.
         */
        const val GET_CALL_SETTING = "get_call_setting"
        const val UPDATE_CALL_SETTING = "update_call_setting"
        const val GET_APPEAL_COMMENT = "get_appeal_comment"
        const val UPDATE_APPEAL_COMMENT = "update_appeal_comment"
        const val UPDATE_ACCESS_PAGE = "updage_access_page"
        /**
         * Selectable waiting-option values in view order. Their position is the index exchanged
         * with the view.
         */
        val TIME_APPEAL = arrayOf(0, 30, 60, 120, 180, 240, 300, 360)
    }
}
