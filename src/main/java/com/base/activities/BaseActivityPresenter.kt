/*
 * Listens on the app's local broadcast bus for server and session events while an activity is
 * visible, and answers them with error dialogs or by sending the user to a support-logout screen.
 * initPassiveView must attach the view first, because every receiver acts through baseAppActivity
 * and shows nothing while it is null. onStart registers three receivers and onStop unregisters
 * them, so the two must be paired. A shared flag limits the delayed logout to one per presenter
 * instance.
 */
package com.base.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.base.api.Api
import com.base.utils.DialogUtil
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.first.view.FirstScreenAlvevelActivity
import com.alvevel.ui.screens.forgotpass.ForgotPassAlvevelActivity
import com.alvevel.ui.screens.loginemail.LoginEmailAlvevelActivity
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.register.view.RegisterAlvevelActivity
import com.alvevel.ui.screens.supportlogout.view.SupportLogoutAlvevelActivity
import com.alvevel.ui.screens.webview.view.WebViewAlvevelActivity

class BaseActivityPresenter(val api: Api) : BaseActivityContract.Presenter {

    /**
     * Receivers read this at delivery time, so each activity type check applies to whichever view
     * was attached last.
     */
    var baseAppActivity: BaseAppActivity? = null

    override fun initPassiveView(view: BaseAppActivity) {
        baseAppActivity = view
    }

