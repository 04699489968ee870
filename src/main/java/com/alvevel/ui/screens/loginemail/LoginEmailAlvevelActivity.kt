/*
 * Runs an email and password login screen. The login button sends the typed text to
 * LoginEmailPresenter. The presenter then calls back through LoginEmailContract.View to show or
 * hide progress, show errors, start the dirty-word fetch and open the main screen. The presenter
 * is built with getApi() and this activity, and it is bound as a passive view before its onCreate
 * gets the saved state. A single progress dialog is created the first time it is needed, reused
 * after that, and released in onDestroy.
 */
package com.alvevel.ui.screens.loginemail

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
import com.alvevel.services.DataFetcherService
import com.alvevel.ui.screens.forgotpass.ForgotPassAlvevelActivity
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity

class LoginEmailAlvevelActivity: BaseAppActivity(), LoginEmailContract.View {

    private lateinit var mPresenter: LoginEmailPresenter
    private var mProgressDialog: ProgressDialog? = null

    /**
     * The presenter's only way to toggle the progress dialog.
     */
    override fun showDialogProgress(isShowOrHide: Boolean) {
        if (isShowOrHide) showProgressDialog() else hideProgressDialog()
    }

    override fun getPresenter(): LoginEmailContract.Presenter {
        return mPresenter
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set first so the findViewById lookups in setUpView find its views.
        setContentView(R.layout.activity_login_email)
        initPresenter(savedInstanceState)
        setUpView()
    }


    private fun initPresenter(savedInstanceState: Bundle?) {
        mPresenter = LoginEmailPresenter(getApi(), this)
        presenter.initPassiveView(this)
        presenter.onCreate(savedInstanceState)
    }

    private fun setUpView() {
        // The toolbar is optional in the layout; without it no action bar or back button is set
        // up.
        if (findViewById<Toolbar>(R.id.toolbar) != null) {
            setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
            supportActionBar?.run {
                setDisplayShowHomeEnabled(false)
                setDisplayShowTitleEnabled(false)
                setCustomView(R.layout.actionbar_only_back)
                setDisplayShowCustomEnabled(true)
                customView.findViewById<TextView>(R.id.actionbarTitle).text = getString(R.string.login)
                // This id comes from com.alvevel.alvevel.R, not the com.alvevel.R imported above.
                customView.findViewById<View>(com.alvevel.alvevel.R.id.actionbarLeft).setOnClickListener { finish() }
            }
        }

        findViewById<Button>(R.id.buttonLogin).setOnClickListener {
            Utilities.hideSoftKeyboard(this)
            // The raw field text is passed on with no trimming or checks; the presenter decides
            // what is valid.
            mPresenter.loginWithEmail(findViewById<EditText>(R.id.etEmail).text.toString(),
                    findViewById<EditText>(R.id.etPassWord).text.toString())
        }

        findViewById<TextView>(R.id.tvForgotPass).setOnClickListener {
            Utilities.hideSoftKeyboard(this)
            startActivity(Intent(this, ForgotPassAlvevelActivity::class.java))
        }

    }

    override fun showDialogError(title: String?, message: String?) {
        DialogUtil.showAlertDialog(this, title, message)
    }

    override fun startMain() {
        var intent = Intent(this, MainAlvevelActivity::class.java)
        // finishAffinity removes this activity and those below it with the same affinity, so
        // pressing back on the main screen does not return to login.
        finishAffinity()
        startActivity(intent)
    }

    override fun startLoadDirtyWord() {
        DataFetcherService.serviceGetDirtyWord(this)
    }

    fun showProgressDialog() {
        // Made once and kept; it cannot be cancelled, so back cannot hide it while a request runs.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this).apply {
                setCancelable(false)
                setMessage(getString(R.string.waiting))
            }
        }

        mProgressDialog?.show()
    }

    fun hideProgressDialog() {
        mProgressDialog?.run {
            // Checks isShowing so a hidden dialog is not dismissed.
            if (this.isShowing) this.dismiss()
        }
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so its window is not left attached to a destroyed
        // activity.
        hideProgressDialog()
        mProgressDialog = null
        super.onDestroy()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back always finishes this screen and reports the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
