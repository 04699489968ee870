package com.alvevel

import android.app.Activity
import android.app.Dialog
import android.view.SurfaceView
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.alvevel.prefers.ReviewPrefs

/**
 * Keeps screens out of screenshots and screen recordings (FLAG_SECURE) while the logged-in account
 * is a general account (account type 0); other accounts are left as they are.
 */
object AddFlagsSecureRecord {
    private const val ACCOUNT_TYPE_GENERAL = 0

    private val isAccountGeneral: Boolean
        get() = ReviewPrefs.get().getAccountType() == ACCOUNT_TYPE_GENERAL

    fun checkAccountGeneralIsLogin(activity: Activity) {
        if (isAccountGeneral) activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    fun checkAccountGeneralIsLogin(dialog: Dialog?) {
        if (dialog != null && isAccountGeneral) addFlagSecure(dialog, true)
    }

    /**
     * The dialog of a DialogFragment exists only once the fragment is shown; the flag is set then.
     */
    fun checkAccountGeneralIsLogin(dialogFragment: DialogFragment) {
        if (!isAccountGeneral) return
        dialogFragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                dialogFragment.dialog?.let { addFlagSecure(it, true) }
            }
        })
    }

    fun checkAccountGeneralIsLogin(surfaceView: SurfaceView?) {
        if (surfaceView != null && isAccountGeneral) surfaceView.setSecure(true)
    }

    fun addFlagSecure(dialog: Dialog, isSecure: Boolean) {
        if (isSecure) {
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}
