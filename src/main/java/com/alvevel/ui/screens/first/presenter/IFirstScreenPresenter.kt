/*
 * Presenter contract for the first screen, adding click handling to IPresenter.
 */
package com.alvevel.ui.screens.first.presenter

import android.view.View
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.first.view.IFirstScreenView

interface IFirstScreenPresenter : IPresenter<IFirstScreenView> {
    fun onClick(view: View)
}
