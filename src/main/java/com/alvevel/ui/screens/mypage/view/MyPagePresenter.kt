/*
 * Drives the my page screen: it fetches the user's profile, then the my page data, then the new
 * footprint count, and pushes each result to the attached view. Responses are cached in fields, so
 * onResume can replay them to the view without a network call while isReloadData is false. That
 * flag is the shared switch: it is cleared only after my page data loads, and it is set again by
 * resetUserInfo, editProfile and handleResultBack. The view is attached through initPassiveView
 * and detached on pause or view destruction, so callbacks that arrive later skip every view
 * update. The appeal comment and footprint count also go into UserPrefs.
 */
package com.alvevel.ui.screens.mypage.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.base.api.Api
import com.base.utils.DirtyWords
import com.alvevel.R
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.AppealCommentRequest
import com.alvevel.ui.screens.backstage.models.UserInfoRequest
import com.alvevel.ui.screens.backstage.models.UserInfoResponse
import com.alvevel.ui.screens.backstage.passiveView.BackstageManagementAlvevelFragment
import com.alvevel.ui.screens.connection.model.request.GetAttentionNumberRequest
import com.alvevel.ui.screens.connection.model.response.GetAttentionNumberResponse
import com.alvevel.ui.screens.editprofile.model.UpdateAppealCommentRequest
import com.alvevel.ui.screens.editprofile.model.UserProfileInfo
import com.alvevel.ui.screens.mypage.IMyPagePresenter
import com.alvevel.ui.screens.mypage.model.MyPageInfoRequest
import com.alvevel.ui.screens.mypage.model.MyPageInfoResponse
import com.alvevel.ui.screens.mypage.presenter.IMyPageView

class MyPagePresenter(private val api: Api?): IMyPagePresenter {

    private val REQUEST_USER_INFO = "REQUEST_USER_INFO"
    private val REQUEST_MYPAGE_INFO = "REQUEST_MYPAGE_INFO"
    private val UPDATE_APPEAL_COMMENT = "UPDATE_APPEAL_COMMENT"
    private val MAX_CHARACTER_APPEAL_COMMENT = 40
    private val LOADER_ID_GET_APPEAL_COMMENT = "loader_id_get_appeal_comment"
    private val LOADER_GET_ATENTION_NUMBER = "loader_get_attention_number"

    private var mUserInfoResponse: UserInfoResponse? = null
    private var mMyPageInfoResponse: MyPageInfoResponse? = null
    /**
     * Starts true so the first onResume fetches from the server.
     */
    private var isReloadData = true
    private var myPageView: IMyPageView? = null

    override fun onResume() {
        // Replays the cache only when a profile is held and no reload is pending. Otherwise it
        // fetches, passing the flag: with no cached profile and the flag false, only the profile
        // is fetched and my page data is not reloaded.
        if (mUserInfoResponse != null && !isReloadData) {
            mUserInfoResponse?.let {
                myPageView?.updateUserView()
                myPageView?.updateAppealComment()
            }
            mMyPageInfoResponse?.let { myPageView?.updateUi(it) }
            myPageView?.hideUploadingDialog()
        } else {
            refreshUserInfo(isReloadData)
        }
    }

    override fun onSavedInstanceState(outState: Bundle?) {

    }

    override fun onDestroy() {

    }

    override fun onPause() {
        // The view must be attached again through initPassiveView before the next onResume, or the
        // requests still run but nothing on screen changes.
        myPageView = null
    }

