/*
 * Shows a dialog where the user picks a point package to buy, acting as the passive view that a
 * buy-point presenter drives. The fragment builds the presenter in onCreate, binds itself to it in
 * onViewCreated, and then asks it to load the point balance and the package list. The presenter
 * answers through the IBuyPointView callbacks, which toggle loading states, fill the list adapter
 * and header text, and show progress, error, recommendation or success feedback. Lifecycle events
 * from onCreate through onDestroy, and dismiss, are forwarded to the presenter.
 */
package com.alvevel.ui.screens.buypoint.view

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.activities.BaseAppActivity
import com.base.dialog.NDialogFragment
import com.base.utils.DialogUtil
import com.base.utils.Utilities
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.ui.screens.buypoint.model.response.PointActionPacket
import com.alvevel.ui.screens.buypoint.presenter.BuyPointPresenter
import com.alvevel.ui.screens.buypoint.presenter.BuyPointUtils
import com.alvevel.ui.screens.buypoint.presenter.IBuyPointPresenter
import com.alvevel.ui.screens.webview.view.WebViewAlvevelActivity
import com.alvevel.ui.screens.webview.view.WebViewAlvevelFragment

class BuyPointAlvevelDialog : NDialogFragment(), IBuyPointView, DialogInterface.OnDismissListener {
    /**
     * Set in onAttach by casting the context, so attaching to a non-Activity context throws
     * ClassCastException; it backs the layout manager, the alerts and the toasts.
     */
    private lateinit var mActivity: Activity

    /**
     * Initialised in onCreate, and the presenter property used throughout reads it, so any
     * presenter call before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: IBuyPointPresenter
    override fun getPresenter(): IBuyPointPresenter
        = mPresenter

    /**
     * Stays 9 only when the fragment has no arguments; newInstance always supplies them, and a
     * Bundle lacking the key would yield 0.
     */
    protected var mActionType = 9

    override fun getCurrentType(): Int = mActionType

    override var enableSecurity = false

    private var mAdapter: PointPackageAdapter? = null
    private var pointTextView: TextView? = null
    private var mProgressDialog: ProgressDialog? = null

    override fun onStart() {
        super.onStart()
        // Dialog takes 95% of the screen width and 90% of its height
        val size = Utilities.getScreenSize(context!!)
        // Integer arithmetic truncates: a 1080 x 1920 screen gives w = 1080*95/100 = 1026 and h =
        // 1920*9/10 = 1728.
        val h = size[1] * 9 / 10
        val w = size[0] * 95 / 100
        dialog?.window?.setLayout(w, h)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as Activity
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = arguments

        if (b != null) {
            mActionType = b.getInt(PARAM_ACTION_TYPE)
        }

        // Created before presenter.onCreate so the lateinit field is ready, and created anew each
        // time the fragment is created.
        mPresenter = BuyPointPresenter(MyApplication.get().api)
        presenter.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A window feature must be requested before the dialog's content is set, which is why this
        // runs here, before the layout is returned.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.setCanceledOnTouchOutside(false)

        return inflater.inflate(R.layout.dialog_buy_point, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is bound first and the loads are issued last, after the adapter and
        // pointTextView exist, so the presenter's results have targets to fill.
        presenter.initPassiveView(this)

        // The first callback handles a package's price button and the second opens the free-point
        // page; both do nothing once the fragment has no activity.
        mAdapter = PointPackageAdapter({ item ->
            getLifecycleActivity()?.let {
                presenter.handlePriceButtonClicked(it, item)
            }
        }, { transitionToGetFreePointFragment() })

        requireView().findViewById<RecyclerView>(R.id.lv_buy_point).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.lv_buy_point).layoutManager = LinearLayoutManager(mActivity)

        requireView().findViewById<RecyclerView>(R.id.lv_buy_point).isEnabled = false

        // The header is inflated without a parent and then added to fl_header; its point_txt is
        // kept for showCurrentPoint.
        val view = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.header_buy_point, null)
        pointTextView = view.findViewById(R.id.point_txt)

        requireView().findViewById<FrameLayout>(R.id.fl_header).addView(view)

        // This goes through the dismiss override below, so the presenter's onDestroyView also
        // runs.
        requireView().findViewById<Button>(R.id.tvNowNotBuy).setOnClickListener {
            dismiss()
            hideLoadingDialog()
        }

        context?.let {
            Utilities.hideSoftKeyboard(it)
        }

