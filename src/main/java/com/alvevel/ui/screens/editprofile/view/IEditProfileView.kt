/*
 * Contract that the profile edit or registration screen implements for IRegisterProfilePresenter.
 * Through it the presenter shows or hides each section, writes field text, opens pickers and
 * dialogs, drives the avatar upload dialog and navigates onward.
 */
package com.alvevel.ui.screens.editprofile.view

import android.net.Uri

import androidx.fragment.app.Fragment

import com.alvevel.CircleImageRequest
import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.editprofile.model.UserInfoUpdateRespone
import com.alvevel.ui.screens.editprofile.presenter.IRegisterProfilePresenter

interface IEditProfileView : IView<IRegisterProfilePresenter> {

    fun isEditProfile(): Boolean

    fun openMediaPicker()

    fun showUsernameSection(isShow: Boolean)

    fun showRegionSection(isShow: Boolean)

    fun showBirthdaySection(isShow: Boolean)

    fun hiddenBirthdayView()

    /**
     * Together with setTextBirthDay, this method takes a nullable string, so the view must handle
     * a missing value.
     */
    fun setBirthDay(visitorBirthDay: String?)

    fun showLoveAffairSection(isShow: Boolean)

    fun setRegion(regionSelected: String?)

    fun setEmptyRegion()

    fun showInvalidRegion()

    fun showJobSection(isShow: Boolean)

    fun setJobDefault()

    fun setJob(jobSelected: String?)

    fun setTextName(name: String?)

    fun setTextBirthDay(textDate: String?, age: Int)

    fun goToChooseRegionFragment(regionSelectedCode: Int)

    fun setLoveAffair(itemSelected: String?, isRegister: Boolean)

    fun setCursorName(lenght: Int)

    fun showDialogNameTooLong()

    fun showDatePickerDialog(year: Int, monthOfYear: Int, dayOfMonth: Int)

    /**
     * There are two overloads: this one takes an integer code, and the one declared below takes
     * none.
     */
    fun showErrorDialog(code: Int)

    fun showLoveAffairDialog(checkedItems: Int)

    fun showMaleJobDialog(checkedItems: Int)

    fun showFemaleJobDialog(checkedItems: Int)

    fun showErrorDialog()

    fun showInvalidNameDialog()

    fun showDialogReviewAppealComment()

    fun getTargetScreen(): Fragment?

    fun setAppealComment(message: String?)

    fun showAppealCommentSection(show: Boolean)

    fun showAboutMeSection(show: Boolean)

    fun showWorriesSection(show: Boolean)

    fun showExpertiseSection(show: Boolean)

    fun showIntroductionSelfSection(isShow: Boolean)

    fun setAbout(message: String?)

    fun setIntroduction(message: String?)

    fun setExpertise(message: String?)

    fun setWorries(message: String?)

    fun showAvatarSection(isShow: Boolean)

    fun showAvatarWhenUpdated(imgMedium: CircleImageRequest?, sex: Int)

    fun setImageAvatar(imageUri: Uri?)

    fun hiddenCircleAvatar()

    fun hideChoiceImageText()

    fun showUploadingDialog()

    fun hideUploadingDialog()

    /**
     * Takes the text to edit and an integer type, the same pair that
     * ProfileInputFragment.newInstance accepts.
     */
    fun goToProfileInputFragment(data: String?, fragmentType: Int)

    fun goBack()

    fun showPreviewAvatarDialog()

    /**
     * This method is overloaded: one version takes a resource id and the other takes an image Uri,
     * which may be null.
     */
    fun setResourceAvatar(resId: Int)

    fun setResourceAvatar(imageUri: Uri?)

    fun goToMainActivity()

    fun showReviewModeSection(isShow: Boolean)

    /**
     * Receives the same nullable UserInfoUpdateRespone type that the presenter's
     * validateDataUserInfoUpdate accepts.
     */
    fun showDialogReviewProfileInfo(updateRespone: UserInfoUpdateRespone?)

    fun goToMyPageScreen(userId: String)

}
