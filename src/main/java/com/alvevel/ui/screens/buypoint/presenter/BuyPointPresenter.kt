/*
 * Runs the point-purchase screen. It loads point packages from the API, matches them to store
 * product details through BillingManager, and drives the view through buying one. onCreate
 * subscribes to the application event stream, so purchase-confirmation events toggle the loading
 * dialog and refresh the shown balance. Selecting a package first logs the purchase with the
 * server to get a transaction id and stores it in an in-memory purchase database, and only then
 * launches the billing flow. mView is set by initPassiveView and cleared by onDestroyView, and
 * subscriptions are collected in mDisposable until onDestroy.
 */
package com.alvevel.ui.screens.buypoint.presenter

import android.app.Activity
import android.os.Bundle

import com.android.billingclient.api.BillingClient
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.database.PurchaseDatabase
import com.alvevel.database.entities.PurchaseInfo
import com.alvevel.events.ConfirmPurchaseFailureEvent
import com.alvevel.events.ConfirmPurchaseSuccessEvent
import com.alvevel.events.StartConfirmPurchaseEvent
import com.alvevel.exception.ApiErrorException
import com.alvevel.extensions.appContext
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.buypoint.model.request.CheckShowPopupBuyPointRequest
import com.alvevel.ui.screens.buypoint.model.request.ListPointActionPacketVer2Request
import com.alvevel.ui.screens.buypoint.model.request.LogPurchaseRequest
import com.alvevel.ui.screens.buypoint.model.response.ListPointActionPacketVer2Response
import com.alvevel.ui.screens.buypoint.model.response.PointActionPacket
import com.alvevel.ui.screens.buypoint.presenter.manager.BillingManager
import com.alvevel.ui.screens.buypoint.view.IBuyPointView
import com.alvevel.ui.screens.user.profile.model.UserInfoV2Request
import com.base.api.Api

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.text.MessageFormat
import java.util.Locale

import kotlinx.coroutines.rx2.rxSingle

/**
 * Every request goes through mApi?., so with a null Api nothing is sent and no callback runs.
 */
class BuyPointPresenter(private val mApi: Api?) : IBuyPointPresenter {
    private var mView : IBuyPointView? = null
    /**
     * When non-null, packages priced under 5000 show a recommendation dialog offering this package
     * instead of going straight to purchase.
     */
    private var mRecommendPointPackage: PointActionPacket? = null
    private var lastSelectedPointPackage: PointActionPacket? = null

    val billingManager: BillingManager = MyApplication.get().billingManager

    /**
     * Set from the package-list response and set to true by the first successful confirmation; it
     * gates the bonus dialog and the free-point entry.
     */
    private var mIsPurchased = false

    /**
     * Resolved once at construction and used as a MessageFormat pattern whose argument 0 is the
     * point count.
     */
    private val mPointFormat: String = appContext.getString(R.string.point_suffix)

    private val mDisposable = CompositeDisposable()

    /**
     * Holds a PurchaseInfo record linking user, product and server transaction id, written before
     * the billing flow starts.
     */
    private val inMemoryPurchaseDatabase: PurchaseDatabase = PurchaseDatabase.inMemoryInstance

    private var isFromPopupBuyPoint: Boolean = true

    /**
     * Only a response with code 0 and non-null data updates UserPrefs and the view; the error
     * callback does nothing, so the balance shown by onResume stays.
     */
    private fun getUserInfo() {
        val request = UserInfoV2Request(UserPrefs.get().userId)
        mApi?.userInfoV2(LOADER_ID_USER_INFO, request, { _, _ ->
        }) { _, response ->
            if (response.code == 0) {
                response.data?.let {
                    UserPrefs.get().numberPoint = it.point
                    mView?.showUserPoint(MessageFormat.format(mPointFormat, it.point))

                }
            }
        }
    }

    override fun initPassiveView(view: IBuyPointView) {
        this.mView = view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Events are observed on the main thread because every handler calls the view; adding the
        // subscription to mDisposable lets onDestroy end it.
        MyApplication.get().eventObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = { handleEvent(it) }
            )
            .addTo(mDisposable)

