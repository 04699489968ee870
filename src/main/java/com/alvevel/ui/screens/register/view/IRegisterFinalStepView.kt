/*
 * Declares the final registration step's view: uploading and error dialogs, an avatar preview, a
 * dialog reviewing an update response, and navigation to the main screen.
 */
package com.alvevel.ui.screens.register.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.editprofile.model.UserInfoUpdateRespone
import com.alvevel.ui.screens.register.presenter.IRegisterFinalStepPresenter

interface IRegisterFinalStepView : IView<IRegisterFinalStepPresenter> {
    fun hideUploadingDialog()
    fun showUploadingDialog()
    fun showErrorDialog(code: Int)
    fun showPreviewAvatarDialog()
    fun showDialogReviewProfileInfo(updateRespone: UserInfoUpdateRespone)
    fun goToMainActivity()
    fun showErrorDialog()
}
