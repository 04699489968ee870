/*
 * Chooses the confirm view's message path by whether an email is given, holding the view only
 * between initPassiveView and onDestroyView; the remaining lifecycle hooks do nothing.
 */
package com.alvevel.ui.screens.deactiveaccount.presenter.deactiveaccountconfirm

import android.os.Bundle

import com.alvevel.ui.screens.deactiveaccount.view.deactiveaccountconfirm.DeactiveAccountConfirmView

class DeactiveAccountConfirmPresenter : IDeactiveAccountConfirmPresenter {
    private var deactiveAccountConfirmView: DeactiveAccountConfirmView? = null
    override fun onCreate(savedInstanceState: Bundle?) {}
    override fun onSavedInstanceState(outState: Bundle?) {}
    override fun checkEmailForRegisterEmail(email: String) {
        // Only an empty string takes the first branch; a blank email such as a single space is
        // treated as present.
        if (email.isEmpty()) {
            deactiveAccountConfirmView?.formatMsgConfirm()
        } else {
            deactiveAccountConfirmView?.formatMsgCfmAndGotoChangePassFragment()
        }
    }

    override fun initPassiveView(view: DeactiveAccountConfirmView) {
        deactiveAccountConfirmView = view
    }

    override fun onDestroy() {}
    override fun onDestroyView() {
        deactiveAccountConfirmView = null
    }
}
