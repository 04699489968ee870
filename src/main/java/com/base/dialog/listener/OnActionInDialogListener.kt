/*
 * Callback that a parent fragment or activity implements to receive a dialog's request code,
 * action and optional data.
 */
package com.base.dialog.listener

import android.content.Intent

interface OnActionInDialogListener {
    fun onDialogResult(requestCode: Int, action: Int, extraData: Intent?)
}
