/*
 * Drives the final registration step by building a UserProfileInfo in onCreate, filling it through
 * setUserProfileInfo and sending it as a user-info update in saveData. On result code 0 it stores
 * the returned flags in UserPrefs, may track the finish-register event, and then either shows a
 * review dialog or uploads the chosen avatar. After the upload the view goes to the main screen or
 * shows an avatar preview. listApiCalling holds the tags of running requests, and onDestroyView
 * cancels both requests and detaches the view. onCreate must run first, since it sets both
 * lateinit fields.
 */
package com.alvevel.ui.screens.register.presenter

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.base.api.Api
import com.base.api.uploader.ImageUploader
import com.base.utils.DateUtil
import com.base.utils.Utilities
import com.alvevel.adjust.AdjustSdk
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.UploadImageRequest
import com.alvevel.ui.screens.editprofile.model.UserInfoUpdateRequest
import com.alvevel.ui.screens.editprofile.model.UserInfoUpdateRespone
import com.alvevel.ui.screens.editprofile.model.UserProfileInfo
import com.alvevel.ui.screens.register.view.IRegisterFinalStepView

class RegisterFinalStepPresenter(api: Api?) : IRegisterFinalStepPresenter {

    /**
     * Set from the constructor; every call on it uses ?., so with a null api saveData shows the
     * uploading dialog but sends nothing.
     */
    var api: Api? = null
    private var iRegisterProfileView: IRegisterFinalStepView? = null
    // Tags of the requests that are currently running
    private lateinit var listApiCalling: ArrayList<String>
    /**
     * Assigned only in onCreate, so calling setUserProfileInfo or saveData earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userProfileInfo: UserProfileInfo
    /**
     * Avatar to upload after the profile update; null skips the upload and goes straight to the
     * main screen.
     */
    var mImageUri: Uri? = null
    /**
     * Defaults to true; when false, the finish-register event is never sent.
     */
    private var isTracking: Boolean = true
    private var imageUploader: ImageUploader? = null
    /**
     * Copied into userProfileInfo.message at the start of saveData, so the about text always comes
     * from here, not from a restored profile.
     */
    var mAboutMe = ""

    init {
        this.api = api
    }

    override fun onSavedInstanceState(outState: Bundle?) {
    }

    override fun onCreate(bundle: Bundle?) {
        listApiCalling = ArrayList<String>()

        // With the image key present, the restored profile keeps its own gender; in every other
        // case gender is taken from UserPrefs. A missing parcel falls back to an empty
        // UserProfileInfo.
        if (bundle != null) {
            if (bundle.containsKey("user_profile_image")) {
                userProfileInfo =
                    bundle.getParcelable("user_profile_info") ?: UserProfileInfo()
                mImageUri = bundle.getParcelable("user_profile_image")
            } else if (bundle.containsKey("user_profile_info")) {
                userProfileInfo =
                    bundle.getParcelable("user_profile_info") ?: UserProfileInfo()
                userProfileInfo.gender = UserPrefs.get().gender
            } else {
                userProfileInfo = UserProfileInfo()
                userProfileInfo.gender = UserPrefs.get().gender
            }
        } else {
            userProfileInfo = UserProfileInfo()
            userProfileInfo.gender = UserPrefs.get().gender
        }
    }

    override fun initPassiveView(view: IRegisterFinalStepView) {
        iRegisterProfileView = view
    }

    override fun saveData(name: String,context:Context) {

        userProfileInfo.message = mAboutMe
        val request = UserInfoUpdateRequest()
        request.token = UserPrefs.get().token
        request.about = userProfileInfo.message
        request.userName = userProfileInfo.name
        request.region = userProfileInfo.region
        request.gender = userProfileInfo.gender
        // A value of -1 means unset. job and joinHours are then left at the request's default, the
        // four type fields become null, and loveAffair becomes 0. For example, loveAffair -1 is
        // sent as 0 and loveAffair 2 is sent as 2.
        if (userProfileInfo.job > -1) {
            request.job = userProfileInfo.job
        }
        request.fetish = userProfileInfo.fetish
        request.typeMan = userProfileInfo.typeMan
        request.hobby = userProfileInfo.hobby
        request.typeMan = userProfileInfo.typeMan
        request.fetish = userProfileInfo.fetish
        request.cuteType = if (userProfileInfo.cuteType == -1) null else userProfileInfo.cuteType
        request.marriedHistory =
            if (userProfileInfo.marriedHistory == -1) null else userProfileInfo.marriedHistory
        request.aboutYourHusband = if (userProfileInfo.aboutYourHusband == -1)
            null else userProfileInfo.aboutYourHusband
        request.aboutYourStyle = if (userProfileInfo.aboutYourStyle == -1)
            null else userProfileInfo.aboutYourStyle
        if (userProfileInfo.joinHours > -1) {
            request.joinHours = userProfileInfo.joinHours
        }
        if (userProfileInfo.loveAffair > -1) {
            request.loveAffair = userProfileInfo.loveAffair
        } else {
            request.loveAffair = 0
        }
        request.myWorries = userProfileInfo.worries
        request.expertise = userProfileInfo.expertise
        request.introduction = userProfileInfo.introduction

        iRegisterProfileView?.showUploadingDialog()
        // The same tag is removed in both callbacks and passed to cancelRequest in onDestroyView.
        listApiCalling.add("update.user.info")
        // The first callback only clears the tag and the dialog; the second also passes the
        // response code and data on, together with the name given to saveData.
        api?.updateUserInfo("update.user.info", request, { _, _ ->
            listApiCalling.remove("update.user.info")
            iRegisterProfileView?.hideUploadingDialog()
        }, { _, apiResponse ->
            listApiCalling.remove("update.user.info")
            iRegisterProfileView?.hideUploadingDialog()
            handleUpdateUserInfo(apiResponse.code, apiResponse.data,name)
        })
    }

