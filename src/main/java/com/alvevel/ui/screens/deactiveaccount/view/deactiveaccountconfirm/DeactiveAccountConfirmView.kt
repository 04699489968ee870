/*
 * Declares the two message-formatting callbacks that an IDeactiveAccountConfirmPresenter can ask
 * the deactivation confirm view to run.
 */
package com.alvevel.ui.screens.deactiveaccount.view.deactiveaccountconfirm

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.deactiveaccount.presenter.deactiveaccountconfirm.IDeactiveAccountConfirmPresenter

interface DeactiveAccountConfirmView : IView<IDeactiveAccountConfirmPresenter> {
    fun formatMsgCfmAndGotoChangePassFragment()
    fun formatMsgConfirm()
}
