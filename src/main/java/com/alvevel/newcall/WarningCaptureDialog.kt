package com.alvevel.newcall

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.alvevel.AddFlagsSecureRecord
import com.alvevel.R

/**
 * Warns the user, during a video call, that taking screenshots of the call is not allowed.
 * onDismissed runs whenever the warning goes away. The fragment manager re-creates a shown warning
 * with no callback.
 */
class WarningCaptureDialog(private val onDismissed: () -> Unit = {}) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AddFlagsSecureRecord.checkAccountGeneralIsLogin(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.warning_capture_title)
            .setMessage(R.string.warning_capture_message)
            .setPositiveButton(R.string.common_ok, null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissed()
    }
}
