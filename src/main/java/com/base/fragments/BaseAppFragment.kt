/*
 * Base fragment that can wrap each page's layout in an app action bar. On creation it syncs the
 * host's action bar and the activity's bottom bar. Changes to the notification and unread-message
 * preferences are sent to the navigation manager's active page. A local terminate-call broadcast
 * shows an alert at once, or in onResume if the app was in the background. Subclasses also get
 * loading, progress and generic dialogs. Listeners are attached in onCreateView and
 * onActivityCreated, and detached in onDestroyView and onDestroy.
 */
package com.base.fragments

import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.base.actionBar.CustomActionBar
import com.base.activities.host.AppFragmentHost
import com.base.api.Api
import com.base.dialog.LoadingDialogFragment
import com.base.utils.DialogUtil
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.customview.AppCustomToolbar
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.interfaces.BackHandle
import com.alvevel.interfaces.IUpdateNotification
import com.alvevel.interfaces.IUpdateNotificationPage
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.main.BottomBarController

abstract class BaseAppFragment : NFragment(), BackHandle {
    private var mHandler: Handler? = null
    private var mRunnable: Runnable? = null
    private var mProgressDialog: ProgressDialog? = null
    private var mTerminateDialog: AlertDialog? = null
    /**
     * Subclasses return false to leave the activity's bottom bar untouched in onActivityCreated.
     */
    open fun isSyncBottomBar(): Boolean = true
    var actionBar: CustomActionBar? = null

    /**
     * Every instance starts with an empty argument bundle, so arguments is non-null before any
     * caller sets it.
     */
    init { arguments = Bundle() }

    private var mTerminateCallReceiver: BroadcastReceiver? = null
    /**
     * Set when a terminate-call broadcast arrives while the app is in the background; onResume
     * clears it and shows the alert.
     */
    private var hasTerminateCall = false
    protected lateinit var activity: Activity
    protected var bottomBarController: BottomBarController? = null
    private var contentView: View? = null

    /**
     * Notification-count changes go to the active page through the first interface it implements,
     * checked in the order IUpdateNotificationPage, AppActionBarLayout, IUpdateNotification.
     * Unread-message changes reach only AppActionBarLayout pages. Other keys, and a null active
     * page, do nothing.
     */
    private val callbackChangeSharePref = SharedPreferences.OnSharedPreferenceChangeListener { sharePreferences, key ->
        val userPrefs = UserPrefs.get()
        val subFragment = navigationManager?.activePage
        if (key == userPrefs.KEY_NUMBER_NOTIFICATION) {
            if (subFragment is IUpdateNotificationPage) {
                subFragment.updateUnreadNotification()
            } else if (subFragment is AppActionBarLayout) {
                subFragment.actionBarController.updateNotification()
            } else if (subFragment is IUpdateNotification) {
                subFragment.updateUnreadNotification()
            }
        } else if (key == userPrefs.KEY_NUMBER_UNREAD_MESSAGE) {
            if (subFragment is AppActionBarLayout) {
                subFragment.actionBarController.updateUnreadMessage()
            } else if (subFragment is IUpdateNotification) {
            }
        }
    }

    /**
     * Follows hasBottomBar unless a subclass overrides it to show the fake bottom bar on its own.
     */
    open val hasBottomViewFakeBottomBar: Boolean
        get() = hasBottomBar

    open var hasBottomBar = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The fragment must attach to an Activity context, or this cast throws ClassCastException.
        activity = context as Activity
        // The api and action bar are taken from the host only when it is an AppFragmentHost;
        // otherwise actionBar stays null until onActivityCreated tries again.
        if (mPageFragmentHost is AppFragmentHost) {
            val host = mPageFragmentHost as AppFragmentHost
            api = host.api
            actionBar = host.actionBar_2
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The subclass layout is inflated unattached. When an action bar is wanted, it is added as
        // a child of the action-bar layout, which then becomes the root view returned.
        contentView = inflater.inflate(layoutRes, container, false)
        val baseView = if (isHasActionbar) {
            val viewBase = inflater.inflate(R.layout.layout_app_action_bar, container, false) as ViewGroup
            viewBase.addView(contentView)
            // Only fragments implementing AppActionBarLayout get their toolbar initialised with
            // themselves.
            if (this is AppActionBarLayout) {
                val layout = viewBase.findViewById<View>(R.id.appCustomToolbar) as AppCustomToolbar
                layout.init(this)
            }
            viewBase
        } else {
            contentView
        }
        // The listener is handed to UserPrefs on every view creation and removed only in
        // onDestroy.
        UserPrefs.get().setOnPreferencessChange(callbackChangeSharePref)
        return baseView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Repeats the lookup from onAttach when that left actionBar null.
        if (actionBar == null && mPageFragmentHost is AppFragmentHost) {
            actionBar = (mPageFragmentHost as AppFragmentHost).actionBar_2
        }
        // The host action bar first takes this fragment's settings, then is shown or hidden to
        // match isHasActionbar.
        if (isSyncAction()) {
            if (actionBar != null) {
                actionBar!!.syncActionBar(this)
                if (isHasActionbar) {
                    actionBar!!.show()
                } else {
                    actionBar!!.hide()
                }
            }
        }
        // Registered here and unregistered in onDestroyView.
        registerTerminateCallReceiver()
        // Only an activity implementing BottomBarController is changed. bottomBarController stays
        // null when the activity is not one, or when isSyncBottomBar returns false.
        val controller = activity as? BottomBarController
        if (controller != null && isSyncBottomBar()) {
            controller.resetPosition()
            controller.doVisibleBottomBar(if (hasBottomBar) View.VISIBLE else View.GONE)
            controller.doVisibleFakeBottomBar(if (hasBottomViewFakeBottomBar) View.VISIBLE else View.GONE)
            bottomBarController = controller
        }
    }

