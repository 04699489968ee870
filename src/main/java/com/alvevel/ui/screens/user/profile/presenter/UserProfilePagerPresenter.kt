/*
 * Drives a user profile pager screen as its presenter. The view is attached through
 * initPassiveView, and the profile to show arrives through getArg. getUserInfo fetches the full
 * profile, and handleUserInfo stores it, pushes it to the view and copies parts of it into the
 * shared preference singletons. Most user actions, such as favorite, block, report, like avatar,
 * and the chat or call gating, send one request through the Api and on success update the cached
 * UserInfoResponse, the local preference caches and the view. mUserInfoResponse is the state most
 * methods read, so getArg must run before loadData, onActivityCreated or any click handler.
 */
package com.alvevel.ui.screens.user.profile.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import com.base.api.Api
import com.base.api.ApiResponse
import com.base.api.errors.BaseError
import com.base.api.uploader.ImageUploader
import com.base.utils.AppLog
import com.base.utils.Utilities
import com.gui.mediapicker.activities.MediaPickerActivity
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.BlockPref
import com.alvevel.prefers.FavoritePrefs
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.AddFavoriteRequest
import com.alvevel.ui.models.AddFavoriteResponse
import com.alvevel.ui.models.RemoveFavoriteRequest
import com.alvevel.ui.models.ReportRequest
import com.alvevel.ui.models.ReportResponse
import com.alvevel.ui.models.UploadImageRequest
import com.alvevel.ui.models.UploadImageResponse
import com.alvevel.ui.screens.backstage.models.UserInfoResponse
import com.alvevel.ui.screens.backstage.passiveView.BackstageManagementAlvevelFragment
import com.alvevel.ui.screens.buzz.model.LikeBuzzRequest
import com.alvevel.ui.screens.buzz.model.LikeBuzzRespone
import com.alvevel.ui.screens.footprint.model.request.AddBlockUserRequest
import com.alvevel.ui.screens.footprint.model.response.RemoveBlockUserResponse
import com.alvevel.ui.screens.recorder.model.request.CheckMutualFavoriteRequest
import com.alvevel.ui.screens.recorder.model.response.FavoriteResponse
import com.alvevel.ui.screens.tutorial.AccessedPagesRequest
import com.alvevel.ui.screens.user.profile.model.UserInfoV2Request
import com.alvevel.ui.screens.user.profile.model.UserProfileInformation
import com.alvevel.ui.screens.user.profile.view.IUserProfilePagerView

/**
 * api may be null, and each call made through it is then skipped by the safe call, so none of its
 * callbacks run; requestAddBlockUser uses the application's Api instead.
 */
class UserProfilePagerPresenter(private val api: Api?) : IUserProfilePagerPresenter {

    /**
     * Loader id passed with the add-block request; the other request ids live in the companion
     * object.
     */
    private val LOADER_ADD_BLOCK_USER = "loader_add_block_user"

    /**
     * True only when the shown profile has the same gender as the current user and is not the
     * current user's own. checkEnableView recomputes it for every fetched profile, and
     * setEnableView can also set it from outside.
     */
    private var isEnableView: Boolean = true
    override fun isEnableView() = isEnableView
    override fun setEnableView(enable: Boolean) {
        isEnableView = enable
    }

    /**
     * Attached by initPassiveView and cleared by onDestroyView; every use goes through a safe
     * call, so calls made while no view is attached do nothing.
     */
    var iUserProfilePagerView: IUserProfilePagerView? = null

    /**
     * Profile being shown. It is lateinit, so getArg must store one before getUserInfo,
     * checkIsMyProfile or any click handler reads it; handleUserInfo later replaces it with the
     * full fetched copy.
     */
    private lateinit var mUserInfoResponse: UserInfoResponse
    var isRefreshing: Boolean = false
    /**
     * Last image URI chosen in the media picker; when several are picked, it ends up holding the
     * last one uploaded.
     */
    private var mImageUri: Uri? = null

    /**
     * Reset to true by loadData before each refetch.
     */
    var isMoreData: Boolean = true

    /**
     * Saved and restored through KEY_IS_BUZZ_TAB; showBasicInfo clears it.
     */
    private var isBuzzTab: Boolean = false

