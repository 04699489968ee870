/*
 * Activity hosting the profile-edit pages. It inflates activity_edit_profile, installs
 * EditProfileAlvevelFragment as the root page and binds a RegisterProfileActivityPresenter to
 * itself.
 */
package com.alvevel.ui.screens.editprofile.view

import android.os.Bundle

import com.base.activities.BaseAppActivity
import com.alvevel.R
import com.alvevel.ui.screens.editprofile.presenter.RegisterProfileActivityPresenter

class EditProfileAlvevelActivity : BaseAppActivity(), IEditProfileActivityView{
	lateinit var registerProfileActivityPresenter: RegisterProfileActivityPresenter
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_edit_profile)
		// The root page is only set when the navigation manager has no active page, so an existing
		// page is not replaced; a null manager throws here.
		if(getNavigationManager()!!.getActivePage() == null) {
			getNavigationManager()!!.changeRootPage(EditProfileAlvevelFragment(), false)
		}

		registerProfileActivityPresenter = RegisterProfileActivityPresenter()
		registerProfileActivityPresenter.initPassiveView(this)
	}

	override fun getPresenter(): RegisterProfileActivityPresenter {
		return registerProfileActivityPresenter
	}

}
