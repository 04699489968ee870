/*
 * Screen for changing the account email and password, acting as the passive view of an
 * IChangePasswordPresenter. onCreate builds the presenter from api, and onViewCreated binds this
 * fragment to it and asks it to load data. The presenter then calls back to pick one of two field
 * layouts, fill the current email and show loading, error, invalid-input or success dialogs. It
 * reads the typed values through the getters. The action bar's right button, labelled Done, sends
 * action codes to doAction, and code 2 makes the presenter submit.
 */
package com.alvevel.ui.screens.account.changepassword.passiveView

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.base.actionBar.AppActionBarController
import com.base.custom.view.DispatchTouchLayout
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.utils.Utilities
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.ui.actionbars.ActionBarRightButtonController
import com.alvevel.ui.screens.account.changepassword.presenter.ChangePasswordPresenter
import com.alvevel.ui.screens.account.changepassword.presenter.IChangePasswordPresenter
import com.alvevel.ui.screens.backstage.models.UserInfoResponse
import kotlinx.android.synthetic.main.fragment_change_password.*

class ChangePasswordAlvevelFragment : BaseAppFragment(), IChangePasswordView, AppActionBarLayout,
    ActionBarActionHandle, DispatchTouchLayout.OnDispatchListener {

    // Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
    private lateinit var mPresenter: IChangePasswordPresenter
    // Kept so that onStop can dismiss the success dialog if it is still showing.
    private var mChangeEmailPassDialog: AlertDialog? = null
    private var controller = ActionBarRightButtonController(this)
    private var isHasActionbar = true

    companion object {
        fun newInstance(): Fragment {
            return ChangePasswordAlvevelFragment()
        }
    }

    override fun getActionBarController(): AppActionBarController? {
        return controller
    }

    // Asks the navigation manager, if there is one, to go back, and always returns false.
    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun setTitle(): String {
        return getString(R.string.change_email_password_title)
    }

    // Only code 2 is handled, and it submits the change through the presenter; other codes do
    // nothing.
    override fun doAction(actionCode: Int) {
        when (actionCode) {
            2 -> {
                presenter.onChangeEmailPassword()
            }
        }
    }

    override fun getPresenter(): IChangePasswordPresenter {
        return mPresenter
    }

    override fun isHasActionbar(): Boolean {
        return isHasActionbar
    }

    override fun setHasActionbar(hasActionbar: Boolean) {
        isHasActionbar = hasActionbar
    }

    // The presenter is built here, before any view exists, so it is ready by the time
    // onViewCreated binds the view.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = ChangePasswordPresenter(api)
        presenter.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        controller.setRightButtonText(getString(R.string.common_done))
        // The view is attached before initData, so callbacks the presenter makes while loading
        // have a view to reach.
        presenter.initPassiveView(this)
        presenter.initData()

        // Touches on the root are passed to onTouchDown, which hides the keyboard.
        changePasswordRoot.setDispatchListener(this)
    }

    override fun showLoadingDialog() {
        showProgressDialog()
    }

    override fun hideLoadingDialog() {
        hideProgressDialog()
    }

    // Layout without current credentials: the old email label and the old password field are
    // hidden, and the first-time hints are used; nothing happens if the fragment has no context.
    override fun initChangePasswordViewFirst() {
        context?.let {
            tvChangePasswordOldEmail.visibility = View.GONE
            etChangePasswordNewEmail.visibility = View.VISIBLE
            etChangePasswordNewEmail.hint = it.getString(R.string.email_hint_first)
            etChangePasswordOldPassword.visibility = View.GONE
            etChangePasswordNewPassword.visibility = View.VISIBLE
            etChangePasswordNewPassword.hint = it.getString(R.string.first_password_hint)
            etChangePasswordConfirmPassword.visibility = View.VISIBLE
        }
    }

    // Layout with existing credentials: every field is shown, including the old email and the old
    // password, with the second-time hints.
    override fun initChangePasswordViewSecond() {
        context?.let {
            tvChangePasswordOldEmail.visibility = View.VISIBLE
            etChangePasswordNewEmail.visibility = View.VISIBLE
            etChangePasswordNewEmail.hint = it.getString(R.string.email_hint_second)
            etChangePasswordOldPassword.visibility = View.VISIBLE
            etChangePasswordNewPassword.visibility = View.VISIBLE
            etChangePasswordNewPassword.hint = it.getString(R.string.second_password_hint)
            etChangePasswordConfirmPassword.visibility = View.VISIBLE
        }
    }

    override fun fillDataSuccess(data: UserInfoResponse) {
        tvChangePasswordOldEmail.text = data.userEmail
    }

    override fun showErrorDialog(code: Int) {
        context?.let {
            DialogUtil.showApiErrorDialog(
                it,
                getString(R.string.change_email_password_title), code
            )
        }
    }

    // error is a string resource id, turned into text for the alert message.
    override fun showInvalidDialog(error: Int) {
        context?.let {
            DialogUtil.showAlertDialog(it, getString(R.string.alert), resources.getString(error))
        }
    }

    // The dialog can't be cancelled, so the user must press OK, which goes back.
    override fun showChangePasswordSuccessDialog() {
        context?.let {
            mChangeEmailPassDialog = DialogUtil.showAlertDialog(
                it,
                getString(R.string.change_email_password_title),
                getString(R.string.change_email_password_success),
                getString(R.string.ok),
                DialogInterface.OnClickListener { _, _ ->
                    navigationManager?.goBack()
                },
                isCancel = false
            )
        }
    }

    // Returns the raw field text with no trimming or checks, so an empty field gives an empty
    // string.
    override fun getNewEmail(): String {
        return etChangePasswordNewEmail.text.toString()
    }

    override fun showNewEmail(newEmail: String) {
        etChangePasswordNewEmail.setText(newEmail)
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_change_password
    }

    override fun getNewPassword(): String {
        return etChangePasswordNewPassword.text.toString()
    }

    override fun getConfirmPassword(): String {
        return etChangePasswordConfirmPassword.text.toString()
    }

    override fun getOldPassword(): String {
        return etChangePasswordOldPassword.text.toString()
    }

    // Whenever the screen stops, the success dialog is dismissed if it is still up and the soft
    // keyboard is hidden.
    override fun onStop() {
        super.onStop()
        if (mChangeEmailPassDialog != null && mChangeEmailPassDialog!!.isShowing) {
            mChangeEmailPassDialog!!.dismiss()
        }
        Utilities.hideSoftKeyboard(activity)
    }

    // The presenter's onDestroy is tied to the view's teardown here, not to the fragment's own
    // onDestroy.
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroy()
    }

    // The coordinates are cut to Int, so 12.7 becomes 12. The keyboard is hidden when
    // Utilities.isViewContains returns true for that point with changePasswordRoot and llRoot.
    override fun onTouchDown(x: Float, y: Float) {
        if (Utilities.isViewContains(this.changePasswordRoot, this.llRoot, x.toInt(), y.toInt())) {
            context?.let {
                Utilities.hideSoftKeyboard(it)
            }
        }
    }
}
