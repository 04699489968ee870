/*
 * Shows the splash layout, sets up Firebase Messaging and hands the launch decision to
 * SplashPresenter, which picks the next screen through the View callbacks here. During onCreate it
 * also asks for the FCM token asynchronously, starts the sticker and dirty-word fetches through
 * DataFetcherService, and sets the first-open flag. Each navigation callback starts its target
 * activity and then calls finish, so the splash leaves the back stack and the overridden finish
 * applies the shared transition animation.
 */
package com.alvevel.ui.screens.splash.passiveView

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.base.activities.BaseAppActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.alvevel.R
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.services.DataFetcherService
import com.alvevel.ui.screens.first.view.FirstScreenAlvevelActivity
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.register.view.RegisterAlvevelActivity
import com.alvevel.ui.screens.splash.SplashContract
import com.alvevel.ui.screens.splash.presenter.SplashPresenter
import com.alvevel.ui.screens.supportlogout.view.SupportLogoutAlvevelActivity

class SplashAlvevelActivity : BaseAppActivity(), SplashContract.View {
    /**
     * Assigned only in initPresenter during onCreate, so calling getPresenter earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: SplashContract.Presenter

    override fun startMainActivity() {
        val intent = Intent(this, MainAlvevelActivity::class.java)
        intent.putExtra("key_is_from_splash", true)
        startActivity(intent)
        finish()
    }

    override fun startFirstActivity() {
        startActivity(Intent(this, FirstScreenAlvevelActivity::class.java))
        overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit)
        finish()
    }

    override fun startRegisterProfileScreen() {
        val intent = Intent(this, RegisterAlvevelActivity::class.java)
        intent.putExtra("extra_finish_register", false)
        startActivity(intent)
        finish()
    }

    override fun getPresenter(): SplashContract.Presenter {
        return mPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        FirebaseApp.initializeApp(this as Context)
        FirebaseMessaging.getInstance().isAutoInitEnabled = true
        // Store the FCM push token once it has been fetched successfully
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                // A failed fetch leaves the previously stored pushFCMKey unchanged.
                return@addOnCompleteListener
            }
            val pushToken = task.result
            AppPrefs.get().pushFCMKey = pushToken
        }
        // The token listener runs asynchronously, so the presenter may start before pushFCMKey is
        // written on this launch.
        initPresenter(savedInstanceState)
        DataFetcherService.serviceCheckSticker(baseContext, UserPrefs.get().token)
        DataFetcherService.serviceGetDirtyWord(this)
        // The flag is written only while it is false, so after the first launch it stays true.
        if (!AppPrefs.get().isFirtsTimeOpenApp) {
            AppPrefs.get().isFirtsTimeOpenApp = true
        }
    }

    private fun initPresenter(savedInstanceState: Bundle?) {
        mPresenter = SplashPresenter(api, this)
        presenter.initPassiveView(this)
        presenter.onCreate(savedInstanceState)
    }

    override fun finish() {
        super.finish()
        // Runs for every exit path, including each navigation callback above, so all of them share
        // the fragment_enter and fragment_exit animation.
        overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit)
    }

    override fun startSupportLogoutActivity() {
        startActivity(Intent(this, SupportLogoutAlvevelActivity::class.java))
        finish()
    }
}
