/*
 * A dialog fragment showing a message passed through its arguments, with one OK button that runs
 * the listener from setOnOKClickListener. The message is kept across recreation because it lives
 * in the arguments, while the listener is a plain field.
 */
package com.gui.mediapicker.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A message with an OK button; the OK listener runs when it is pressed.
 */
public class MediaPickerErrorDialog extends DialogFragment {
    private static final String ARG_MESSAGE = "arg_message";

    private DialogInterface.OnClickListener mOnOKClickListener;

    public static MediaPickerErrorDialog newInstance(String message) {
        MediaPickerErrorDialog dialog = new MediaPickerErrorDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Read once, in onCreateDialog, so set it before the dialog is shown. With a null listener, OK
     * only dismisses.
     */
    public void setOnOKClickListener(DialogInterface.OnClickListener listener) {
        mOnOKClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(requireArguments().getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, mOnOKClickListener)
                .create();
    }
}