    override fun actionBack(): Boolean {
        return false
    }

    protected open fun isSyncAction(): Boolean = true

    private fun registerTerminateCallReceiver() {
        mTerminateCallReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                handleTerminateCallMessage()
            }
        }
        if (mTerminateCallReceiver != null) {
            val intentFilter = IntentFilter("action.local.chat.terminate.call")
            LocalBroadcastManager.getInstance(MyApplication.get().applicationContext).registerReceiver(mTerminateCallReceiver!!, intentFilter)
        }
    }

    private fun unRegisterTerminateCallReceiver() {
        if (mTerminateCallReceiver != null) {
            LocalBroadcastManager.getInstance(MyApplication.get().applicationContext).unregisterReceiver(mTerminateCallReceiver!!)
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before showing, so a deferred alert appears once.
        if (hasTerminateCall) {
            hasTerminateCall = false
            showTerminateCallMessage()
        }
    }

    override fun onStop() {
        super.onStop()
        // Only hides the alert; the dialog object is kept and reused by the next
        // showTerminateCallMessage.
        dismissTerminateCallDialog()
    }

    private fun showTerminateCallMessage() {
        // When the fragment is not visible, the alert is neither shown nor deferred.
        if (!isVisible) return
        // The dialog is built once and reused. If it is already on screen, it is dismissed and
        // shown again.
        if (mTerminateDialog == null) {
            mTerminateDialog = DialogUtil.showAlertDialogNoTitle(activity, getString(R.string.message_terminate_call_by_real_call))
        }
        if (mTerminateDialog?.isShowing == true) mTerminateDialog?.dismiss()
        mTerminateDialog?.show()
    }

    private fun handleTerminateCallMessage() {
        if (!MyApplication.isAppInBackground) {
            showTerminateCallMessage()
        } else {
            // Shown later in onResume
            hasTerminateCall = true
        }
    }

    private fun dismissTerminateCallDialog() {
        if (mTerminateDialog?.isShowing == true) mTerminateDialog?.dismiss()
    }

    protected fun showLoading() {
        // Returns when a loading dialog is already registered under LOADING_TAG, and shows nothing
        // unless the fragment is resumed.
        if (childFragmentManager.findFragmentByTag(LOADING_TAG) != null) return
        if (isResumed) {
            val dialog: DialogFragment = LoadingDialogFragment()
            dialog.show(childFragmentManager, LOADING_TAG)
        }
    }

    protected fun hideLoading() {
        // The handler is built on the main looper and reused with the same runnable, so the
        // dismissal runs 500 ms after each call. For example, showLoading at 0 ms and hideLoading
        // at 100 ms dismiss the dialog at 600 ms.
        if (mHandler == null) {
            mHandler = Handler(Looper.getMainLooper())
            mRunnable = Runnable {
                // Stops once the fragment is no longer added, before childFragmentManager is
                // touched. dismissAllowingStateLoss then lets the dismissal run even after state
                // is saved.
                if (!isAdded) return@Runnable
                val fragment = childFragmentManager.findFragmentByTag(LOADING_TAG) ?: return@Runnable
                val dialog = fragment as DialogFragment
                dialog.dismissAllowingStateLoss()
            }
        }
        mRunnable?.let {
            mHandler?.postDelayed(it, 500)
        }
    }

    protected fun showDialog(dialog: DialogFragment?) {
        // A null dialog is ignored, and every dialog shown here shares DIALOG_TAG.
        if (dialog == null) return
        dialog.show(childFragmentManager, DIALOG_TAG)
    }

    fun showProgressDialog() {
        // Created lazily as non-cancelable with the waiting message, then reused on later calls.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(activity)
            mProgressDialog?.let {
                it.setCancelable(false)
                it.setMessage(getString(R.string.waiting))
            }
        }
        mProgressDialog?.show()
    }

    fun hideProgressDialog() {
        if (mProgressDialog?.isShowing == true) {
            mProgressDialog?.dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unRegisterTerminateCallReceiver()
        // Drops any pending delayed dismissal and both objects, so the next hideLoading rebuilds
        // them.
        mRunnable?.let { mHandler?.removeCallbacks(it) }
        mRunnable = null
        mHandler = null
    }

    override fun onDestroy() {
        super.onDestroy()
        UserPrefs.get().unRegisterBroadcastPrefreencess(callbackChangeSharePref)
    }

    companion object {
        /**
         * Looked up in childFragmentManager so showLoading and hideLoading find the same dialog.
         */
        const val LOADING_TAG = "loading_tag"
        const val DIALOG_TAG = "dialog_tag"
    }
}