    /**
     * Code 0 counts as success and any other code goes to showErrorDialog. On success the name
     * passed to saveData, not userProfileInfo.name, is stored as the user name.
     */
    private fun handleUpdateUserInfo(
        code: Int,
        updateResponse: UserInfoUpdateRespone?, pName:String) {
            if (code == 0) {
                UserPrefs.get().userName = pName

                // The flag is read before this response overwrites it below. A stored null or 0
                // sends the event and a stored 1 does not.
                val finishRegister = UserPrefs.get().finishRegister
                if (isTracking && (finishRegister == null || finishRegister != 1)) {
                    AdjustSdk.trackEvent(AdjustSdk.TRACK_FINISH_REGISTER)
                }

                // A review result only shows the dialog; the avatar upload starts only on the
                // other branch, through validateDataUserInfoUpdate.
                if (updateResponse != null && updateResponse.isReview) {
                    iRegisterProfileView?.showDialogReviewProfileInfo(updateResponse)
                } else {
                    updateResponse?.let {
                        validateDataUserInfoUpdate(it)
                    }
                }
                // Runs after the branch above, so the flags written here replace those
                // validateDataUserInfoUpdate stored; it also saves the login bonus image id.
                if (updateResponse != null) {
                    UserPrefs.get().apply {
                        this.finishRegister = updateResponse.finishRegisterFlag
                        ageVerification = updateResponse.verificationFlag
                        loginBonusImageId = updateResponse.loginBonusImgId
                        DateUtil.getDateByFormat(
                            updateResponse.regDate,
                            DateUtil.yyyyMMddHHmmss
                        )
                    }
                }

            } else {
                iRegisterProfileView?.showErrorDialog(code)
            }
    }

    /**
     * With no image the user goes straight to the main screen. Otherwise ImageUploader gets three
     * callbacks: the first records the tag, the second handles the result and the third only
     * clears the tag and the dialog.
     */
    private fun uploadAvatarToServer(imageUri: Uri?) {
        if (imageUri != null) {
            imageUploader = ImageUploader({
                listApiCalling.add("update.avatar")
            }, { uploadImageResponse ->
                listApiCalling.remove("update.avatar")
                iRegisterProfileView?.hideUploadingDialog()
                // Only isApproved == 1 finishes here. Any other value, or missing data, stores the
                // image id as pending and shows the preview dialog, which is confirmed through
                // onConfirmedPreviewAvatar.
                if (uploadImageResponse.data != null && uploadImageResponse.data!!.isApproved == 1) {
                    UserPrefs.get().avatarId = uploadImageResponse.data!!.imgId
                    AppPrefs.get().showTimelineNotice = true
                    iRegisterProfileView?.goToMainActivity()
                } else {
                    UserPrefs.get().listPendingAvata = uploadImageResponse.data?.imgId
                    iRegisterProfileView?.showPreviewAvatarDialog()
                }
            }, {
                listApiCalling.remove("update.avatar")
                iRegisterProfileView?.hideUploadingDialog()
            })

            // The request carries an MD5 that Utilities computes from the image URI. It is built
            // only when a token is stored; otherwise null is passed to execute.
            val originMd5 = Utilities.getMD5EncryptedString(imageUri)
            var uploadImageRequest: UploadImageRequest? = null
            val token = UserPrefs.get().token
            if (token != null)
                uploadImageRequest =
                    UploadImageRequest(token, UploadImageRequest.AVATAR, imageUri, originMd5)

            imageUploader?.execute(uploadImageRequest)


        } else {
            AppPrefs.get().showTimelineNotice = true
            iRegisterProfileView?.hideUploadingDialog()
            iRegisterProfileView?.goToMainActivity()
        }
    }

    override fun onDestroy() {
    }

    /**
     * It is part of the interface, so it can be called from outside as well as from
     * handleUpdateUserInfo. A null response stores null flags, and then the avatar upload starts.
     */
    override fun validateDataUserInfoUpdate(updateRespone: UserInfoUpdateRespone?) {
        UserPrefs.get().finishRegister = updateRespone?.finishRegisterFlag
        UserPrefs.get().ageVerification = updateRespone?.verificationFlag
        uploadAvatarToServer(mImageUri)
    }


    /**
     * Cancels the update request by its tag and any running upload, then drops the view so that
     * the view calls in late callbacks do nothing. listApiCalling is not cleared.
     */
    override fun onDestroyView() {
        api?.cancelRequest("update.user.info")
        imageUploader?.cancel(true)
        iRegisterProfileView = null
    }

    /**
     * Handles the preview dialog for an unapproved avatar and sets the same notice flag as the
     * approved path before leaving.
     */
    override fun onConfirmedPreviewAvatar() {
        AppPrefs.get().showTimelineNotice = true
        iRegisterProfileView?.goToMainActivity()
    }

    /**
     * Needs onCreate to have run first; a positionJob of -1 leaves request.job unset in saveData.
     */
    override fun setUserProfileInfo(selectedRegionCode: Int, userName: String, positionJob: Int, imageUri: Uri?,aboutMe:String) {
        userProfileInfo.region = selectedRegionCode
        userProfileInfo.name = userName
        userProfileInfo.job = positionJob
        mImageUri = imageUri
        mAboutMe = aboutMe
    }

    override fun setTracking(isTracking: Boolean) {
        this.isTracking = isTracking
    }
}
