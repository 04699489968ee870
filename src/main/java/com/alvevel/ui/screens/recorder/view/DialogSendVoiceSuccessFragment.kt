/*
 * Builds, in onCreateDialog, an alert with the success message and an OK button without a
 * listener, so tapping it only closes the dialog; newInstance creates the fragment with no
 * arguments.
 */
package com.alvevel.ui.screens.recorder.view

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.alvevel.R

/**
 * Tells the user that the recorded voice message was sent.
 */
class DialogSendVoiceSuccessFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.recorder_send_voice_success)
            .setPositiveButton(R.string.ok, null)
            .create()
    }

    companion object {
        fun newInstance(): DialogSendVoiceSuccessFragment {
            return DialogSendVoiceSuccessFragment()
        }
    }
}
