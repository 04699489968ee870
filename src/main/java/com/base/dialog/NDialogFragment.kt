package com.base.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.alvevel.AddFlagsSecureRecord

/**
 * Base dialog of the app. While enableSecurity is on (the default), the dialog's window is kept
 * out of screenshots and screen recordings for the accounts that AddFlagsSecureRecord protects.
 */
abstract class NDialogFragment : DialogFragment() {
    open var enableSecurity = true

    // The activity the dialog is attached to, under both names its callers use.
    @get:JvmName("lifecycleActivity")
    val lifecycleActivity: FragmentActivity?
        get() = activity

    fun getLifecycleActivity(): FragmentActivity? = activity

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        if (enableSecurity) {
            AddFlagsSecureRecord.checkAccountGeneralIsLogin(dialog)
        }
        return dialog
    }
}
