/*
 * Declares the sixth registration step's view: error, name-too-long and uploading dialogs, avatar
 * preview and image setters, a media picker, back and final-step navigation, and a target fragment
 * that may be null.
 */
package com.alvevel.ui.screens.register.view

import android.net.Uri
import androidx.fragment.app.Fragment
import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.register.presenter.IRegisterStepSixPresenter

interface IRegisterStepSixView : IView<IRegisterStepSixPresenter> {
    fun showErrorDialog()
    fun showErrorDialog(code: Int)
    fun showPreviewAvatarDialog()
    fun setAvatar(uri: Uri?)
    fun setImageUri(imageUri: Uri?)
    fun goBack()
    fun goToFinalStep()
    fun showDialogNameTooLong()
    fun getTargetScreen(): Fragment?
    fun hideUploadingDialog()
    fun showUploadingDialog()
    fun openMediaPicker()
}