    /**
     * Name from the last handled profile response, replayed to the view by updateUserName.
     */
    private var userName: String = ""

    /**
     * Set together with userIdToComment by setInfoComment.
     */
    private var buzzIdToComment = ""

    private var userIdToComment = ""

    private var distanceHeightScrolled: Int = 0

    override fun initPassiveView(view: IUserProfilePagerView) {
        this.iUserProfilePagerView = view
    }

    public override fun onCreate(bundle: Bundle?) {
        bundle?.apply {
            // A missing bundle leaves isBuzzTab as it was; a bundle without the key yields false.
            isBuzzTab = getBoolean(KEY_IS_BUZZ_TAB)
        }
    }

    override fun onSavedInstanceState(outState: Bundle?) {
        outState?.let {
            it.putBoolean(KEY_IS_BUZZ_TAB, isBuzzTab)
        }
    }

    /**
     * Load data
     */
    override fun loadData() {
        // Always refetches, unlike loadUserInfoFirstTime, which skips the request when full data
        // is already held.
        isMoreData = true
        getUserInfo()
    }

    /**
     * Check whether the full user info is loaded
     *
     * @return true if user info is loaded
     */
    private fun isUserInfoReady(): Boolean {
        // isFullData is set only by handleUserInfo after a matching response and cleared by
        // resetFieldFullData, so a profile that came only through getArg counts as not ready.
        return mUserInfoResponse != null && mUserInfoResponse.isFullData
    }

    override fun updateUserName() {
        iUserProfilePagerView?.updateUserName(userName)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // A null view or a false hint counts as hidden, so nothing loads until setUserVisibleHint
        // reports the page visible.
        loadUserInfoFirstTime(iUserProfilePagerView?.getVisibleHintFragment() == true)
    }

    override fun setUserVisibleHint(visibleToUser: Boolean) {
        loadUserInfoFirstTime(visibleToUser)
    }

    private fun loadUserInfoFirstTime(isVisibleToUser: Boolean) {
        // Fetches only while visible and without full data; for example, swiping back to an
        // already loaded page sends no request unless resetFieldFullData ran first.
        if (isVisibleToUser && !isUserInfoReady()) {
            getUserInfo()
        }
    }

    private fun getUserInfo() {
        // The id comes from the profile stored by getArg, which therefore must have run first.
        val userId = mUserInfoResponse.userId
        val userInfoV2Request = UserInfoV2Request(userId)
        // Both the error callback and the response callback stop the swipe refresh indicator, so
        // it stops whichever way the request ends.
        this.api?.userInfoV2(
            LOADER_ID_USER_INFO,
            userInfoV2Request,
            { _, _ ->
                iUserProfilePagerView?.setStateSwipeLayout(false)
            },
            { _, apiResponse ->
                iUserProfilePagerView?.setStateSwipeLayout(false)
                val code = apiResponse.code
                // Success needs both code 0 and a body; a code 0 reply with no data falls through
                // to the error branch below.
                if (code == 0 && apiResponse.data != null) {
                    handleUserInfo(apiResponse.data!!)
                } else {
                    // While a tutorial is shown, the error is dropped without any dialog.
                    if (iUserProfilePagerView?.isShowingTutorial() == true) {
                        return@userInfoV2
                    }
                    when (code) {
                        // blocked user: leave the screen after the dialog
                        60 -> {
                            // Only this code passes a click callback; every other code gets a
                            // dialog with no follow-up action.
                            iUserProfilePagerView?.showErrorDialog(code) { _, _ ->
                                handleBlockedUser()
                            }
                        }

                        else -> {
                            iUserProfilePagerView?.showErrorDialog(code)
                        }
                    }
                }
            })
    }

