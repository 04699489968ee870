/*
 * Pairs a presenter, which receives onStart and onStop, with a view that shows version, API,
 * progress and error dialogs and opens sign-up or maintenance screens.
 */
package com.base.activities

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.IView

interface BaseActivityContract {
	interface View : IView<Presenter> {
		fun showDialogConfirmInvalidVersion(
			tile: String,
			message: String,
			bottomPositive: String
		)

		fun showDialogConfirmInvalidApi(
			title: String,
			message: String,
			bottomPositive: String,
			bottomNegative: String
		)

		/**
		 * A single flag both shows and hides the progress dialog.
		 */
		fun showDialogProgress(isShowOrHide: Boolean)
		fun showDialogError(title: String, message: String)
		fun gotoSignUpActivity()
		fun startMaintainActivity()
	}

	interface Presenter : IPresenter<BaseAppActivity> {
		fun onStart()
		fun onStop()
	}
}
