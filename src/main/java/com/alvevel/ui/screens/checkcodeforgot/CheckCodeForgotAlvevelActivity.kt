/*
 * Implements the screen where a user enters the code they received by email and a new password,
 * passing both to CheckCodeForgotPresenter. The email comes from the launching intent under
 * "key_intent_email" and is read before the presenter is built. The presenter calls back through
 * the contract methods to show or hide a reusable progress dialog, show errors, and finally start
 * the main screen.
 */
package com.alvevel.ui.screens.checkcodeforgot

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
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity

class CheckCodeForgotAlvevelActivity : BaseAppActivity(), CheckCodeForgotContract.View{
    private var email: String?=null
    private var mProgressDialog: ProgressDialog? = null
    private lateinit var mPresenter: CheckCodeForgotPresenter
    /**
     * finishAffinity runs before startActivity so that no earlier screen of this task stays on the
     * back stack behind the main screen.
     */
    override fun startToMain() {
        val intent =  Intent(this, MainAlvevelActivity::class.java)
        finishAffinity()
        startActivity(intent)

    }

    /**
     * The positive button's listener is empty, so choosing Yes runs no extra code.
     */
    override fun showDialogConfirm() {
        DialogUtil.showAlertDialog(this, "", getString(R.string.message_code_sent),
                getString(R.string.common_yes), { _, _ ->
        }, getString(R.string.common_cancel))
    }

    override fun showDialogCode(code: Int) {
        DialogUtil.showApiErrorDialog(this, resources.getString(R.string.common_error), code)
    }

    override fun showDialogProgress(isShowOrHide: Boolean) {
        if (isShowOrHide) {
            showProgressDialog()
        } else {
            hideProgressDialog()
        }
    }

    /**
     * Kotlin's presenter property calls this getter, so any use of presenter before initPresenter
     * assigns mPresenter throws for the uninitialized lateinit.
     */
    override fun getPresenter(): CheckCodeForgotContract.Presenter {
        return mPresenter;
    }


    /**
     * The presenter is created and bound before setContentView, so it already exists when
     * setUpView attaches the button listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        email= intent.getStringExtra("key_intent_email")
        initPresenter(savedInstanceState);
        setContentView(R.layout.activity_forgot_check_code_email)
        setUpView()
    }

    private fun initPresenter(savedInstanceState: Bundle?) {
        mPresenter = CheckCodeForgotPresenter(getApi(), this)
        presenter.initPassiveView(this)
        presenter.onCreate(savedInstanceState)
    }

    /**
     * The custom action bar is only set up when the layout contains a toolbar and the activity has
     * a support action bar; otherwise that part is skipped.
     */
    private fun setUpView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if(toolbar!=null){
            setSupportActionBar(toolbar)
            val supportActionBar = supportActionBar
            if (supportActionBar != null) {
                supportActionBar.setDisplayShowHomeEnabled(false)
                supportActionBar.setDisplayShowTitleEnabled(false)
                supportActionBar.setCustomView(R.layout.actionbar_only_back)
                supportActionBar.setDisplayShowCustomEnabled(true)
                val title = supportActionBar.customView.findViewById<TextView>(R.id.actionbarTitle)
                title.text=getString(R.string.login_forgot_verify_dialog_title)
                supportActionBar.customView.findViewById<View>(com.alvevel.alvevel.R.id.actionbarLeft).setOnClickListener { finish() }
            }
        }

        // When the intent had no email extra, a tap only hides the keyboard and nothing is sent.
        findViewById<Button>(R.id.btnSentForgotPasswordSendEmail).setOnClickListener{
            Utilities.hideSoftKeyboard(this)
            email?.let { it1 ->presenter.sendCodeEmail(it1,findViewById<EditText>(R.id.edtVerifyCode).text.toString(),findViewById<EditText>(R.id.edtNewPassword).text.toString()) }
        }
    }

    override fun showDialogError(title: String?, message: String?) {
        DialogUtil.showAlertDialog(this, title, message)
    }


    /**
     * Creates one non-cancelable dialog on first use and reuses it on every later call.
     */
    fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            mProgressDialog!!.setCancelable(false)
            mProgressDialog!!.setMessage(getString(R.string.waiting))
        }
        mProgressDialog!!.show()
    }

     /**
      * Dismisses only when a dialog exists and is showing, so calling it before any
      * showProgressDialog does nothing.
      */
     fun hideProgressDialog() {
        if (mProgressDialog?.isShowing == true) {
            mProgressDialog?.dismiss()
        }
    }
    /**
     * Back finishes this screen directly and returns true, so the superclass never sees the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }
}