    /**
     * Handle user info
     *
     * @param userInfoResponse userInfoResponse
     */
    private fun handleUserInfo(userInfoResponse: UserInfoResponse) {
        // Called before any other field of the response is read in this method.
        userInfoResponse.updateData()

        // Runs for every response, even one for a different user or a system account, and the
        // my-profile flag is computed from the profile held before the swap below.
        checkEnableView(userInfoResponse.userId, userInfoResponse.gender)

        if (mUserInfoResponse == null) {
            mUserInfoResponse = userInfoResponse
        }

        // A system account sends the user home before userName or the cached profile is updated.
        if (userInfoResponse.applicationName == "System_Account") {
            iUserProfilePagerView?.gotoHomeScreen()
            return
        }
        userName = userInfoResponse.userName

        iUserProfilePagerView?.updateUserName(userInfoResponse.userName)

        // Only a response for the profile already shown replaces it; a late reply for another user
        // id still updates the name but leaves the cached profile, favorites and preferences as
        // they were.
        if (mUserInfoResponse.userId == userInfoResponse.userId) {
            mUserInfoResponse = userInfoResponse
            // Marking the data complete stops loadUserInfoFirstTime from refetching.
            mUserInfoResponse.isFullData = true

            // isAlt equal to 1 shows the alerted label; any other value shows the plain alert
            // label.
            if (mUserInfoResponse.isAlt == 1) {
                iUserProfilePagerView?.setTextOnlineAlerted()
            } else {
                iUserProfilePagerView?.setTextOnlineAlert()
            }

            // The chat point from each matching response overwrites the stored value, and the chat
            // box text is cleared.
            AppPrefs.get().chatPoint = userInfoResponse.chatPoint
            iUserProfilePagerView?.setTextChatBox("")

            // filterUserInfo and fillData read mUserInfoResponse, so they must follow the
            // assignment above.
            filterUserInfo()
            fillData()
            // save to shared
            if (UserPrefs.get().isMe(mUserInfoResponse.userId)) {
                with(UserPrefs.get()) {
                    numberPoint = mUserInfoResponse.point
                    gender = mUserInfoResponse.gender
                    avatarId = mUserInfoResponse.avataId
                }
            } else {
                val userId = mUserInfoResponse.userId
                val favPrefs = FavoritePrefs.get()
                if (mUserInfoResponse.isFavorite) {
                    favPrefs.saveFavorite(userId)
                } else {
                    favPrefs.removeFavorite(userId)
                }
            }

            // update data for the parent screen
            updateUserInfoParentScreen(mUserInfoResponse)
        }

    }

    /**
     * Handle Blocked User
     */
    private fun handleBlockedUser() {
        iUserProfilePagerView?.navigateBack()
    }

    /**
     * Check for enable/disable info view when open user's profile.
     *
     * @param userId     userId
     * @param userGender userGender
     */
    private fun checkEnableView(userId: String, userGender: Int) {
        // Reads the held profile and compares its id with the stored user id, ignoring case.
        val isMyProfile = checkIsMyProfile()

        // For example, a viewer of gender 1 looking at someone else of gender 1 gives true; the
        // own profile or a different gender gives false.
        isEnableView = UserPrefs.get().gender == userGender && !UserPrefs.get().isMe(userId)
        iUserProfilePagerView?.setIsMyProfile(isMyProfile)
    }

    /**
     * Update user info parent screen
     *
     * @param userInfoResponse : user info response from server
     */
    private fun updateUserInfoParentScreen(userInfoResponse: UserInfoResponse) {
        // Pushes to the parent only when the view reports it is a user profile; a null view counts
        // as false.
        if (iUserProfilePagerView?.isUserProfile == true) {
            iUserProfilePagerView?.updateUserInfo(userInfoResponse)
        }
    }

    private fun filterUserInfo() {
        val resUserId = mUserInfoResponse.userId
        // A blank user id skips the favorite toggle, leaving the button as it was.
        if (!resUserId.isBlank()) {
            checkFavorite(mUserInfoResponse.isFavorite)
        }
    }

    private fun checkFavorite(isFavored: Boolean) {
        if (isFavored) {
            iUserProfilePagerView?.setFavored(mUserInfoResponse.userId)
        } else {
            iUserProfilePagerView?.setUnFavorite(mUserInfoResponse.userId)
        }
    }


    /**
     * Show HomeScreen
     */
    private fun showHomeScreen() {
        Handler().post { iUserProfilePagerView?.gotoHomeScreen() }
    }

