package com.alvevel.ui.screens.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.alvevel.AddFlagsSecureRecord
import com.alvevel.R

/**
 * Tells the user that the function needs a verified age. "Verify" runs onVerifiedAge (the caller
 * opens the verification page); cancelling the dialog in any way runs onCancel.
 */
class VerifiedAgeAlvevelDialog(
    context: Context,
    private val onVerifiedAge: () -> Unit,
    private val onCancel: () -> Unit
) : AlertDialog(context) {

    init {
        setTitle(context.getString(R.string.title_age_verification))
        setMessage(context.getString(R.string.verified_age_dialog_message))
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.verified_age_dialog_verify)) { _, _ ->
            onVerifiedAge()
        }
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.common_cancel)) { dialog, _ ->
            dialog.cancel()
        }
        setOnCancelListener { onCancel() }
        AddFlagsSecureRecord.checkAccountGeneralIsLogin(this)
    }
}