    private var baseActivityView: BaseActivityContract.View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
    }

    /**
     * Each register call builds a new receiver and assigns it to its field, so onStop can only
     * unregister the most recent ones.
     */
    override fun onStart() {

        registerInValidPassword()
        registerMaintainReceiver()
        registerErrorNoConnection()

    }

    /**
     * These are assigned only in the register methods, so calling unRegisterAllBroadcast before
     * onStart throws UninitializedPropertyAccessException.
     */
    private lateinit var mMaintainReceiver: BroadcastReceiver
    private lateinit var mInvalidPasswordReceiver: BroadcastReceiver
    private lateinit var mErrorNoConnectionReceiver: BroadcastReceiver
    override fun onStop() {
        unRegisterAllBroadcast()
    }

    /**
     * Unregisters through the same application-context LocalBroadcastManager instance that was
     * used for registration.
     */
    fun unRegisterAllBroadcast() {
        LocalBroadcastManager.getInstance(MyApplication.get()).unregisterReceiver(mMaintainReceiver)
        LocalBroadcastManager.getInstance(MyApplication.get()).unregisterReceiver(mInvalidPasswordReceiver)
        LocalBroadcastManager.getInstance(MyApplication.get()).unregisterReceiver(mErrorNoConnectionReceiver)

    }


    override fun onSavedInstanceState(outState: Bundle?) {
    }

    override fun onDestroy() {
    }

    private fun registerMaintainReceiver() {
        mMaintainReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == "action_server_maintain") {
                    // On the web view screen a maintenance broadcast is ignored and the
                    // maintenance screen is not started.
                    if (baseAppActivity !is WebViewAlvevelActivity) {
                        baseAppActivity?.startMaintainActivity()
                    }

                }
            }
        }
        val intentFilter = IntentFilter("action_server_maintain")
        LocalBroadcastManager.getInstance(MyApplication.get()).registerReceiver(mMaintainReceiver, intentFilter)
    }

    private fun registerErrorNoConnection() {
        mErrorNoConnectionReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The body text is looked up as a string resource id returned by
                // DialogUtil.getMesageFromCode(103).
                if (baseAppActivity != null) baseAppActivity?.showDialogError(baseAppActivity?.resources?.getString(R.string.msg_common_no_connection), baseAppActivity?.resources?.getString(DialogUtil.getMesageFromCode(103)))
            }
        }
        val intentFilter = IntentFilter("action_client_error_no_connection")
        LocalBroadcastManager.getInstance(MyApplication.get()).registerReceiver(mErrorNoConnectionReceiver, intentFilter)
    }

    /**
     * Set true by the credential and account-disabled branches and never cleared, so it gates the
     * scheduled logout for this presenter's whole lifetime.
     */
    private var showingSupportLogoutActivity = false


    private fun registerInValidPassword() {
        mInvalidPasswordReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {

                val action = intent.action
                // action_logout is acted on only while the main screen is attached. The logout
                // flag is written and the support logout screen opened before all preferences are
                // cleared. The action then reaches the when below, which has no branch for it.
                if (action == "action_logout") {
                    if (baseAppActivity is MainAlvevelActivity) {
                        logout();
                        removeInfoWhenLogout();
                    }
                }


                when (action) {
                    "action_invalid_password", "action_invalid_email" -> {

                        // Login and registration screens handle invalid credentials themselves
                        if (baseAppActivity is FirstScreenAlvevelActivity
                                || baseAppActivity is RegisterAlvevelActivity
                                || baseAppActivity is LoginEmailAlvevelActivity
                                || baseAppActivity is ForgotPassAlvevelActivity) {

                            return
                        }

                        // While the attached activity reports a change-mail fragment as showing,
                        // the broadcast is ignored entirely, with no dialog and no logout.
                        if (baseAppActivity != null && baseAppActivity!!.isShowingChangeMailFragment) {
                            return
                        }

                        // Example: action_invalid_email selects R.string.email_invalid, and any
                        // other action reaching this point selects the password message.
                        val msgContent: Int = if (action == "action_invalid_password") {
                            R.string.password_invalid
                        } else {
                            R.string.email_invalid
                        }

                        // When the activity is finishing, only the dialog is skipped; the logout
                        // below is still scheduled.
                        if (baseAppActivity != null && !baseAppActivity!!.isFinishing) {
                            baseAppActivity?.showDialogError(baseAppActivity?.resources?.getString(R.string.common_error), baseAppActivity?.resources?.getString(msgContent));
                        }

                        // The flag is set once and never reset in this class. Only the first
                        // invalid-credential or account-disabled broadcast per presenter schedules a logout, and later
                        // ones only show the dialog.
                        if (!showingSupportLogoutActivity && baseAppActivity !is SupportLogoutAlvevelActivity) {
                            showingSupportLogoutActivity = true;
                            // Handler() binds to the looper of the thread that delivers the
                            // broadcast, and logout runs 1500 ms later, after the error dialog has
                            // been shown.
                            Handler().postDelayed({
                                logout()
                            }, 1500);
                        }

                    }
                    "action_account_disabled" -> {
                        // Like the credential branch, this is guarded by the flag, so only
                        // one logout is scheduled.
                        if (!showingSupportLogoutActivity && baseAppActivity !is SupportLogoutAlvevelActivity) {
                            // The logout is scheduled before the dialog is shown here, but the
                            // delay still lets the dialog appear first.
                            showingSupportLogoutActivity = true
                            Handler().postDelayed({ logout() }, 1500)
                        }
                        if (baseAppActivity != null) baseAppActivity?.showDialogError(baseAppActivity?.resources?.getString(R.string.common_error), baseAppActivity?.resources?.getString(R.string.account_locked_user))
                    }
                    "invalid_version" -> {
                        // The version dialog gets a single button label, while the invalid_api
                        // dialog below gets two, one for going to Google Play and one for
                        // postponing.
                        if (baseAppActivity != null) baseAppActivity?.showDialogConfirmInvalidVersion(baseAppActivity?.resources?.getString(R.string.common_error), baseAppActivity?.resources?.getString(R.string.application_version_invalid), baseAppActivity?.resources?.getString(R.string.common_ok))

                    }
                    "invalid_api" -> {
                        if (baseAppActivity != null) baseAppActivity?.showDialogConfirmInvalidApi(baseAppActivity?.resources?.getString(R.string.common_error)
                                , baseAppActivity?.resources?.getString(R.string.application_version_invalid)
                                , baseAppActivity?.resources?.getString(R.string.go_to_google_play)
                                , baseAppActivity?.resources?.getString(R.string.later))

                    }
                }
            }
        }
        // The constructor supplies the first action and addAction appends the rest, so one
        // receiver handles six actions.
        val intentFilter = IntentFilter("action_invalid_password")
        intentFilter.addAction("action_invalid_email")
        intentFilter.addAction("action_account_disabled")
        intentFilter.addAction("invalid_version")
        intentFilter.addAction("invalid_api")
        intentFilter.addAction("action_logout")
        LocalBroadcastManager.getInstance(MyApplication.get()).registerReceiver(mInvalidPasswordReceiver, intentFilter)

    }

    /**
     * The logout flag is written even when no view is attached, but then no screen is opened.
     */
    private fun logout() {
        UserPrefs.get().setLogout(true)
        baseAppActivity?.gotoSupportLogoutActivity()
    }

    /**
     * Clears every stored user preference, including the logout flag that logout has just set when
     * this runs after it.
     */
    private fun removeInfoWhenLogout() {
        UserPrefs.get().clear();
    }

}
