/*
 * Screen where a user enters an email to request a password reset code, acting as the passive view
 * for ForgotPassPresenter. The send button hands the typed text to the presenter, which calls back
 * into the show methods to toggle a progress dialog and show error, API-code or confirmation
 * dialogs. Confirming the code-sent dialog opens CheckCodeForgotAlvevelActivity with the email.
 */
package com.alvevel.ui.screens.forgotpass

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.base.activities.BaseAppActivity
import com.base.utils.DialogUtil
import com.base.utils.Utilities
import com.alvevel.R
import com.alvevel.ui.screens.checkcodeforgot.CheckCodeForgotAlvevelActivity

class ForgotPassAlvevelActivity : BaseAppActivity(),
        ForgotPassContract.View{

    private lateinit var mPresenter : ForgotPassPresenter
    private var mProgressDialog: ProgressDialog? = null

    /**
     * Called by the presenter after a zero response code; the next screen starts only from the
     * dialog's confirm callback, and the email travels under the extra key "key_intent_email".
     */
    override fun showDialogConfirm(email: String?) {
        val message = getString(R.string.message_code_sent)
        DialogUtil.showConfirmDialog(this, "", message
        ) {
            val intent = Intent(this, CheckCodeForgotAlvevelActivity::class.java)
            intent.putExtra("key_intent_email", email)
            startActivity(intent)
        }
    }

    /**
     * Shows a nonzero API response code from the presenter under the login-failed title.
     */
    override fun showDialogCode(code: Int) {
        DialogUtil.showApiErrorDialog(this,resources.getString(R.string.login_failed_dialog_title),code)
    }

    override fun showDialogProgress(isShowOrHide: Boolean) {
        if (isShowOrHide) {
            showProgressDialog()
        } else {
            hideProgressDialog()
        }
    }


    override fun getPresenter(): ForgotPassContract.Presenter {
        return mPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the layout is set so mPresenter, a lateinit, is assigned before getPresenter
        // or the button listener can read it.
        initPresenter(savedInstanceState)
        setContentView(R.layout.activity_forgot_pass_email)

        setUpView()
    }

    private fun initPresenter(savedInstanceState: Bundle?) {
        mPresenter = ForgotPassPresenter(api, this)
        presenter.initPassiveView(this)
        presenter.onCreate(savedInstanceState)
    }

    private fun setUpView() {
        // The toolbar is optional in the layout; without it no action bar is set up.
        if (findViewById<View>(R.id.toolbar) != null) {
            setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar?)
            val actionBar = supportActionBar
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(false)
                actionBar.setDisplayShowTitleEnabled(false)
                // Replaces the default title with a custom layout whose left view finishes the
                // activity.
                actionBar.setCustomView(R.layout.actionbar_only_back)
                actionBar.setDisplayShowCustomEnabled(true)

                val tvTitle = actionBar.customView.findViewById<View>(R.id.actionbarTitle) as TextView
                tvTitle.text = getString(R.string.login_forgot_change_password)
                actionBar.customView.findViewById<View>(com.alvevel.alvevel.R.id.actionbarLeft).setOnClickListener { finish() }
            }
        }

        findViewById<Button>(R.id.activity_forgotpassword_sendemail_btn).setOnClickListener {
            Utilities.hideSoftKeyboard(this@ForgotPassAlvevelActivity)
            // The raw text is passed unchanged; trimming and validation happen in the presenter.
            mPresenter.sendEmailGetCode(findViewById<EditText>(R.id.activity_forgotpassword_sendemail_edt_email).text.toString())
        }
    }

    override fun showDialogError(title: String?, message: String?) {
        DialogUtil.showAlertDialog(this, title, message)
    }

    /**
     * Builds one non-cancelable dialog on first use and reuses it on each later call.
     */
    fun showProgressDialog () {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            mProgressDialog!!.setCancelable(false)
            mProgressDialog!!.setMessage(getString(R.string.waiting))
        }
        mProgressDialog!!.show()
    }

    fun hideProgressDialog() {
        // Safe to call before any dialog exists, since a null mProgressDialog makes the check
        // false.
        if (mProgressDialog?.isShowing == true) {
            mProgressDialog?.dismiss()
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes this screen directly and consumes the event; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }
}
