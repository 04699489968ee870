/*
 * Contract the deactivation fragment calls: deactiveAccountPerform reads the text field and may
 * call requestApiToDeactive, and onDestroyView releases the view set by initPassiveView.
 */
package com.alvevel.ui.screens.deactiveaccount.presenter.deactiveaccount

import android.app.Activity
import android.widget.TextView

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.deactiveaccount.view.deactiveaccount.DeactiveAccountView

interface IDeactiveAccountPresenter : IPresenter<DeactiveAccountView> {
    fun requestApiToDeactive(token: String?, comment: String)
    fun deactiveAccountPerform(tv: TextView, activity: Activity)
    fun onDestroyView()
}