    override fun checkIsMyProfile(): Boolean =
            mUserInfoResponse.userId.equals(UserPrefs.get().userId, ignoreCase = true)

    /**
     * Get image size
     *
     * @param mActivity
     */
    override fun imgSize(mActivity: Activity): Int {
        val display = mActivity.windowManager.defaultDisplay
        val size = Point()
        // getSize writes the display size in pixels into size.
        display.getSize(size)
        val paddingNormal = mActivity.resources.getDimensionPixelSize(R.dimen.space_normal)
        // Five tiles across with six gaps of space_normal; for example, width 1080 and padding 16
        // give (1080 - 96) / 5 = 196, with the remainder dropped by integer division.
        return (size.x - paddingNormal * 6) / 5
    }

    override fun getArg(any: Any, key: String) {
        // Only the user.profile key with a UserInfoResponse value is stored; any other pair is
        // ignored.
        if (key == "user.profile" && any is UserInfoResponse) {
            mUserInfoResponse = any
        }
    }

    override fun fillData() {
        mUserInfoResponse?.apply { iUserProfilePagerView?.fillData(this) }
    }

    /**
     * Handle results of the media picker, memo and backstage screens
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, context: Context) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            1001 -> {
                // The memo is stored on the cached profile only; nothing is sent to the server
                // here.
                val memo = data?.getStringExtra(KEY_MEMO)
                mUserInfoResponse.memo = memo
            }
            1002 -> {
                // Reloads the whole profile only when the backstage screen flags its image list as
                // changed; the flag defaults to false.
                if (data?.getBooleanExtra(BackstageManagementAlvevelFragment.RELOAD_LIST_IMAGE, false)!!) {
                    loadData()
                }
            }
            101 -> {
                // Each selected item is uploaded in turn, preferring the cropped URI over the
                // original.
                val selectedImages = MediaPickerActivity.getMediaItemSelected(data)
                if (selectedImages != null) {
                    for (imageDataInfo in selectedImages) {
                        mImageUri = imageDataInfo.uriCropped ?: imageDataInfo.uriOrigin
                        uploadAvatarToServer(mImageUri)
                    }
                } else {
                    AppLog.e("Error to get media, NULL")
                }
            }
        }
    }

    /**
     * Upload avatar to server
     *
     * @param imageUri
     */
    private fun uploadAvatarToServer(imageUri: Uri?) {
        if (imageUri == null) {
            return
        }
        // The first and last callbacks are empty; only the response callback acts.
        val imageUploader = ImageUploader({ }, { uploadImageResponse: ApiResponse<UploadImageResponse> ->
            val isApproved = uploadImageResponse.data != null &&
                    uploadImageResponse.data?.isApproved != null &&
                    uploadImageResponse.data?.isApproved == 1
            // Approved means data is present with isApproved equal to 1. The new image id then
            // becomes the stored avatar and the profile reloads; otherwise the preview dialog is
            // shown.
            if (isApproved) {
                val imageId = uploadImageResponse.data?.imgId
                UserPrefs.get().avatarId = imageId
                loadData()
            } else {
                iUserProfilePagerView?.showPreviewAvatarDialog()
            }
        }, { })
        // A digest from Utilities.getMD5EncryptedString is sent along with the image.
        val md5 = Utilities.getMD5EncryptedString(imageUri)
        val token = UserPrefs.get().token
        // Execute task
        imageUploader.execute(token?.let {
            UploadImageRequest(it, UploadImageRequest.AVATAR, imageUri, md5)
        })
    }

    override fun isShowActionBar(): Boolean {
        return iUserProfilePagerView?.hasActionbar() == true
    }

    override fun onClickGift() {
        // A gift is offered only to a user of a different gender who is not the current user;
        // otherwise the click does nothing.
        if (mUserInfoResponse.gender != UserPrefs.get().gender) {
            if (mUserInfoResponse != null) {
                if (mUserInfoResponse.userId != UserPrefs.get().userId) {
                    iUserProfilePagerView?.gotoGiftFragment(
                            mUserInfoResponse.userId, mUserInfoResponse.userName)
                }
            }
        }
    }

