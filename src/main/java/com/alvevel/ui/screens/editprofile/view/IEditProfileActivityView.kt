/*
 * View contract for the edit-profile activity, typed to the concrete
 * RegisterProfileActivityPresenter rather than its interface.
 */
package com.alvevel.ui.screens.editprofile.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.editprofile.presenter.RegisterProfileActivityPresenter

interface IEditProfileActivityView : IView<RegisterProfileActivityPresenter>
