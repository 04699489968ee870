/*
 * Drives the first screen: onCreate clears all stored user prefs, and a sign-up click blanks the
 * saved user name and then asks the view to open registration. Clicks on any other view are
 * ignored. initPassiveView must run before any click, because firstScreenView is lateinit and
 * reading it unset throws.
 */
package com.alvevel.ui.screens.first.presenter

import android.os.Bundle
import android.view.View
import com.base.api.Api
import com.alvevel.alvevel.R
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.first.view.FirstScreenAlvevelActivity
import com.alvevel.ui.screens.first.view.IFirstScreenView

class FirstScreenPresenter(val api: Api, var firstScreenActivity: FirstScreenAlvevelActivity) : IFirstScreenPresenter {

  private lateinit var firstScreenView: IFirstScreenView

  override fun initPassiveView(view: IFirstScreenView) {
    firstScreenView = view
  }

  override fun onCreate(save: Bundle?) {
    UserPrefs.get().clear()
  }

  override fun onSavedInstanceState(save: Bundle?) {

  }

  override fun onClick(view: View) {
    when (view.id) {
      R.id.btnSignUp -> {
        signUp()
      }
    }
  }

  private fun signUp() {
    UserPrefs.get().userName = ""
    firstScreenView.startRegisterActivity()
  }

  override fun onDestroy() {
  }

}
