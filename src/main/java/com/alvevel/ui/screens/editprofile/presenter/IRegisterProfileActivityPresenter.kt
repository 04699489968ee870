/*
 * Presenter contract for the edit-profile activity, bound to IEditProfileActivityView and adding
 * nothing to IPresenter.
 */
package com.alvevel.ui.screens.editprofile.presenter

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.editprofile.view.IEditProfileActivityView

interface IRegisterProfileActivityPresenter : IPresenter<IEditProfileActivityView>
