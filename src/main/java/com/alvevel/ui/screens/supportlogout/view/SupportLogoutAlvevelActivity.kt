/*
 * Shows the support-logout screen and connects its three controls. One opens the e-mail login
 * screen for a result, one asks the presenter to re-login, and one opens a mail chooser prefilled
 * with the presenter's support text. onCreate creates the presenter, attaches this activity as its
 * view and runs the presenter's onCreate before any listener is set, so the occurrence time exists
 * before a click can request mail content. After a successful re-login, the presenter returns
 * control through goToMainActivity.
 */
package com.alvevel.ui.screens.supportlogout.view

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.base.activities.BaseAppActivity
import com.alvevel.R
import com.alvevel.ui.models.User
import com.alvevel.ui.screens.loginemail.LoginEmailAlvevelActivity
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.register.view.RegisterAlvevelActivity
import com.alvevel.ui.screens.supportlogout.presenter.ISupportLogoutPresenter
import com.alvevel.ui.screens.supportlogout.presenter.SupportLogoutPresenter

class SupportLogoutAlvevelActivity : BaseAppActivity(), ISupportLogoutView, View.OnClickListener {

    /**
     * Assigned in onCreate; reading it earlier, including through getPresenter, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var supportLogoutPresenter: ISupportLogoutPresenter

    /**
     * Created on the first show and reused for later calls.
     */
    var mProgressDialog: ProgressDialog? = null

    override fun getPresenter(): ISupportLogoutPresenter {
        return supportLogoutPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support_logout)
        // Every onCreate, for example after a configuration change, creates a new presenter, so
        // the recorded occurrence time is reset.
        supportLogoutPresenter = SupportLogoutPresenter(api, this)
        presenter.initPassiveView(this)
        presenter.onCreate(savedInstanceState)
        initListener()
        var drawable:Drawable?=ContextCompat.getDrawable(this,R.drawable.bg_rounded_white)
        // Alpha 40 on the 0 to 255 scale is roughly 16% opacity; if the drawable is null, the
        // background is cleared.
        drawable?.setAlpha(40)
        findViewById<Button>(R.id.tvSupport).background=drawable
    }

    private fun initListener() {
        findViewById<RelativeLayout>(R.id.tvLogin).setOnClickListener(this)
        findViewById<Button>(R.id.btnRelogin).setOnClickListener(this)
        findViewById<Button>(R.id.tvSupport).setOnClickListener(this)
    }

    /**
     * Each click compares the clicked view with the view found by id; clicks from any other view
     * are ignored.
     */
    override fun onClick(v: View?) {
        if(v==findViewById<RelativeLayout>(R.id.tvLogin)){
            goToLoginActivity()
        }else if(v==findViewById<Button>(R.id.btnRelogin)){
            presenter.autoLogin()
        }else if(v==findViewById<Button>(R.id.tvSupport)){
            sendMailSupport()
        }
    }

    override fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            // Not cancelable, so only hideProgressDialog removes it.
            mProgressDialog?.setCancelable(false)
            mProgressDialog?.setMessage("Loading...")
        }

        mProgressDialog?.show()
    }

    override fun hideProgressDialog() {
        // Dismissing only while showing makes a call before show, or a repeated call, do nothing.
        if (mProgressDialog?.isShowing==true) {
            mProgressDialog?.dismiss()
        }
    }

    override fun startRegisterActivity(user: User) {
        var intent = Intent(this, RegisterAlvevelActivity::class.java)
        // User must be Serializable or Parcelable to fit a putExtra overload.
        intent.putExtra("extra_user_data", user)
        startActivity(intent)
    }

    private fun goToLoginActivity() {
        var intent = Intent(this, LoginEmailAlvevelActivity::class.java)
        startActivityForResult(intent, REQUEST_EXIT)
    }

    override fun goToMainActivity() {
        // No flags are set, so this activity stays on the back stack under the main screen.
        var intent = Intent(this, MainAlvevelActivity::class.java)
        startActivity(intent)
    }

    private fun sendMailSupport() {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("info@support.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[不具合発生]ログアウト-アカウント復旧について")
        emailIntent.putExtra(Intent.EXTRA_TEXT, presenter.initMailContent())
        // If no app can handle the mail intent, a toast is shown instead of crashing.
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        const val REQUEST_EXIT = 101
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes this screen directly and consumes the event; all other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
