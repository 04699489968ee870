/*
 * Base activity that creates an AppActivityController in onCreate and exposes the controller's
 * Api, action bar and NavigationManager through AppFragmentHost. It forwards onStart and onStop to
 * a BaseActivityPresenter. It shows dialogs for an invalid API, an outdated version, errors and
 * closing the app, keeping each in a field. The invalid-API, update and close dialogs are not
 * shown again while one is already up. Both onKeyDown and onBackPressed route back through
 * backActionHandle, which tries the subclass-specific cases first, then the active page if it is a
 * BackHandle, then the navigation manager's goBack.
 */
package com.base.activities

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.base.actionBar.CustomActionBar
import com.base.activities.host.AppFragmentHost
import com.base.api.Api
import com.base.navigation.NavigationManager
import com.base.toolbox.AppActivityController
import com.base.utils.DialogUtil
import com.base.utils.Utilities
import com.alvevel.AddFlagsSecureRecord
import com.alvevel.R
import com.alvevel.interfaces.BackHandle
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.account.changepassword.passiveView.ChangePasswordAlvevelFragment
import com.alvevel.ui.screens.callrating.view.CallRatingActivity
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.postbuzz.CreateBuzzActivity
import com.alvevel.ui.screens.supportlogout.view.SupportLogoutAlvevelActivity
import com.alvevel.ui.screens.webview.view.WebViewAlvevelActivity
import com.alvevel.ui.tutorial.FrameWithHole

/**
 * It is responsible for creating, maintaining and destructing controller.
 */
abstract class BaseAppActivity : NActivity(), AppFragmentHost {
    /**
     * Assigned in onCreate before super.onCreate, so getApi, getActionBar_2 and
     * getNavigationManager only work from that point; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mDelegate: AppActivityController
    /**
     * Assigned in initPresenter during onCreate, so onStart and onStop depend on onCreate having
     * run first.
     */
    private lateinit var mPresenter: BaseActivityPresenter
    var mBackDialog: AlertDialog? = null
    /**
     * Subclasses override this to true to opt in; it is read only once, in onCreate.
     */
    open val isBlockScreenRecord: Boolean = false
    var updateDialog: AlertDialog? = null
    var invalidApiDialog: AlertDialog? = null
    var dialogEmail: AlertDialog? = null

    /**
     * True only while the navigation manager's active page is a ChangePasswordAlvevelFragment.
     */
    val isShowingChangeMailFragment: Boolean get() = (getNavigationManager().activePage is ChangePasswordAlvevelFragment)

