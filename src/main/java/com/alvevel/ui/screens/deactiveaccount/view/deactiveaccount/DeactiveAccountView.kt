/*
 * Callbacks the deactivation presenter uses to report success, request failure or an empty comment
 * back to the screen.
 */
package com.alvevel.ui.screens.deactiveaccount.view.deactiveaccount

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.deactiveaccount.presenter.deactiveaccount.IDeactiveAccountPresenter

public interface DeactiveAccountView : IView<IDeactiveAccountPresenter> {
    public fun transitionToFirstScreen()
    public fun showPopUpDeactiveFail()
    public fun commentDeactiveAccountEmpty()
}
