/*
 * Declares the view side of the login bonus screen, which the presenter calls back into.
 */
package com.alvevel.ui.screens.loginbonus.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.loginbonus.presenter.ILoginBonusPresenter

interface ILoginBonusView : IView<ILoginBonusPresenter> {
    fun isResumed(): Boolean
    fun displayImageLoginBonus(canRetry: Boolean)
}
