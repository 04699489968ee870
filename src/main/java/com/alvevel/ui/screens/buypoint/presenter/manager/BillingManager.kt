package com.alvevel.ui.screens.buypoint.presenter.manager

import android.app.Activity
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.alvevel.MyApplication
import com.alvevel.database.PurchaseDatabase
import com.alvevel.database.entities.PurchaseInfo
import com.alvevel.events.ConfirmPurchaseFailureEvent
import com.alvevel.events.ConfirmPurchaseSuccessEvent
import com.alvevel.events.StartConfirmPurchaseEvent
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.buypoint.model.request.ConfirmPurchaseRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.resume

/**
 * The store side of buying points (Google Play Billing). It lists the store products of the point
 * packages and starts a purchase; when the store reports a purchase paid, the backend confirms it
 * (cnf_purchase_and) with the transaction that BuyPointPresenter logged and stored before the
 * purchase, and the purchase is then consumed so the product can be bought again. The screens learn
 * the outcome from MyApplication's events: StartConfirmPurchaseEvent, then
 * ConfirmPurchaseSuccessEvent (the backend's answer) or ConfirmPurchaseFailureEvent.
 *
 * One instance for the app (getInstance). Observing a lifecycle connects to the store when it is
 * created and disconnects when it is destroyed; the queries connect again when needed.
 */
class BillingManager private constructor(
    private val context: Context,
    private val scope: CoroutineScope
) : DefaultLifecycleObserver, PurchasesUpdatedListener {

    private var billingClient: BillingClient = newBillingClient()
    private val connectionLock = Mutex()

    private fun newBillingClient(): BillingClient =
        BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()

    override fun onCreate(owner: LifecycleOwner) {
        scope.launch { connect() }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // A client that has been ended is not used again.
        billingClient.endConnection()
        billingClient = newBillingClient()
    }

    /**
     * Connects to the store unless connected; the result is OK when connected.
     */
    private suspend fun connect(): BillingResult = connectionLock.withLock {
        if (billingClient.isReady) {
            return@withLock result(BillingClient.BillingResponseCode.OK)
        }
        val client = billingClient
        suspendCancellableCoroutine { continuation ->
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (continuation.isActive) continuation.resume(billingResult)
                }

                override fun onBillingServiceDisconnected() {
                    if (continuation.isActive) {
                        continuation.resume(result(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED))
                    }
                }
            })
        }
    }

    /**
     * The store's details of one-time products. An empty id list is answered OK with no products.
     */
    suspend fun queryProductDetails(productIds: List<String>): ProductDetailsResult {
        if (productIds.isEmpty()) {
            return ProductDetailsResult(result(BillingClient.BillingResponseCode.OK), emptyList())
        }
        val connection = connect()
        if (connection.responseCode != BillingClient.BillingResponseCode.OK) {
            return ProductDetailsResult(connection, null)
        }
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productIds.map {
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            })
            .build()
        return suspendCancellableCoroutine { continuation ->
            billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
                if (continuation.isActive) {
                    continuation.resume(ProductDetailsResult(billingResult, productDetailsList))
                }
            }
        }
    }

    /**
     * Opens the store's purchase screen for the product; its end comes to onPurchasesUpdated.
     */
    fun launchBillingFlow(activity: Activity, productDetails: ProductDetails): BillingResult {
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            ))
            .build()
        return billingClient.launchBillingFlow(activity, params)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> purchases?.forEach { confirmPurchase(it) }
            // Cancelled by the user: nothing was paid and the screen stays as it is.
            BillingClient.BillingResponseCode.USER_CANCELED -> {}
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ->
                MyApplication.get().postEvent(ConfirmPurchaseFailureEvent(ERROR_PURCHASE_ALREADY_PERFORMED))
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ->
                MyApplication.get().postEvent(ConfirmPurchaseFailureEvent(ERROR_BILLING_UNAVAILABLE))
            else -> MyApplication.get().postEvent(ConfirmPurchaseFailureEvent(ERROR_UNKNOWN))
        }
    }

    /**
     * Has the backend check a paid purchase against the transaction stored for its product, which
     * credits the points. A pending purchase waits until the store reports it paid.
     */
    private fun confirmPurchase(purchase: Purchase) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        val productId = purchase.products.firstOrNull() ?: return
        MyApplication.get().postEvent(StartConfirmPurchaseEvent)
        PurchaseDatabase.inMemoryInstance.purchaseInfoDao().queryPurchase(productId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ purchaseInfo ->
                requestConfirm(purchase, purchaseInfo)
            }, {
                // No transaction was logged for this product, so there is nothing to confirm it with.
                MyApplication.get().postEvent(ConfirmPurchaseFailureEvent(ERROR_UNKNOWN))
            })
    }

    private fun requestConfirm(purchase: Purchase, purchaseInfo: PurchaseInfo) {
        val request = ConfirmPurchaseRequest(
            packageId = purchaseInfo.pointPackage.packageId,
            signature = purchase.signature,
            purchaseData = purchase.originalJson,
            transactionId = purchaseInfo.transactionId
        )
        MyApplication.get().api.confirmPurchase(CONFIRM_PURCHASE, request, { _, _ ->
            MyApplication.get().postEvent(ConfirmPurchaseFailureEvent(ERROR_CANNOT_CONNECT))
        }) { _, response ->
            if (response.isSuccess) {
                response.data?.let { UserPrefs.get().numberPoint = it.point }
                consumePurchase(purchase, purchaseInfo.itemId)
            }
            MyApplication.get().postEvent(ConfirmPurchaseSuccessEvent(response, purchaseInfo.pointPackage))
        }
    }

    /**
     * Once the backend has credited the points, the purchase is consumed at the store and its stored
     * transaction removed.
     */
    private fun consumePurchase(purchase: Purchase, productId: String) {
        val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        billingClient.consumeAsync(params) { billingResult, _ ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                PurchaseDatabase.inMemoryInstance.purchaseInfoDao().consumePurchase(productId)
                    .subscribeOn(Schedulers.io())
                    .subscribe({}, { it.printStackTrace() })
            }
        }
    }

    private fun result(responseCode: Int): BillingResult =
        BillingResult.newBuilder().setResponseCode(responseCode).build()

    companion object {
        const val CONFIRM_PURCHASE = "confirm_purchase"

        // Codes of DialogUtil.getMesageFromCode
        private const val ERROR_UNKNOWN = 100
        private const val ERROR_CANNOT_CONNECT = 103
        private const val ERROR_PURCHASE_ALREADY_PERFORMED = 99
        private const val ERROR_BILLING_UNAVAILABLE = 300

        @Volatile
        private var instance: BillingManager? = null

        fun getInstance(context: Context, scope: CoroutineScope): BillingManager =
            instance ?: synchronized(this) {
                instance ?: BillingManager(context.applicationContext, scope).also { instance = it }
            }
    }
}
