/*
 * Holds the activity view given to initPassiveView and nothing else; its lifecycle hooks are
 * empty, so this presenter does no work of its own.
 */
package com.alvevel.ui.screens.editprofile.presenter

import android.os.Bundle

import com.alvevel.ui.screens.editprofile.view.IEditProfileActivityView

class RegisterProfileActivityPresenter : IRegisterProfileActivityPresenter {

	lateinit var iEditProfileActivityView: IEditProfileActivityView

	override fun initPassiveView(view: IEditProfileActivityView) {
		iEditProfileActivityView = view
	}

	override fun onCreate(bundle: Bundle?) {

	}

	override fun onSavedInstanceState(outState: Bundle?) {
	}

	override fun onDestroy() {

	}
}
