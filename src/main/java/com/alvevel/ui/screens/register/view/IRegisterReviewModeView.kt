/*
 * Declares the review-mode registration view: loading indicator, API-code and data-format error
 * dialogs, and navigation to the main screen.
 */
package com.alvevel.ui.screens.register.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.register.presenter.IRegisterReviewModePresenter

interface IRegisterReviewModeView : IView<IRegisterReviewModePresenter> {
    fun showLoadingView()
    fun hiddenLoadingView()
    fun goToMainActivity()
    fun showDialogCallApiError(code:Int)
    fun showDialogWrongDataFormat()

}