        presenter.loadPointNum()
        presenter.loadPointPackage()
    }

    override fun onResume() {
        super.onResume()

        presenter.onResume(2, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the purchase-event subscription made in presenter.onCreate.
        presenter.onDestroy()
    }


    override fun showLoadingApi() {
        // Swaps the list for the empty-state text showing the loading message; hideLoadingApi
        // restores the list.
        requireView().findViewById<TextView>(R.id.txt_buy_point_empty).setText(R.string.loading)
        requireView().findViewById<TextView>(R.id.txt_buy_point_empty).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.lv_buy_point).visibility = View.GONE
    }

    override fun hideLoadingApi() {
        requireView().findViewById<TextView>(R.id.txt_buy_point_empty).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.lv_buy_point).visibility = View.VISIBLE
    }

    override fun showRecommendDialog(recommendPointPackage: PointActionPacket, selectedPointPackage: PointActionPacket) {
        val builder = AlertDialog.Builder(mActivity, R.style.custom_theme_dialog)
        val view = layoutInflater.inflate(R.layout.dialog_bonus_purchase_recommend, null)

        (view.findViewById(R.id.buy_no1) as Button).text = getString(R.string.dialog_recommend_purchase_no1, recommendPointPackage.convertedServerPrice)
        (view.findViewById(R.id.buy_item) as Button).text = getString(R.string.dialog_recommend_purchase_item, selectedPointPackage.convertedServerPrice)

        builder.setView(view)
        val dialog = builder.create()
        // Touching outside closes the chooser without selecting either package.
        dialog.setCanceledOnTouchOutside(true)
        // Each button dismisses first and then selects its package; the isShowing check turns a
        // repeat tap after dismissal into a no-op.
        view.findViewById<View>(R.id.buy_no1).setOnClickListener {
            if (dialog.isShowing) {
                dialog.dismiss()
                getLifecycleActivity()?.let {
                    presenter.onPointPackageSelected(it, recommendPointPackage)
                }
            }
        }

        view.findViewById<View>(R.id.buy_item).setOnClickListener {
            if (dialog.isShowing) {
                dialog.dismiss()
                getLifecycleActivity()?.let {
                    presenter.onPointPackageSelected(it, selectedPointPackage)
                }
            }
        }

        dialog.show()
    }

    override fun showDialogFinishBonusPurchase() {
        DialogUtil.showAlertDialog(
            mActivity,
            getString(R.string.dialog_finish_bonus_title),
                getString(R.string.dialog_finish_bonus_content),
                getString(R.string.common_close)
        )
    }

    override fun showPurchaseSuccess() {
        Toast.makeText(mActivity, R.string.buy_point_success, Toast.LENGTH_LONG).show()
    }

    override fun showErrorDialog(errorCode: Int) {
        DialogUtil.showApiErrorDialog(mActivity, code = errorCode)
    }

    override fun showPackageList(packages: List<PointActionPacket>) {
        mAdapter?.showListPointPackages(packages)
    }

    private fun transitionToGetFreePointFragment() {
        getLifecycleActivity()?.let { activity ->
            if (activity is BaseAppActivity) {
                // Inside a BaseAppActivity the page is pushed through its navigation manager; any
                // other host starts the web view as a separate activity.
                val fragment = WebViewAlvevelFragment.newInstance(12)
                activity.navigationManager.showPage(fragment, false)
            } else {
                WebViewAlvevelActivity.startWebView(activity, 12)
            }
        }
    }

    override fun showLoadingDialog() {
        // The progress dialog is created once, non-cancelable, and reused; show is skipped when it
        // is already visible.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(getLifecycleActivity())
            mProgressDialog?.setCancelable(false)
            mProgressDialog?.setMessage(getString(R.string.waiting))
        }

        if (mProgressDialog?.isShowing != true) {
            mProgressDialog?.show()
        }
    }

    override fun hideLoadingDialog() {
        // Does nothing when no progress dialog was ever created or it is already hidden.
        if (mProgressDialog?.isShowing == true) {
            mProgressDialog?.dismiss()
        }
    }
    
    override fun dismiss() {
        super.dismiss()
        // Forwarded here as well as in onDestroyView, so one dismissal can reach
        // presenter.onDestroyView twice.
        presenter.onDestroyView()
    }

    override fun actionPurchaseFinished() {
        // Drops the free-point row before closing; the adapter is null only if the view was never
        // created.
        this.mAdapter?.removeFreePointItem()
        this.dismiss()
    }

    override fun showUserPoint(point: String) {

    }

    override fun showCurrentPoint(point: String) {
        // Before onViewCreated, pointTextView is null and the value is dropped.
        pointTextView?.text = point
    }

    override fun showDialogBuyPoint(isSmsVerified: Boolean, imgId: String) {
        // The callback passed here opens the same free-point page as the adapter's second
        // callback.
        BuyPointUtils.showBuyPointVerifySmsDialog(this, isSmsVerified, imgId) {
            transitionToGetFreePointFragment()
        }
    }

    companion object {
        val PARAM_ACTION_TYPE = "param_action_type"

        /**
         * The action type travels in the fragment arguments, which onCreate reads back and the
         * framework restores on re-creation.
         */
        fun newInstance(actionType: Int): BuyPointAlvevelDialog {
            val dialog = BuyPointAlvevelDialog()
            val bundle = Bundle()
            bundle.putInt(PARAM_ACTION_TYPE, actionType)
            dialog.arguments = bundle
            return dialog
        }
    }
}