        getUserInfo()
    }

    private fun handleEvent(event: Any) {
        when (event) {
            // This branch compares the event against the StartConfirmPurchaseEvent value with
            // equality, while the other two branches test the type.
            StartConfirmPurchaseEvent -> {
                mView?.showLoadingDialog()
            }
            is ConfirmPurchaseFailureEvent -> {
                mView?.hideLoadingDialog()

                mView?.showErrorDialog(event.code)
            }
            is ConfirmPurchaseSuccessEvent -> {
                // Only the first component, the server response, is used.
                val (response, _) = event

                mView?.hideLoadingDialog()
                if (response.isSuccess) {
                    // A success with null data hides the loading dialog and shows nothing else.
                    response.data?.let { data ->
                        mView?.showUserPoint(MessageFormat.format(mPointFormat, data.point))
                        // If the package list or an earlier confirmation already set mIsPurchased,
                        // the bonus dialog is skipped.
                        if (!mIsPurchased) {
                            mIsPurchased = true
                            mView?.showDialogFinishBonusPurchase()
                        }
                        mView?.showPurchaseSuccess()
                        mView?.actionPurchaseFinished()
                    }
                } else {
                    mView?.showErrorDialog(response.code)
                }
            }
            else -> { }
        }
    }

    override fun onDestroy() {
        mDisposable.clear()
    }

    /**
     * Shows the cached balance from UserPrefs right away, then asks the server whether to show the
     * buy-point popup for this type.
     */
    override fun onResume(typeOfViewPopup: Int,isFromPopupBuyPoint: Boolean) {
        this.isFromPopupBuyPoint = isFromPopupBuyPoint
        mView?.showUserPoint(MessageFormat.format(mPointFormat, UserPrefs.get().numberPoint))
        checkShowPopupBuyPoint(typeOfViewPopup)
    }

    override fun onSavedInstanceState(outState: Bundle?) {

    }

    override fun onPause() {

    }

    override fun onDestroyView() {
        // Callbacks still pending after this run against a null view and do nothing; subscriptions
        // live on until onDestroy.
        mView = null
    }

    /**
     * A transport error shows error 1. A successful response shows the dialog only when isShow is
     * true; a null isVerifySms counts as false and a null imgId is passed as "".
     */
    fun checkShowPopupBuyPoint(typeOfViewPopup: Int) {
        mView?.showLoadingApi()
        val request = CheckShowPopupBuyPointRequest(type = typeOfViewPopup)
        mApi?.checkShowPopupBuyPoint(CHECK_SHOW_POPUP_BUY_POINT, request, { _, _ ->
            mView?.showErrorDialog(1)
            mView?.hideLoadingApi()
        }) { _, response ->
            mView?.hideLoadingApi()
            if (response.isSuccess) {
                response.data?.let {
                    if (it.isShow == true) mView?.showDialogBuyPoint(it.isVerifySms == true, it.imgId ?: "")
                }
            } else {
                mView?.showErrorDialog(response.code)
            }
        }
    }

    override fun isPurchased(): Boolean {
        return mIsPurchased
    }

    /**
     * Example: with a recommendation set, a package priced 3000 opens the recommend dialog and
     * stops; one priced 5000 is not under 5000, so it goes on to selection. With no
     * recommendation, every package goes on to selection.
     */
    override fun handlePriceButtonClicked(activity: Activity, pointPackage: PointActionPacket) {
        // Cheap packages offer the recommended package first, when there is one
        mRecommendPointPackage?.let { recommended ->
            if (pointPackage.convertedServerPrice < 5000) {
                mView?.showRecommendDialog(recommended, pointPackage)
                return
            }
        }
        onPointPackageSelected(activity, pointPackage)
    }

    private fun loadPointPacketList() {
        // With no view attached, the request uses type 9.
        val typeOfViewPopup = mView?.getCurrentType() ?: 9
        mView?.showLoadingApi()

        val request = ListPointActionPacketVer2Request(actionType = typeOfViewPopup)
        // Bridges the callback-style Api into a Single. A success response with null data becomes
        // an ApiErrorException carrying the response code, just like a failed response.
        Single.create<ListPointActionPacketVer2Response> { emitter ->
            mApi?.getPointActionList(GET_POINT_ACTION_LIST, request, { _, error ->
                emitter.onError(error)
            }) { _, response ->
                if (response.isSuccess) {
                    response.data?.let(emitter::onSuccess) ?: emitter.onError(ApiErrorException(response.code))
                } else {
                    emitter.onError(ApiErrorException(response.code))
                }
            }
        }
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSuccess { response ->
            mIsPurchased = response.isPurchased
        }
        .observeOn(Schedulers.io())
        .flatMap { response ->
            val productIds = response.packages.map { it.productId }
            // rxSingle runs the suspending product query and pairs its result with the server
            // packages so that both reach the merge.
            rxSingle { response.packages to billingManager.queryProductDetails(productIds) }
        }
        .observeOn(Schedulers.computation())
        .map {  (pointPackages, productDetailsResult) ->
            if (productDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK
                && productDetailsResult.productDetailsList != null
            ) {
                // Merging happens only when billing answered OK with a non-null list.
                BuyPointUtils.mergePointPackageWithProductDetails(
                    pointPackages,
                    productDetailsResult.productDetailsList ?: emptyList()
                )
            } else {
                // Any billing failure yields an empty list rather than an error, so the view shows
                // no packages and no error dialog.
                emptyList()
            }
        }
        .map { packets ->
            // Users who have not purchased yet get a free-point entry at the top
            if (!mIsPurchased && ReviewPrefs.get().isEnableGetFreePoint == false) {
                // mIsPurchased was set on the main thread in doOnSuccess earlier in this chain, so
                // this check sees the current response. Example: not purchased and
                // isEnableGetFreePoint false gives [free, p1, p2]; a null flag is not equal to
                // false, so the list stays [p1, p2].
                val pointPackage = PointActionPacket().apply {
                    typePoint = 1
                }
                listOf(pointPackage) + packets
            } else {
                packets
            }
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
            onSuccess = { pointPackages ->
                mView?.hideLoadingApi()
                mView?.showPackageList(pointPackages)
            },
            onError = {
                mView?.hideLoadingApi()
                mView?.showErrorDialog(1)
            }
        )
        .addTo(mDisposable)
    }

    override fun onPointPackageSelected(activity: Activity, pointPackage: PointActionPacket) {
        // lastSelectedPointPackage is recorded even when productDetails is null; in that case no
        // billing flow launches.
        requestTransactionId(pointPackage) { payingPointPackage ->
            lastSelectedPointPackage = payingPointPackage
            payingPointPackage.productDetails?.let {
                billingManager.launchBillingFlow(activity, it)
            }
        }
    }

    override fun loadPointPackage() {
        loadPointPacketList()
    }

    /**
     * Example: a point value of 1 or 0 picks point_text_zero, and 2 picks point_text; the chosen
     * string is formatted with Locale.JAPAN. Only the transport-error path hides the loading
     * dialog.
     */
    override fun loadPointNum() {
        val request = UserInfoV2Request(UserPrefs.get().userId)
        mApi?.userInfoV2(LOADER_ID_USER_INFO, request, { _, _ ->
            mView?.hideLoadingDialog()
            mView?.showErrorDialog(100)
        }) { _, response ->
            if (response.isSuccess) {
                response.data?.let {
                    val point = it.point
                    val textId = if (point > 1) R.string.point_text else R.string.point_text_zero
                    val text = appContext.getString(textId)
                    mView?.showCurrentPoint(String.format(Locale.JAPAN, text, point))
                }
            } else {
                mView?.showErrorDialog(100)
            }
        }
    }

    private fun requestTransactionId(pointPackage: PointActionPacket, onSuccess: (PointActionPacket) -> Unit) {
        // A blank packageId returns silently, and onSuccess is never called.
        if (pointPackage.packageId.isBlank()) return
        val request = LogPurchaseRequest(pointPackage.packageId)
        mApi?.logPurchase(LOG_PURCHASE, request, { _, _ ->
            mView?.showErrorDialog(1)
        }) { _, response ->
            if (response.isSuccess) {
                // The record is inserted on the io thread, and onSuccess runs on the main thread
                // only after the insert completes. An insert failure is only printed, so billing
                // never starts. The callback receives the original pointPackage.
                response.data?.let { data ->
                    inMemoryPurchaseDatabase.purchaseInfoDao().makePurchase(
                        PurchaseInfo(
                            UserPrefs.get().userId ?: "",
                            pointPackage.productId,
                            data.transactionId,
                            pointPackage
                        )
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            onSuccess(pointPackage)
                        }, {
                            it.printStackTrace()
                        }).addTo(mDisposable)
                }
            } else {
                mView?.showErrorDialog(response.code)
            }
        }
    }

    /**
     * The request-id strings are passed as the first argument of each Api call made in this class.
     */
    companion object {
        const val ACTION_CLOSE_BUY_POINT =
            "action_close_buy_point"
        const val PARAMS_BUY_POINT_SUCCESS =
            "params_buy_point_success"
        const val TAG = "BuyPointPresenter"
        const val GET_POINT_ACTION_LIST = "get_point_action_list"
        const val LOG_PURCHASE = "log_purchase"
        const val LOADER_ID_USER_INFO = "loader_id_user_info"
        const val CHECK_SHOW_POPUP_BUY_POINT = "check_show_popup_buy_point"
    }
}