    fun showDialogConfirmInvalidApi(title: String?, message: String?, bottomPositive: String?, bottomNegative: String?) {
        // Returns early while the previous dialog is still showing, so repeated invalid-API
        // responses don't stack dialogs.
        if (invalidApiDialog != null && invalidApiDialog!!.isShowing) {
            return
        }
        // The negative button finishes the activity and then ends the whole process with
        // System.exit(0).
        invalidApiDialog =
            DialogUtil.showAlertDialog(
                this, title,
                message, bottomPositive, null, bottomNegative, DialogInterface.OnClickListener { _, _ ->
                    finish()
                    System.exit(0)
                })
        if (invalidApiDialog != null) {
            // getButton returns null until the dialog is shown, hence the safe call; replacing the
            // button's own click listener means a tap opens the store without the dialog
            // dismissing itself.
            val positiveButton = invalidApiDialog!!.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton?.setOnClickListener {
                val packageName = (packageName ?: "")
                val uri: Uri = try {
                    Uri.parse(Utilities.getGooglePlayLink(packageName))
                } catch (anfe: ActivityNotFoundException) {
                    Uri.parse(Utilities.getGoogleMaketLink(packageName))
                }

                // A non-empty androidUpgradleLink from AppPrefs takes priority over the Google
                // Play URI built above.
                val linkUpgrade = AppPrefs.get().androidUpgradleLink
                isFinishing
                if (!TextUtils.isEmpty(linkUpgrade)) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkUpgrade)))
                } else {
                    try {
                        // If no app can handle the Play URI, the getGoogleMaketLink address is
                        // tried instead.
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                    } catch (anfe: ActivityNotFoundException) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Utilities.getGoogleMaketLink(packageName))))
                    }
                }
            }
        }
    }

    fun showDialogConfirmInvalidVersion(tile: String?, message: String?, bottomPositive: String?) {
        if (updateDialog != null && updateDialog!!.isShowing) {
            return
        }
        // Only a positive button is passed here, so unlike the invalid-API dialog there is no exit
        // action.
        updateDialog = DialogUtil.showAlertDialog(this, tile, message, bottomPositive, null, null, null, null, false)
        if (updateDialog != null) {
            val positiveButton = updateDialog!!.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton?.setOnClickListener {
                val packageName: String = packageName ?: ""
                val uri: Uri = try {
                    Uri.parse(Utilities.getGooglePlayLink(packageName))
                } catch (anfe: ActivityNotFoundException) {
                    Uri.parse(Utilities.getGoogleMaketLink(packageName))
                }
                isFinishing
                try {
                    // Always opens the Play URI; the androidUpgradleLink override used by the
                    // invalid-API dialog is not consulted here.
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Utilities.getGoogleMaketLink(packageName))))
                }
            }
        }
    }

    fun gotoSupportLogoutActivity() {
        // Finishing right after starting removes this activity from the back stack.
        startActivity(Intent(applicationContext, SupportLogoutAlvevelActivity::class.java))
        finish()
    }


    fun startMaintainActivity() {
        val intent = Intent(this@BaseAppActivity, WebViewAlvevelActivity::class.java)
        intent.putExtra("page_type", 15)
        // The maintenance link comes from AppPrefs, and this activity finishes so back does not
        // return to it.
        intent.putExtra("page_url", AppPrefs.get().maintainLink)
        startActivity(intent)
        finish()
    }

    /**
     * No-op hook that subclasses override to show or hide their own progress UI.
     */
    open fun showDialogProgress(isShowOrHide: Boolean) {}

    open fun showDialogError(title: String?, message: String?) {
        // Kept so onStop can dismiss it; each call overwrites the reference to the previous
        // dialog.
        dialogEmail = DialogUtil.showAlertDialog(
            this@BaseAppActivity,
            title,
            message
        )
    }

    override fun onStart() {
        super.onStart()
        mPresenter.onStart()
    }

    override fun onStop() {
        super.onStop()
        mPresenter.onStop()
        // Dismissed on stop so the error dialog is not left attached while the activity is not
        // visible.
        if (dialogEmail != null && dialogEmail!!.isShowing) {
            dialogEmail!!.dismiss()
        }
    }

    private fun initPresenter(savedInstanceState: Bundle?) {
        // getApi reads mDelegate, so this must run after the controller is assigned in onCreate.
        mPresenter = BaseActivityPresenter(getApi())
        mPresenter.initPassiveView(this)
        mPresenter.onCreate(savedInstanceState)
    }

    override fun getApi(): Api {
        return mDelegate.api
    }

    override fun getActionBar_2(): CustomActionBar? {
        return mDelegate.actionBar_2
    }

    override fun getNavigationManager(): NavigationManager {
        return mDelegate.navigationManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Built before super.onCreate so the host getters already work during the framework's
        // creation steps.
        mDelegate = AppActivityController(this)
        super.onCreate(savedInstanceState)
        if (isBlockScreenRecord) {
            AddFlagsSecureRecord.checkAccountGeneralIsLogin(this as AppCompatActivity)
        }
        initPresenter(savedInstanceState)

    }

    /**
     * Destroy the delegate when this activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mDelegate.doOnDestroy()
        // Every destroy, including configuration-change recreation, resets updateCurrentServer to
        // "product".
        UserPrefs.get().updateCurrentServer = "product"
    }


    /**
     * Asks for confirmation before closing the app when back isn't handled elsewhere.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // backActionHandle runs here with its side effects, such as navigating back or finishing
        // the activity; only when it returns false is the close-app confirmation shown.
        if (keyCode == KeyEvent.KEYCODE_BACK && !backActionHandle()) {
            if (mBackDialog != null && mBackDialog!!.isShowing) {
                return true
            }
            // Yes closes every activity in the task via finishAffinity; No only dismisses the
            // dialog.
            mBackDialog = DialogUtil.showAlertDialog(this, null, getString(R.string.message_close_app),
                getString(R.string.common_yes), DialogInterface.OnClickListener { _, _ ->
                    finishAffinity()
                }, getString(R.string.common_no), DialogInterface.OnClickListener { _, _ -> })
            // Consuming the key stops the default back handling from also running.
            return true
        }
        // Other keys, and back keys already handled, go to the delegate first and reach super only
        // if the delegate does not consume them.
        return mDelegate.doDuringOnKeyDown(keyCode) || super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        if (!backActionHandle()) {
            // The framework's back behavior runs only when no step in backActionHandle consumed
            // the event.
            super.onBackPressed()
        }
    }

    private fun backActionHandle(): Boolean {
        // MainAlvevelActivity swallows back while the tutorial overlay is shown. CallRatingActivity
        // and CreateBuzzActivity close themselves and report back as handled.
        val isTutorialShowing: Boolean = if (this is MainAlvevelActivity) {
            // While the tutorial frame is visible, back is swallowed and nothing else in the chain
            // runs.
            findViewById<FrameWithHole>(com.alvevel.alvevel.R.id.frameTutorial).isShown
        } else if (this is CallRatingActivity
        ) {
            finish()
            true
        } else if (this is CreateBuzzActivity) {
            finish()
            true
        } else {
            false
        }
        if (isTutorialShowing) {
            return true
        }

        var consumeBack = false

        // The active page gets the first chance to consume back; the navigation stack is asked
        // only if it declines.
        val page = getNavigationManager().activePage
        if (page is BackHandle) {
            consumeBack = (page as BackHandle).actionBack()
        }
        if (!consumeBack) {
            // A false result here leaves back unconsumed, so the caller shows the exit dialog or
            // runs the default behavior.
            consumeBack = getNavigationManager().goBack()
        }

        return consumeBack
    }

    open fun getContentLayout() : Int {
       // Subclasses override this to place content in a different container id.
       return R.id.contentLayout
    }

}
