/*
 * Declares the contract that a my-page presenter drives on its screen. It covers refreshing the
 * profile view and counters, opening and closing loading, uploading and error dialogs, and moving
 * to the call settings, edit profile and backstage screens. Extending IView with IMyPagePresenter
 * ties each implementing view to that presenter type.
 */
package com.alvevel.ui.screens.mypage.presenter

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.editprofile.model.UserProfileInfo
import com.alvevel.ui.screens.mypage.IMyPagePresenter
import com.alvevel.ui.screens.mypage.model.MyPageInfoResponse

interface IMyPageView : IView<IMyPagePresenter> {
    abstract fun updateNumberFootPrint(numb: Int)

    abstract fun countNumberTextChanged(numb: String)

    abstract fun updateUserView()

    abstract fun showReviewAppealCommentDialog(toString: String)

    abstract fun changeStateButtonAppealComment(resource: Int)

    abstract fun showErrorDialog(code: Int)

    /**
     * Loading and uploading dialogs are declared as show and hide pairs, so whatever shows one is
     * paired with a call that hides it.
     */
    abstract fun showLoadingDialog()
    abstract fun hiddenLoadingDialog()

    abstract fun updateUiAppealComment(toString: String)

    abstract fun updateUi(userInfo: MyPageInfoResponse)

    abstract fun updateAppealComment()

    abstract fun showUploadingDialog()

    abstract fun gotoCallSettingScreen()

    abstract fun gotoEditProfileScreen(userBasicInfo: UserProfileInfo)

    abstract fun gotoBackstage(userId: String, userName: String, avataId: String, contentCount: Int)

    abstract fun showDirtyWordErrorDialog(dirtyWord: String)

    abstract fun hideUploadingDialog()
}
