/*
 * Shows the buy-point screen: a list of point packages, the user's points, and dialogs for
 * recommendations, errors and purchase results. onCreate builds the presenter from the app's api
 * and calls its onCreate. onViewCreated attaches this view, wires the adapter's price and
 * free-item callbacks, and asks the presenter to load packages. The presenter then drives the show
 * and hide methods, while the lifecycle methods forward resume, view destruction and destruction
 * to it.
 */
package com.alvevel.ui.screens.fragmentbuypoint.view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.extensions.AppContext
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.screens.buypoint.model.response.PointActionPacket
import com.alvevel.ui.screens.buypoint.presenter.BuyPointPresenter
import com.alvevel.ui.screens.buypoint.presenter.BuyPointUtils
import com.alvevel.ui.screens.buypoint.presenter.IBuyPointPresenter
import com.alvevel.ui.screens.webview.view.WebViewAlvevelFragment

class BuyPointAlvevelFragment : BaseAppFragment(), AppActionBarLayout, ActionBarActionHandle,
	com.alvevel.ui.screens.buypoint.view.IBuyPointView {

	private var mAdapter: PointPackageAdapter? = null
	/**
	 * Resolved from AppContext when the fragment is constructed, before onAttach runs.
	 */
	private val mPointFormat: String = AppContext.getString(R.string.point_suffix)
	/**
	 * Set in onAttach by casting the context; reading it before then throws, because it is
	 * lateinit.
	 */
	private lateinit var mActivity: Activity
	/**
	 * Assigned in onCreate, so getPresenter and every call through presenter must come after
	 * onCreate.
	 */
	private lateinit var mPresenter: IBuyPointPresenter
	protected var mActionType = 9

	override fun getPresenter(): IBuyPointPresenter
		= mPresenter

	private val controller: ActionBarOnlyBackController = ActionBarOnlyBackController(this)
	override fun getActionBarController(): ActionBarOnlyBackController = controller

	override fun setTitle(): String {
		return resources.getString(R.string.title_fragment_buy_point)
	}

	override fun getLayoutRes(): Int
		= R.layout.fragment_buypoint

	override fun getCurrentType(): Int
		= 9

	override fun doBack(): Boolean {
		navigationManager?.goBack()
		return false
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// The cast throws ClassCastException if the host context is not an Activity.
		mActivity = context as Activity
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		mPresenter = BuyPointPresenter(MyApplication.get().api)
		presenter.onCreate(savedInstanceState)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		presenter.initPassiveView(this)
		// When lifecycleActivity is null, the safe call makes the click do nothing instead of
		// reaching the presenter.
		val handlePriceClick: (item: PointActionPacket) -> Unit = {
			lifecycleActivity?.run {
				presenter.handlePriceButtonClicked(this, it)
			}
		}
		val handleFreeButton: () -> Unit = {
			transitionToGetFreePointFragment()
		}
		mAdapter = PointPackageAdapter(handlePriceClick, handleFreeButton)
		requireView().findViewById<RecyclerView>(R.id.lvBuyPoint).adapter = mAdapter
		requireView().findViewById<RecyclerView>(R.id.lvBuyPoint).layoutManager =
			LinearLayoutManager(mActivity)
		requireView().findViewById<RecyclerView>(R.id.lvBuyPoint).isEnabled = false
		// Loading is requested last so mAdapter is already set when the presenter calls
		// showPackageList.
		presenter.loadPointPackage()
	}

	override fun doAction(actionCode: Int) {}

	override fun onResume() {
		super.onResume()
		presenter.onResume(1)
	}

	override fun showCurrentPoint(point: String) {

	}

	override fun showUserPoint(point: String) {
		requireView().findViewById<TextView>(R.id.currentPoint).text = point
	}

	/**
	 * Builds a custom dialog with two buttons labelled by each package's converted server price.
	 * The first selects the recommended package and the second selects the one passed as selected.
	 */
	override fun showRecommendDialog(
		recommendPointPackage: PointActionPacket,
		selectedPointPackage: PointActionPacket
	) {
		val builder: AlertDialog.Builder =
			AlertDialog.Builder(mActivity, R.style.custom_theme_dialog)
		val customView: View =
			layoutInflater.inflate(R.layout.dialog_bonus_purchase_recommend, null)
		val button1: Button = customView.findViewById(R.id.buy_no1)
		button1.text = getString(
			R.string.dialog_recommend_purchase_no1,
			recommendPointPackage.convertedServerPrice
		)
		val button2: Button = customView.findViewById(R.id.buy_item)
		button2.text = getString(
			R.string.dialog_recommend_purchase_item,
			selectedPointPackage.convertedServerPrice
		)
		builder.setView(customView)
		val dialog: AlertDialog = builder.create()
		dialog.setCanceledOnTouchOutside(true)
		// The isShowing check lets only the first tap act: dismissing hides the dialog, so a quick
		// second tap on either button is ignored.
		button1.setOnClickListener {
			if (dialog.isShowing) {
				dialog.dismiss()
				lifecycleActivity?.run {
					presenter.onPointPackageSelected(this, recommendPointPackage)
				}
			}
		}
		button2.setOnClickListener {
			if (dialog.isShowing) {
				dialog.dismiss()
				lifecycleActivity?.run {
					presenter.onPointPackageSelected(this, selectedPointPackage)
				}
			}
		}
		dialog.show()
	}

	override fun showErrorDialog(errorCode: Int) {
		DialogUtil.showApiErrorDialog(mActivity, null, errorCode)
	}

	override fun showLoadingApi() {

	}

	override fun hideLoadingApi() {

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

	override fun showPackageList(packages: List<PointActionPacket>) {
		mAdapter?.showListPointPackages(packages)
	}

	/**
	 * Hides the package list while loading, and hideLoadingDialog shows it again; the safe call
	 * skips the change when the view has no view with that id.
	 */
	override fun showLoadingDialog() {
		requireView().findViewById<View?>(R.id.lvBuyPoint)?.visibility = View.GONE
	}

	override fun hideLoadingDialog() {
		requireView().findViewById<View?>(R.id.lvBuyPoint)?.visibility = View.VISIBLE
	}

	/**
	 * Opens the web view page for free points; it is called from the adapter's free item and from
	 * the dialog callback in showDialogBuyPoint.
	 */
	private fun transitionToGetFreePointFragment() {
		navigationManager?.showPage(
			WebViewAlvevelFragment.newInstance(12)
		)
	}

	/**
	 * After a purchase finishes, the adapter drops its free-point item.
	 */
	override fun actionPurchaseFinished() {
		mAdapter?.removeFreePointItem()
	}

	/**
	 * Passes a lambda that showBuyPointVerifySmsDialog can invoke to move to the free-point page.
	 */
	override fun showDialogBuyPoint(isSmsVerified: Boolean, imgId: String) {
		BuyPointUtils.showBuyPointVerifySmsDialog(
			this, isSmsVerified, imgId
		) { transitionToGetFreePointFragment() }
	}

	/**
	 * Forwards view destruction to the presenter after the base class has handled it.
	 */
	override fun onDestroyView() {
		super.onDestroyView()
		mPresenter.onDestroyView()
	}

	override fun onDestroy() {
		super.onDestroy()
		// Ends the purchase-event subscription made in presenter.onCreate.
		mPresenter.onDestroy()
	}
}
