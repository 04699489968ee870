/*
 * Shows a login bonus image in a dialog fragment and hands URL handling and retry decisions to a
 * presenter. newInstance stores the image URL in the arguments. onCreate builds the presenter,
 * binds this view to it and passes it the URL, reading from saved state first and arguments
 * second. onViewCreated sizes the image from the screen width. displayImageLoginBonus, called
 * through ILoginBonusView, loads the presenter's request URL and can ask the presenter to retry if
 * the load fails. Lifecycle events are forwarded to the presenter, and each dismissal runs
 * clickDimiss.
 */
package com.alvevel.ui.screens.loginbonus.view

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.base.utils.ImageUtil
import com.alvevel.AddFlagsSecureRecord
import com.alvevel.R
import com.alvevel.customview.RoundedImageView
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.toPx
import com.alvevel.ui.screens.loginbonus.presenter.ILoginBonusPresenter
import com.alvevel.ui.screens.loginbonus.presenter.LoginBonusPresenter

class LoginBonusDialog : DialogFragment(), View.OnClickListener, ILoginBonusView {

    /**
     * Runs from onDismiss, so the host is notified after the OK button or any other dismissal.
     */
    var clickDimiss: (() -> Unit)? = null
    /**
     * Set in onCreate; any presenter access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loginBonusPresenter: ILoginBonusPresenter

    /**
     * Ratio of image height to image width, applied in onViewCreated.
     */
    private val RATIO_SCALE_IMAGE = 1.37

    companion object {

        const val ARGS_URL_IMG = "args_url_img"
        const val ARGS_DAY = "args_day"
        /**
         * Returns null for a null or empty URL, so callers must be ready for no dialog being
         * created.
         */
        fun newInstance(url: String?): LoginBonusDialog? {
            if (TextUtils.isEmpty(url)) return null
            val args = Bundle().apply {
                putString(ARGS_URL_IMG, url)
            }
            val dialog = LoginBonusDialog().apply {
                arguments = args
            }
            return dialog
        }
    }

    //==============================================================================================
    // {{START  Presenter
    //==============================================================================================

    override fun getPresenter(): ILoginBonusPresenter {
        return loginBonusPresenter
    }

    //==============================================================================================
    // START}}  Presenter
    //==============================================================================================

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Block screen capture for account type 0
        if (ReviewPrefs.get().getAccountType() == 0) {
            AddFlagsSecureRecord.addFlagSecure(dialog, true)
        } else {
            AddFlagsSecureRecord.addFlagSecure(dialog, false)
        }
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginBonusPresenter = LoginBonusPresenter()
        presenter.initPassiveView(this)
        // A restored bundle wins over the arguments; this class never writes ARGS_URL_IMG itself,
        // so that key can only come from presenter.onSavedInstanceState.
        if (savedInstanceState != null) {
            presenter.setImageBonusId(savedInstanceState.getString(ARGS_URL_IMG))
        } else if (arguments != null) {
            presenter.setImageBonusId(arguments?.getString(ARGS_URL_IMG))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The no-title feature is requested before the layout is inflated, and the transparent
        // background lets only the layout's own drawing show around the content.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_login_bonus, container, false)
    }

    //==============================================================================================
    // {{START  Screen metric
    //==============================================================================================
    private val widthScreen: Int
        get() {
            // If the fragment is not attached to an activity, the metrics stay at their defaults,
            // so the width is 0.
            val metrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
            return metrics.widthPixels
        }
    //==============================================================================================
    // START}}  Screen metric
    //==============================================================================================

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Example: on a 1080 px screen where toPx(100) gives 300, width is 780 and height is (780
        // * 1.37).toInt() = 1068.
        var width = widthScreen - toPx(100)
        var height = (width * RATIO_SCALE_IMAGE).toInt()
        // The layout params are changed in place before the view's first layout pass, so the new
        // size is used when it is first measured.
        view.findViewById<RoundedImageView>(R.id.imgLoginBonus).layoutParams.width = width
        view.findViewById<RoundedImageView>(R.id.imgLoginBonus).layoutParams.height = height
        view.findViewById<Button>(R.id.btnOK).setOnClickListener(this)
    }

    //==============================================================================================
    // {{START Activity lifecycle
    //==============================================================================================
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Runs after super so the presenter writes into the same bundle that onCreate later reads
        // back.
        presenter.onSavedInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.onActivityCreated(savedInstanceState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        clickDimiss?.invoke()
    }
    //==============================================================================================
    // START} Activity lifecycle
    //==============================================================================================

    //==============================================================================================
    // {{START Destroy {
    //==============================================================================================
    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
    //==============================================================================================
    // START} Destroy }
    //==============================================================================================

    override fun onClick(v: View?) {
        // Only btnOK is given this listener, and dismissing leads to onDismiss and the clickDimiss
        // callback.
        dismiss()
    }

    override fun displayImageLoginBonus(canRetry: Boolean) {
        // Returns without loading if the fragment is no longer attached.
        val context = context ?: return
        val url = presenter.createImageRequest().toString()
        val targetView = requireView().findViewById<RoundedImageView>(R.id.imgLoginBonus)
        // The success callback does nothing; on failure a retry is requested through
        // presenter.sendEmptyMessage, but only when canRetry is true.
        ImageUtil.loadProcessImage(context, url, 0, targetView, 0, 0, {}, {
            if (canRetry) {
                presenter.sendEmptyMessage()
            }
        })
    }

    fun updateImageBonusId(imageId: String?) {
        // Lets the host change the image after creation; it needs onCreate to have run, since that
        // is where the presenter is created.
        presenter.updateImageBonusId(imageId)
    }
}