    override fun onDestroyView() {
        myPageView = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {

    }

    override fun resetUserInfo() {
        isReloadData = true
    }

    private fun refreshUserInfo(isLoadMyPageInfo: Boolean) {
        myPageView?.showUploadingDialog()
        val userId = UserPrefs.get().userId
        val token = UserPrefs.get().token
        val request = UserInfoRequest(token, userId)
        // Failures only log and hide the dialog, so a failed profile fetch never goes on to load
        // my page data.
        api?.userInfo(REQUEST_USER_INFO, request, { tag, error ->
            Log.e("request info", "fail")
            myPageView?.hideUploadingDialog()
        }, { tag, response ->
            if (response.code == 0) {
                // A code of 0 marks success. The appeal comment is written to UserPrefs before the
                // view is told to refresh it.
                mUserInfoResponse = response.data as UserInfoResponse
                mUserInfoResponse?.let { info ->
                    info.updateData()
                    UserPrefs.get().updateUserProfile(info)
                    myPageView?.updateUserView()
                    UserPrefs.get().appealComment = info.appealComment
                    myPageView?.updateAppealComment()
                }
            }
            // This runs whatever the response code was. When my page data follows, the dialog
            // stays up until that request's callbacks hide it.
            if (isLoadMyPageInfo) {
                loadMyPageInfo()
            } else {
                myPageView?.hideUploadingDialog()
            }
        })
    }

    override fun loadMyPageInfo() {
        val accessToken = UserPrefs.get().token
        val myPageInfoRequest = MyPageInfoRequest(accessToken)
        api?.myPageInfoRequest(REQUEST_MYPAGE_INFO, myPageInfoRequest, { tag, error ->
            myPageView?.hideUploadingDialog()
        }, { tag, response ->
            myPageView?.hideUploadingDialog()
            // The dialog is hidden whatever the outcome. Only a zero code caches the data and
            // moves on to the footprint count.
            if (response.code == 0) {
                val mypageResponse = response.data
                mMyPageInfoResponse = mypageResponse as MyPageInfoResponse
                mMyPageInfoResponse?.let {
                    myPageView?.updateUi(it)
                    // This is the only place the reload flag is cleared, so a failed load makes
                    // the next onResume fetch again.
                    isReloadData = false
                }
                loadingAttentionNumber()
            }
        })
    }

    private fun loadingAttentionNumber() {
        val request = GetAttentionNumberRequest()
        // Errors are ignored, and the view keeps whatever count it last showed.
        api?.loadNumberConnection(LOADER_GET_ATENTION_NUMBER, request, { tag, error ->

        }, { tag, response ->
            if (response.isSuccess) {
                handleNumberData(response.data)
            }
        })
    }

    private fun handleNumberData(data: GetAttentionNumberResponse?) {
        data?.let {
            UserPrefs.get().numberNewFootprint = it.newCheckoutNumber
        }
        // The view is updated from the stored value even when data is null; nothing stored counts as 0.
        myPageView?.updateNumberFootPrint(UserPrefs.get().numberNewFootprint ?: 0)
    }

    override fun updateAppealComment(appealComment: String) {
        // A non-null result is the banned word that was found, and no request is sent.
        val warningWord = DirtyWords.get().checkDirtyWords(appealComment, DirtyWords.LIST_APPEAL_COMMENT_BANNED)
        if (warningWord != null) {
            myPageView?.showDirtyWordErrorDialog(warningWord)
        } else {
            myPageView?.showLoadingDialog()
            val request = UpdateAppealCommentRequest(appealComment)
            api?.updateAppealComment(UPDATE_APPEAL_COMMENT, request, { tag, error ->
                myPageView?.hiddenLoadingDialog()
            }, { tag, response ->
                Log.e("updateAppealComment", "success")
                myPageView?.hiddenLoadingDialog()
                // UserPrefs changes only on success. The button then shows the unchanged icon,
                // because the field text now equals the stored comment, matching the rule in
                // onTextChanged.
                if (response.isSuccess) {
                    UserPrefs.get().appealComment = appealComment
                    myPageView?.changeStateButtonAppealComment(R.drawable.ic_type_appeal_comment)
                    // The review dialog also needs a cached profile, a reviewed flag from the
                    // server and a non-empty comment.
                    mUserInfoResponse?.let { info ->
                        info.appealComment = appealComment
                        response.data?.let { data ->
                            if (data.isReviewed && appealComment.isNotEmpty()) {
                                myPageView?.showReviewAppealCommentDialog(appealComment)
                            }
                        }
                    }
                }
            })
        }
    }

    override fun initPassiveView(view: IMyPageView) {
        this.myPageView = view
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Shows how many characters are left, for example "28" for 12 typed. It is not clamped, so
        // 45 characters show "-5".
        val char = MAX_CHARACTER_APPEAL_COMMENT - s.length
        myPageView?.countNumberTextChanged(char.toString())
        // ic_fly marks text that differs from the stored comment. With "hi" stored, typing "hi"
        // gives ic_type_appeal_comment and "hey" gives ic_fly. Clearing the field while a comment
        // is stored counts as a change, so it also gives ic_fly.
        if (s.isNotEmpty()) {
            if (s.toString() == UserPrefs.get().appealComment) {
                myPageView?.changeStateButtonAppealComment(R.drawable.ic_type_appeal_comment)
            } else {
                myPageView?.changeStateButtonAppealComment(R.drawable.ic_fly)
            }
        } else {
            val text = UserPrefs.get().appealComment
            if (!text.isNullOrEmpty()) {
                myPageView?.changeStateButtonAppealComment(R.drawable.ic_fly)
            } else {
                myPageView?.changeStateButtonAppealComment(R.drawable.ic_type_appeal_comment)
            }
        }
    }

    override fun editProfile() {
        mUserInfoResponse?.let {
            // Forces a fresh fetch on the next onResume after returning from editing.
            isReloadData = true
            // A user who never stored an appeal comment edits an empty one.
            it.appealComment = UserPrefs.get().appealComment ?: ""
            val info = UserProfileInfo.newInstance(it)
            myPageView?.gotoEditProfileScreen(info)
        }
    }

    override fun goToCallSetting() {
        myPageView?.gotoCallSettingScreen()
    }

    override fun handleResultBack(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that are not RESULT_OK leave all state unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // The reload flag is overwritten by the extra. A missing extra or null intent
                // yields false, which keeps the cached data for replay.
                isReloadData = data?.getBooleanExtra("load_data_again", false) ?: false
            } else if (requestCode == BackstageManagementAlvevelFragment.REQUEST_CODE_RESULT) {
                // A backstage result drops the cached profile and forces a reload, but only when
                // the extra is true. Otherwise nothing changes.
                if (data?.getBooleanExtra("load_data_again", false) == true) {
                    mUserInfoResponse = null
                    isReloadData = true
                }
            }
        }
    }

    override fun backstage() {
        // Nothing happens until a profile has been loaded.
        mUserInfoResponse?.let {
            myPageView?.gotoBackstage(it.userId, it.userName, it.avataId, it.backstageNumber)
        }
    }

    override fun requestGetAppealComment() {
        val request = AppealCommentRequest()
        // Errors are ignored. A null appeal_comment is stored as an empty string, which
        // onTextChanged treats the same as having no stored comment.
        api?.getAppealComment(LOADER_ID_GET_APPEAL_COMMENT, request, { tag, error ->

        }, { tag, response ->
            if (response.isSuccess) {
                response.data?.let { response ->
                    val appealComment = response.appeal_comment ?: ""
                    UserPrefs.get().appealComment = appealComment
                    myPageView?.updateAppealComment()
                }
            }
        })
    }
}
