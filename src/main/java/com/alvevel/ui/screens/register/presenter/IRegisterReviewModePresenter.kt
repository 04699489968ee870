/*
 * Declares the review-mode registration presenter for IRegisterReviewModeView: registering with a
 * username, plus a view-teardown hook.
 */
package com.alvevel.ui.screens.register.presenter

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.register.view.IRegisterReviewModeView

interface IRegisterReviewModePresenter : IPresenter<IRegisterReviewModeView> {
    fun register(username:String)

    fun onDestroyView()
}
