/*
 * Declares the view and presenter pair for the forgot-password screen, so the activity and
 * ForgotPassPresenter refer to each other only through these interfaces.
 */
package com.alvevel.ui.screens.forgotpass

import android.os.Bundle
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.IView

interface ForgotPassContract {
    interface View: IView<Presenter> {
        fun showDialogError(title: String?, message: String?)
        fun showDialogCode(code: Int)
        fun showDialogProgress (isShowOrHide : Boolean)
        fun showDialogConfirm(email: String?)
    }

    interface Presenter: IPresenter<View> {
        fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?)
        fun sendEmailGetCode(email: String)
    }


}
