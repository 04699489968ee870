package com.alvevel.ui.screens.checkcodeforgot

import android.os.Bundle

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.IView

/**
 * Specifies the contract between the view and the presenter.
 */

interface CheckCodeForgotContract {

    /**
     * View interface for [com.alvevel.ui.screens.checkcodeforgot.CheckCodeForgotPresenter].
     * Event: showDialogError , showDialogProgress
     */
    interface View : IView<Presenter> {
        fun showDialogError(title:String?,message:String?)

        fun showDialogProgress(isShowOrHide:Boolean)

        fun showDialogConfirm()

        fun showDialogCode(code: Int)

        fun startToMain()
    }

    /**
     * Presenter interface for [com.alvevel.ui.screens.checkcodeforgot.CheckCodeForgotAlvevelActivity].
     *
     * Function:  onViewCreated , sendCodeEmail
     */
    interface Presenter : IPresenter<View> {

        fun sendCodeEmail( email: String , codeConfirm: String , newPass: String)

        fun onViewCreated(view: android.view.View,  savedInstanceState: Bundle?)
    }
}
