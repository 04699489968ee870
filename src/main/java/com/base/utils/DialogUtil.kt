/*
 * Builds, configures and shows the app's standard dialogs: generic alerts, API-error alerts,
 * confirmations, choice lists, a date picker, an update prompt and a gated age-verification
 * dialog. Most helpers follow one path: configure an AlertDialog.Builder, create the dialog, pass
 * it to AddFlagsSecureRecord.checkAccountGeneralIsLogin, then show it and return it.
 * showApiErrorDialog and showAlert turn numeric codes into user text through getMesageFromCode.
 * The object holds no state of its own.
 */
package com.base.utils

import android.app.DatePickerDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import com.alvevel.AddFlagsSecureRecord
import com.alvevel.R
import com.alvevel.customview.CustomDatePickerDialog
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.dialog.VerifiedAgeAlvevelDialog

object DialogUtil {

    /**
     * Every argument but context is optional, and a button is added only when its title is
     * non-null, so passing positiveTitle = null gives a dialog with no buttons.
     */
    fun showAlertDialog(
        context: Context,
        title: String? = null, message: String? = null,
        positiveTitle: String? = context.getString(R.string.common_ok),
        positiveAction: DialogInterface.OnClickListener? = null,
        negativeTitle: String? = null,
        negativeAction: DialogInterface.OnClickListener? = null,
        isCancel: Boolean? = false,
        isCanTouchOutside: Boolean? = true,
        isShowNow: Boolean = true
    ): AlertDialog {

        val alertDialogBuilder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
        if (positiveTitle != null) {
          alertDialogBuilder.setPositiveButton(positiveTitle, positiveAction)
        }
        if (negativeTitle != null) {
          alertDialogBuilder.setNegativeButton(negativeTitle, negativeAction)
        }
        // The nullable flags are compared with == true, so a null isCancel or isCanTouchOutside
        // counts as false.
        alertDialogBuilder.setCancelable(isCancel == true)
        val dialog = alertDialogBuilder.create()
        // Dialog.setCanceledOnTouchOutside(true) also makes a non-cancelable dialog cancelable.
        // With the defaults (isCancel false, isCanTouchOutside true), the back key still cancels
        // the dialog.
        dialog.setCanceledOnTouchOutside(isCanTouchOutside == true)
        AddFlagsSecureRecord.checkAccountGeneralIsLogin(dialog)
        // With isShowNow false, the caller gets the created, unshown dialog and must call show()
        // itself.
        if (isShowNow) {
        dialog.show()
      }
        return dialog
    }

    /**
     * The message is a string resource id taken from code, so the default code 0 falls to the else
     * branch of getMesageFromCode. Touch-outside is off by default, which makes the dialog fully
     * modal unless isCancel is true.
     */
    fun showApiErrorDialog(
        context: Context,
        title: String? = null,
        code: Int = 0,
        positiveTitle: String? = context.getString(R.string.common_ok),
        positiveAction: DialogInterface.OnClickListener? = null,
        negativeTitle: String? = null,
        negativeAction: DialogInterface.OnClickListener? = null,
        isCancel: Boolean? = false,
        isCanTouchOutside: Boolean? = false
    ): AlertDialog {

        val alertDialogBuilder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(getMesageFromCode(code))
        if (positiveTitle != null) {
          alertDialogBuilder.setPositiveButton(positiveTitle, positiveAction)
        }
        if (negativeTitle != null) {
          alertDialogBuilder.setNegativeButton(negativeTitle, negativeAction)
        }
        alertDialogBuilder.setCancelable(isCancel == true)
        val dialog = alertDialogBuilder.create()
        AddFlagsSecureRecord.checkAccountGeneralIsLogin(dialog)
        dialog.setCanceledOnTouchOutside(isCanTouchOutside == true)
        dialog.show()
        return dialog
    }

    fun showConfirmDialog(
        context: Context,
        title: String?,
        msg: String,
        isCancelable: Boolean = false,
        positiveAction: (() -> Unit)? = null,
    ): AlertDialog {

        val alertDialogBuilder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(msg)
        // The OK button always exists, and positiveAction runs only when it is non-null.
        alertDialogBuilder.setPositiveButton(context.getString(R.string.common_ok)) { _, _ ->
            positiveAction?.invoke()
        }
        alertDialogBuilder.setCancelable(false)
        val dialog = alertDialogBuilder.create()
        AddFlagsSecureRecord.checkAccountGeneralIsLogin(dialog)
        // isCancelable is used only for the touch-outside setting. Setting it to true still makes
        // the dialog cancelable by back key too, because setCanceledOnTouchOutside(true) turns
        // cancelation back on.
        dialog.setCanceledOnTouchOutside(isCancelable)
        dialog.show()
        return dialog
    }

    /**
     * The listener receives the tapped item's index. Single-choice items do not close the dialog,
     * so the listener must dismiss it if needed.
     */
    fun showSingleChoiceDialog(
        context: Context,
        title: String?,
        items: Array<String>,
        checkedItem: Int,
        onCancelListener: DialogInterface.OnClickListener
    ): AlertDialog {

        val alertDialogBuilder = AlertDialog.Builder(context)
            .setTitle(title)
            .setSingleChoiceItems(items, checkedItem, onCancelListener)
        val dialog = alertDialogBuilder.create()
        AddFlagsSecureRecord.checkAccountGeneralIsLogin(dialog)
        dialog.show()
        return dialog
    }

