/*
 * Passes a dialog's action to whoever hosts it, and can dismiss the dialog first. The parent
 * fragment is tried before the activity, and a null dialog throws IllegalStateException.
 */
package com.base.dialog.toolbox

import android.content.Intent

import com.base.dialog.NDialogFragment
import com.base.dialog.listener.OnActionInDialogListener

object NotifyUtil {
    fun notifyAction(isDismiss: Boolean, dialog: NDialogFragment?, intent: Intent?, requestCode: Int, action: Int) {
        if (dialog == null) throw IllegalStateException("Dialog cannot be null !")
        if (isDismiss) {
            dialog.dismiss()
        }
        val parentFragment = dialog.parentFragment
        // Returning here means the activity is not notified when the parent fragment already took
        // the result.
        if (parentFragment != null && parentFragment is OnActionInDialogListener) {
            parentFragment.onDialogResult(requestCode, action, intent)
            return
        }
        val activity = dialog.lifecycleActivity
        if (activity != null && activity is OnActionInDialogListener) {
            activity.onDialogResult(requestCode, action, intent)
        }
    }
}
