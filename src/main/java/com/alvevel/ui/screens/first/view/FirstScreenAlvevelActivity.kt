/*
 * Entry screen with sign-up and login buttons plus terms and privacy links, acting as the passive
 * view for FirstScreenPresenter. onCreate inflates the layout, builds the presenter, attaches
 * itself as the view and wires the listeners, and only then forwards onCreate to the presenter,
 * which clears saved user prefs. Sign-up clicks go through the presenter, which calls back
 * startRegisterActivity, while login and the two links start their activities directly. The other
 * view methods show or hide one shared progress dialog and open the registration or main screens.
 */
package com.alvevel.ui.screens.first.view

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.base.activities.BaseAppActivity
import com.alvevel.R
import com.alvevel.ui.models.User
import com.alvevel.ui.screens.first.presenter.FirstScreenPresenter
import com.alvevel.ui.screens.first.presenter.IFirstScreenPresenter
import com.alvevel.ui.screens.loginemail.LoginEmailAlvevelActivity
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.register.view.RegisterAlvevelActivity
import com.alvevel.ui.screens.webview.view.WebViewAlvevelActivity

class FirstScreenAlvevelActivity : BaseAppActivity(), IFirstScreenView {

    lateinit var firstScreenPresenter: FirstScreenPresenter

    var mProgressDialog: ProgressDialog? = null

    override fun getPresenter(): IFirstScreenPresenter {
        return firstScreenPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_screen)
        // The view must be attached before any button can be clicked, since the presenter's
        // lateinit view would throw otherwise.
        firstScreenPresenter = FirstScreenPresenter(api = api, firstScreenActivity = this)
        firstScreenPresenter.initPassiveView(this)
        registerListener()
        webListener()
        getPresenter().onCreate(savedInstanceState)
    }

    private fun webListener() {
        findViewById<TextView>(R.id.tv_terms).setOnClickListener {
//            terms of service
            WebViewAlvevelActivity.startWebView(this, 3, true)
        }
        findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener {
//            privacy policy
            WebViewAlvevelActivity.startWebView(this, 4, true)
        }
    }

    private fun registerListener() {
        // Sign-up is routed through the presenter, while login opens the email login screen
        // without it.
        findViewById<Button>(R.id.btnSignUp).setOnClickListener {
            onClick(it)
        }
        findViewById<LinearLayout>(R.id.btnLogin).setOnClickListener {
            goToLogin()
        }
    }

    private fun goToLogin() {
        startActivity(Intent(this, LoginEmailAlvevelActivity::class.java))
    }

    private fun onClick(view: View) {
        getPresenter().onClick(view)
    }

    override fun showProgressDialog() {
        // The dialog is built once and reused on later calls; users cannot cancel it, so it stays
        // up until hideProgressDialog is called.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            mProgressDialog!!.setCancelable(false)
            mProgressDialog!!.setMessage("Loading...")
        }

        mProgressDialog!!.show()
    }

    override fun hideProgressDialog() {
        // The null-aware check makes this do nothing when the dialog was never created or is
        // already hidden.
        if (mProgressDialog?.isShowing == true) {
            mProgressDialog?.dismiss()
        }
    }

    override fun startRegisterActivity() {
        val intent = Intent(this, RegisterAlvevelActivity::class.java)
        startActivity(intent)
    }

    override fun startRegisterActivity(user: User) {
        val intent = Intent(this, RegisterAlvevelActivity::class.java)
        // putExtra only accepts the User here because it is Parcelable or Serializable; the
        // register screen reads it under extra_user_data.
        intent.putExtra("extra_user_data", user)
        startActivity(intent)
    }

    override fun startRegisterProfileActivity() {
        val intent = Intent(this, RegisterAlvevelActivity::class.java)
        // Opens the same screen as startRegisterActivity, differing only by extra_finish_register
        // set to false.
        intent.putExtra("extra_finish_register", false)
        startActivity(intent)
    }

    override fun goToMainActivity() {
        val intent = Intent(this, MainAlvevelActivity::class.java)
        startActivity(intent)
    }

    override fun finishActivity() {
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back finishes this screen and returns true, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity()

            return true
        }

        return super.onKeyDown(keyCode, event)
    }
}
