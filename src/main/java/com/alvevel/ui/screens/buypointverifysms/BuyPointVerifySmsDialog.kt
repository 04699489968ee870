/*
 * Shows a dialog with no title and a transparent background, whose layout depends on a
 * verified-SMS flag, and loads an image by id into it. newInstance puts the flag and image id in
 * the arguments bundle and sets the positive-click callback directly on the instance. onCreate
 * reads the arguments back before onCreateView picks the layout and onViewCreated wires the
 * buttons and starts the image load. In the verified layout the OK button only dismisses. In the
 * other layout the verify button dismisses and then runs the callback, and an underlined close
 * text only dismisses.
 */
package com.alvevel.ui.screens.buypointverifysms

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.base.dialog.NDialogFragment
import com.base.utils.ImageUtil
import com.alvevel.R
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ImageRequest

class BuyPointVerifySmsDialog : NDialogFragment(), DialogInterface.OnDismissListener {
    private var mIsVerifiedSms = false
    private var imgId = ""

    /**
     * Set by newInstance and not kept in arguments: a dialog recreated by its fragment manager gets
     * it again from BuyPointUtils.showBuyPointVerifySmsDialog when its host asks for it again.
     */
    lateinit var onPositiveButtonClickListener: () -> Unit
    private lateinit var mActivity: Activity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This is kept for the image load in onViewCreated; the cast throws ClassCastException if
        // the host context is not an Activity.
        mActivity = context as Activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mIsVerifiedSms = it.getBoolean(IS_VERIFIED_SMS)
            // A missing or null id becomes the empty string, so ImageRequest never gets null.
            imgId = it.getString(IMG_ID) ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This runs before the inflated view is placed in the dialog window, which requestFeature
        // requires.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // This blocks only taps outside the dialog; the back key can still cancel it.
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(
            if (mIsVerifiedSms) R.layout.dialog_buy_point_verified_sms else R.layout.dialog_buy_point_not_verified_sms,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (mIsVerifiedSms) {
            requireView().findViewById<Button>(R.id.btnOk).setOnClickListener {
                dismiss()
            }
        } else {
            requireView().findViewById<Button>(R.id.btnVerifySms).setOnClickListener {
                dismiss()
                // The dialog is dismissed before the callback runs, so the callback works with the
                // dialog already closing.
                onPositiveButtonClickListener()
            }
            val spanString = SpannableString(requireView().findViewById<TextView>(R.id.btnClose).text)
            // The underline spans the whole label, from 0 to its length, and no span flags are
            // set.
            spanString.setSpan(UnderlineSpan(), 0, spanString.length, 0)
            requireView().findViewById<TextView>(R.id.btnClose).text = spanString
            requireView().findViewById<TextView>(R.id.btnClose).setOnClickListener {
                dismiss()
            }

        }
        // This runs for both layouts, so each must contain R.id.imageView1111; a missing token is
        // sent as the empty string.
        ImageUtil.loadImage2(
            mActivity, ImageRequest(
                UserPrefs.get().token ?: "", 7, imgId
            ).toString(), view.findViewById<ImageView>(R.id.imageView1111)
        )
    }

    companion object {
        const val IS_VERIFIED_SMS = "is_verified_sms"
        const val IMG_ID = "img_id"

        fun newInstance(
            isVerifiedSms: Boolean?,
            imgId: String?,
            onPositiveButtonClickListener: () -> Unit
        ): BuyPointVerifySmsDialog {
            val buyPointPopUp = BuyPointVerifySmsDialog()
            val args = Bundle()
            // A null flag counts as not verified, which selects the layout with the verify and
            // close buttons.
            args.putBoolean(IS_VERIFIED_SMS, isVerifiedSms ?: false)
            args.putString(IMG_ID, imgId)
            buyPointPopUp.arguments = args
            buyPointPopUp.onPositiveButtonClickListener = onPositiveButtonClickListener
            return buyPointPopUp
        }
    }
}