    override fun updateFavorite() {
        // Refreshes the button from the cached flag without sending any request.
        checkFavorite(mUserInfoResponse.isFavorite)
    }

    override fun onClickFavorite() {
        val userId = mUserInfoResponse.userId
        val userName = mUserInfoResponse.userName

        // The local favorite set, not the cached isFavorite flag, decides between remove and add.
        if (FavoritePrefs.get().hasContainFav(userId)) {
            val request = RemoveFavoriteRequest(userId)
            api?.removeFavorite(REMOVE_FAVORITE, request, { _, _ -> }, { _, response: ApiResponse<Any> ->
                if (response.isSuccess) {
                    mUserInfoResponse.isFavorite = false
                    FavoritePrefs.get().removeFavorite(userId)
                    UserPrefs.get().decreaseFavorite()
                    iUserProfilePagerView?.setUnFavorite(userId)
                    iUserProfilePagerView?.showConfirmRemovedFavoriteDialog(userName)

                    // Removing a favorite also ends any mutual favorite, so the interactive
                    // buttons are recomputed; a missing view or expanding state counts as
                    // expanded.
                    mUserInfoResponse.isMutualFavorite = false
                    showInterActive(iUserProfilePagerView?.isAppBarExpanding ?: true)
                }
            })
        } else {
            val request = AddFavoriteRequest(userId)
            api?.addFavorite(ADD_FAVORITE, request, { _, _ -> }, { _, response: ApiResponse<AddFavoriteResponse> ->
                if (response.isSuccess) {
                    mUserInfoResponse.isFavorite = true
                    FavoritePrefs.get().saveFavorite(userId)
                    UserPrefs.get().increaseFavorite()
                    iUserProfilePagerView?.setFavored(userId)
                    // check show add favorite gift
                    if (ReviewPrefs.get().isTurnOffReviewMode && !ReviewPrefs.get().isTurnOffShowGift) {
                        iUserProfilePagerView?.showConfirmAddedFavoriteDialog(userName)
                    }
                }
            })
        }
    }

    override fun requestAddBlockUser(userID: String) {
        val request = AddBlockUserRequest(userID)
        // Sent through the application's Api rather than the constructor's api, so it does not
        // depend on that one.
        MyApplication.get().api.addBlockUser(
                LOADER_ADD_BLOCK_USER, request,
                { _, _ ->
                    // nothing to do
                },
                { _, response: ApiResponse<RemoveBlockUserResponse> ->
                    if (response.isSuccess) {
                        handleAddBlockUser(response, userID)
                    }
                })
    }

    /**
     * Handle add block user request
     *
     * @param response
     */
    private fun handleAddBlockUser(response: ApiResponse<RemoveBlockUserResponse>, userId: String) {
        // update friend and favorite counts
        UserPrefs.get().apply {
            // Counts update only when the response carries data; the rest of the block handling
            // proceeds either way.
            response.data?.let {
                numberFriend = it.friendsNum
                numberFavorite = it.favouriteFriendsNum
            }
        }

        iUserProfilePagerView?.setAddBlockUserStatus()
        // The message goes to the shown profile's id, while the local block list and the broadcast
        // use the userId argument.
        iUserProfilePagerView?.sendBlockUserMesssage(mUserInfoResponse.userId)

        // Records the block locally, then broadcasts action_blocked with the id under extra_data
        // so other screens can react.
        BlockPref.get().insertBlockedUser(userId)

        // notify other screens about the blocked user
        val intent = Intent("action_blocked")
        intent.putExtra("extra_data", userId)
        MyApplication.get().sendBroadcast(intent)
    }

    override fun showBasicInfo() {
        // Leaving the buzz tab redraws the stored profile as it is, without a request.
        isBuzzTab = false
        iUserProfilePagerView?.fillData(mUserInfoResponse)
    }

    override fun handleFavorite(userName: String, userId: String) {
        // Works like onClickFavorite but for any user: the cached profile is not touched, and
        // success is reported to the view with 1 for added and 0 for removed.
        if (FavoritePrefs.get().hasContainFav(userId)) {
            executeRemoveFromFavorites(userName, userId)
        } else {
            executeAddToFavorites(userName, userId)
        }
    }