    fun showDatePickerDialog(
        context: Context, year: Int, monthOfYear: Int, dayOfMonth: Int,
        onDateSetListener: DatePickerDialog.OnDateSetListener
    ): DatePickerDialog {
        val datePickerDialog =
            CustomDatePickerDialog(context, year, monthOfYear, dayOfMonth, onDateSetListener)
        AddFlagsSecureRecord.checkAccountGeneralIsLogin(datePickerDialog)
        datePickerDialog.show()
        return datePickerDialog
    }

    /**
     * When ReviewPrefs reports review mode still on, nothing is shown and neither onVerifiedAge
     * nor onCancel is called.
     */
    fun showDialogVerifiedAge(context: Context, onVerifiedAge: () -> Unit, onCancel: () -> Unit) {
        if (!ReviewPrefs.get().isTurnOffReviewMode) return
        VerifiedAgeAlvevelDialog(context, onVerifiedAge, onCancel).show()
    }

    fun showSelectDialog(
        context: Context,
        title: String?,
        items: Array<String>,
        onSelected: DialogInterface.OnClickListener,
        isCancelable: Boolean = false
    ) {
        val alertDialogBuilder = AlertDialog.Builder(context)
        // A null title leaves the title area out instead of showing an empty one.
        if (title != null) {
            alertDialogBuilder.setTitle(title)
        }
        // Items shown through setAdapter close the dialog after onSelected receives the tapped
        // index.
        alertDialogBuilder.setAdapter(
                ArrayAdapter(context, android.R.layout.select_dialog_item, items), onSelected
            )
        alertDialogBuilder.setCancelable(isCancelable)
        val dialog = alertDialogBuilder.create()
        AddFlagsSecureRecord.checkAccountGeneralIsLogin(dialog)
        dialog.show()
    }

    /**
     * Here title is a string resource id, and no dialog is returned by showSelectDialog but this
     * one is returned.
     */
    fun showAlert(context: Context, title: Int, code: Int): AlertDialog {
        var msg = context.getString(getMesageFromCode(code))
        val alertDialogBuilder = AlertDialog.Builder(context).setTitle(title).setMessage(msg)
        // Code 5 (update required) makes the dialog non-cancelable, so the only way out is the Yes
        // button.
        alertDialogBuilder.setCancelable(true)
        // code 5: the app needs an update
        if (code == 5) {
            alertDialogBuilder.setCancelable(false)
        }
        alertDialogBuilder.setTitle(title).setMessage(msg)

        alertDialogBuilder.setPositiveButton(R.string.common_yes) { dialog, _ ->
            dialog?.dismiss()
            // Only code 5 does extra work after dismissal; every other code just closes the
            // dialog.
            if (code == 5) {
                val updateLink = UserPrefs.get().androidUpgradeLink
                var strUrl = updateLink
                val packageName = context.packageName
                if (TextUtils.isEmpty(updateLink)) {
                    strUrl = "market://details?id=$packageName"
                }
                // When no app can handle the URI, the ActivityNotFoundException is logged instead
                // of crashing.
                try {
                    val myIntent = Intent(Intent.ACTION_VIEW)
                    myIntent.data = Uri.parse(strUrl)
                    context.startActivity(myIntent)
                } catch (err: ActivityNotFoundException) {
                    AppLog.e(err.message!!)
                }
            }
        }

        val alertDialog = alertDialogBuilder.create()
        AddFlagsSecureRecord.checkAccountGeneralIsLogin(alertDialog)
        alertDialog.show()
        return alertDialog
    }

    /**
     * Without a positiveTitle the dialog has no buttons and is closed only by back key or an
     * outside tap.
     */
    fun showAlertDialogNoTitle(
        context: Context,
        message: String,
        positiveTitle: String? = null,
        positiveAction: DialogInterface.OnClickListener? = null
    ): AlertDialog {

        val alertDialogBuilder = AlertDialog.Builder(context)
            .setMessage(message)
        if (positiveTitle != null) {
            alertDialogBuilder.setPositiveButton(positiveTitle, positiveAction)
        }
        alertDialogBuilder.setCancelable(true)
        val dialog = alertDialogBuilder.create()
        AddFlagsSecureRecord.checkAccountGeneralIsLogin(dialog)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        return dialog
    }

    /**
     * Maps a numeric code to a string resource id for the dialog message.
     */
    fun getMesageFromCode(code: Int): Int {
        // Every code not listed here, including 0 and negatives, returns the else string.
        return when (code) {
            81 -> R.string.account_locked_user
            1 -> R.string.msg_common_server_unknown_error
            5 -> R.string.need_update_app
            20 -> R.string.msg_common_password_is_incorrect
            2 -> R.string.msg_common_data_format_wrong
            10 -> R.string.msg_common_email_not_found
            11 -> R.string.msg_common_invalid_email
            12 -> R.string.msg_common_email_has_already
            13 -> R.string.msg_common_send_email_fail
            14 -> R.string.msg_common_invalid_username
            100 -> R.string.msg_common_unknown_error
            70 -> R.string.not_enough_point_title
            21 -> R.string.msg_common_invalid_password
            90 -> R.string.msg_common_incorrect_code
            101 -> R.string.msg_common_no_connection
            102 -> R.string.msg_common_no_data
            103 -> R.string.msg_common_can_not_connect_to_server
            104 -> R.string.msg_common_parse_json_error
            15 -> R.string.invalid_birthday
            105 -> R.string.msg_common_error_authen_chatserver
            60 -> R.string.user_deactive
            300 -> R.string.billing_unavaiable
            99 -> R.string.purchase_already_perform
            50 -> R.string.unlock_backstage_message_alert_text
            else -> R.string.please_input_email_or_password_to_change
        }
    }
}
