/*
 * Pairs the email login view and presenter: the view exposes the progress, error and navigation
 * callbacks the presenter drives, and the presenter accepts login requests.
 */
package com.alvevel.ui.screens.loginemail

import android.os.Bundle
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.IView

interface LoginEmailContract {
    interface View: IView<Presenter> {
        fun showDialogProgress(isShowOrHide: Boolean)
        fun showDialogError(title: String?, message: String?)
        fun startMain()
        fun startLoadDirtyWord()
    }

    interface Presenter: IPresenter<View> {
        fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?)
        fun loginWithEmail(email: String, passWord: String)
    }
}