    private fun executeAddToFavorites(userName: String, userId: String) {
        val request = AddFavoriteRequest(userId)
        api?.addFavorite(ADD_FAVORITE, request,
                { _, _ -> }, { _, response ->
            if (response.isSuccess) {
                FavoritePrefs.get().saveFavorite(userId)
                UserPrefs.get().increaseFavorite()
                iUserProfilePagerView?.onAddFavoriteSuccess(userName, 1, userId)
            }
        })
    }

    private fun executeRemoveFromFavorites(userName: String, userId: String) {
        val request = RemoveFavoriteRequest(userId)
        api?.removeFavorite(REMOVE_FAVORITE, request, { _, _ -> }, { _, response ->
            if (response.isSuccess) {
                FavoritePrefs.get().removeFavorite(userId)
                UserPrefs.get().decreaseFavorite()
                iUserProfilePagerView?.onRemoveFavoriteSuccess(userName, 0, userId)
            }
        })
    }

    override fun setInfoComment(buzzId: String, userId: String) {
        // Stores the target for a later comment; nothing is sent here.
        buzzIdToComment = buzzId
        userIdToComment = userId
    }

    override fun onPrivateImageClick(userInfo: UserProfileInformation) {
        iUserProfilePagerView?.gotoBackStageWithParentTarget(userInfo)
    }

    override fun checkMyProfile( userId: String) {
        // Opens another profile only for a user who is neither the current user nor the one
        // already shown, so tapping either of those does nothing.
        if (userId != UserPrefs.get().userId){
            if (userId != mUserInfoResponse.userId) {
                iUserProfilePagerView?.gotoUserProfilePage(userId)
            }
        }
    }

    override fun gotoOnlineAlert(userId: String, userName: String) {
        iUserProfilePagerView?.gotoOnlineAlertFromPager(userId, userName)
    }

    override fun updateAccessPages() {
        // On success, the profile tooltips are marked as not to be shown; a failed request leaves
        // that setting unchanged.
        api?.updateAccessPage(UPDATE_ACCESS_PAGE, AccessedPagesRequest(2),
                { _, _ -> }, { _, response ->
            if (response.isSuccess) {
                UserPrefs.get().setShouldShowTooltipsUserProfile(false)
            }
        })
    }

    override fun reportUser(idUser: String, reportType: Int) {
        // Only a successful reply shows the confirmation; a failure shows nothing.
        api?.report(REPORT_USER, ReportRequest(idUser, reportType, 2),
            { _, _ -> }
        ) { _, data: ApiResponse<ReportResponse> ->
            if (data.isSuccess) {
                iUserProfilePagerView?.showReportSuccessfulDialog()
            }
        }
    }

    override fun onDestroy() {
    }

    override fun onDestroyView() {
        // Responses arriving after this still update cached state and preferences, but no longer
        // reach the UI.
        iUserProfilePagerView = null
    }

    override fun updateMemo() {
        // Null and empty both become an empty string before reaching the view.
        val memo = if (mUserInfoResponse.memo.isNullOrEmpty()) ""
        else mUserInfoResponse.memo ?: ""
        iUserProfilePagerView?.showMemo(memo, mUserInfoResponse.userId)
    }

    override fun showInterActive(isExpanded: Boolean) {
        // Voice and video are offered only when waiting and not already in a call. The third flag
        // is true unless review pass mode is on, in which case it requires a mutual favorite.
        iUserProfilePagerView?.showInteractive(
            mUserInfoResponse.isVoiceCallWaiting && !mUserInfoResponse.isCalling,
            mUserInfoResponse.isVideoCallWaiting && !mUserInfoResponse.isCalling,
            if (ReviewPrefs.get().isAlvevelPassReview) mUserInfoResponse.isMutualFavorite == true else true,
            isExpanded
        )
    }

    override fun resetFieldFullData() {
        // Clearing this makes the next visible-to-user event refetch the profile.
        mUserInfoResponse.isFullData = false
    }

    override fun checkMutualFavoriteToOpenChat(userInfo: UserProfileInformation) {
        // The check's result decides between opening the chat and showing the dialog used when the
        // favorite is not mutual.
        checkMutualFavorite(userInfo.userId) {
            if (it) {
                iUserProfilePagerView?.executeOpenChat(userInfo)
            } else {
                iUserProfilePagerView?.showDialogOneUserUnFavorite()
            }
        }
    }

    override fun checkMutualFavoriteToVoiceCall(userInfo: UserProfileInformation) {
        checkMutualFavorite(userInfo.userId) {
            if (it) {
                iUserProfilePagerView?.executeVoiceCall(userInfo)
            } else {
                iUserProfilePagerView?.showDialogOneUserUnFavorite()
            }
        }
    }

    override fun checkMutualFavoriteToVideoCall(userInfo: UserProfileInformation) {
        checkMutualFavorite(userInfo.userId) {
            if (it) {
                iUserProfilePagerView?.executeVideoCall(userInfo)
            } else {
                iUserProfilePagerView?.showDialogOneUserUnFavorite()
            }
        }
    }

    private fun checkMutualFavorite(userId: String, onResult: (Boolean) -> Unit) {
        // The request is made only in review pass mode. Otherwise, and on an error or an
        // unsuccessful reply, onResult is not called and the caller's action does not run.
        if (ReviewPrefs.get().isAlvevelPassReview) {
            val request = CheckMutualFavoriteRequest(userId)
            api?.checkMutualFavorite("check.favorite",
                request,
                { _, error: BaseError ->
                    error.printStackTrace()
                },
                { _, response: ApiResponse<FavoriteResponse> ->
                    if (response.isSuccess) {
                        val isMutualFavorite = response.data?.isMutualFavorite == true
                        if (isMutualFavorite) {
                            // A confirmed mutual favorite is also saved in the local favorite set;
                            // a false result leaves the set unchanged.
                            FavoritePrefs.get().saveFavorite(userId)
                        }
                        onResult(isMutualFavorite)
                    }
                })
        }
    }

    override fun getGender(): Int {
        return mUserInfoResponse.gender
    }

    override fun handleBlockUserProfile(userIdBlock: String) {
        // An empty id, or one for another profile, is ignored; the home screen opens only when
        // Utilities reports the block.
        if (userIdBlock.isEmpty()) {
            return
        }
        if (userIdBlock == mUserInfoResponse.userId) {
            if (Utilities.isBlockedWithUser(userIdBlock)) {
                iUserProfilePagerView?.setAddBlockUserStatus()
                iUserProfilePagerView?.gotoHomeScreen()
            }
        }
    }

    override fun onClickLikeAvatar() {
        val buzzAvaId = mUserInfoResponse.buzzAvaId
        val isLiked = mUserInfoResponse.isLikeAva
        // isLikeAva 0 sends a like (1), 1 sends an unlike (0), and any other value sends nothing.
        // On any reply, the view toggles the avatar like and the profile is refetched.
        if (isLiked == 0) {
            api?.like("like.avatar",
                LikeBuzzRequest(buzzAvaId, 1),
                { _, _ -> },
                { _, _: ApiResponse<LikeBuzzRespone> ->
                    iUserProfilePagerView?.setLikeAvatar(buzzAvaId)
                    loadData()
                })
        } else if (isLiked == 1) {
            api?.like("like.avatar",
                LikeBuzzRequest(buzzAvaId, 0),
                { _, _ -> },
                { _, _: ApiResponse<LikeBuzzRespone> ->
                    iUserProfilePagerView?.setUnLikeAvatar(buzzAvaId)
                    loadData()
                })
        }
    }

    /**
     * Request and loader ids passed to the Api, plus the bundle and intent keys.
     */
    companion object {
        const val TAKE = 11
        const val ADD_FAVORITE = "add.favorite"
        const val REMOVE_FAVORITE = "remove.favorite"
        const val LOADER_ID_USER_INFO = "loader_id_user_info"
        const val KEY_IS_BUZZ_TAB = "is.buzz.tab"
        const val KEY_MEMO = "key.memo"
        const val UPDATE_ACCESS_PAGE = "update.access.page"
        const val REPORT_USER = "report.user"
        const val LIKE_AVATAR = "like.avatar"
    }
}
