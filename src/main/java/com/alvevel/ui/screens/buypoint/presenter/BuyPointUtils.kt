/*
 * Shows the buy-point and SMS-verification dialogs under fixed tags, and joins point packages with
 * Play Billing product details. The fragment-based show methods first look up their tag in the
 * child fragment manager, so a dialog that is already attached is reused rather than stacked. The
 * not-enough-points alert leads into the buy-point dialog through its positive button. Merging
 * writes price data onto the given package objects themselves.
 */
package com.alvevel.ui.screens.buypoint.presenter

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.android.billingclient.api.ProductDetails
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.alvevel.extensions.appContext
import com.alvevel.ui.screens.buypoint.model.response.PointActionPacket
import com.alvevel.ui.screens.buypoint.view.BuyPointAlvevelDialog
import com.alvevel.ui.screens.buypointverifysms.BuyPointVerifySmsDialog

object BuyPointUtils {
    const val BUY_POINT_TAG = "buy_point_tag"
    const val BUY_POINT_VERIFY_SMS_TAG = "buy_point_verify_sms_tag"
    /**
     * A repeated call while the dialog is attached under BUY_POINT_TAG does nothing.
     */
    fun showDialog(fragment: Fragment, currentAction: Int) {
        if (fragment.childFragmentManager.findFragmentByTag(BUY_POINT_TAG) == null) {
            (BuyPointAlvevelDialog.newInstance(currentAction)).show(
                    fragment.childFragmentManager,
                    BUY_POINT_TAG
            )
        }
    }

    fun showNotEnoughPointAlert(fragment: BaseAppFragment, activity: Activity, currentAction: Int) {
        // The alert is hosted by activity, but its positive button calls the fragment overload of
        // showDialog, so the tag check applies.
        DialogUtil.showAlertDialog(
                activity,
                appContext.getString(DialogUtil.getMesageFromCode(70)),
                null,
                null,
                null,
                appContext.getString(com.alvevel.R.string.buy_points),
                { _, _ ->
                    showDialog(fragment, currentAction)
                },
                null,
                null, false
        )
    }

    /**
     * Shows on the activity's support fragment manager without first looking up BUY_POINT_TAG.
     */
    fun showDialog(activity: AppCompatActivity, currentAction: Int) {
        (BuyPointAlvevelDialog.newInstance(currentAction)).show(
                activity.supportFragmentManager,
                BUY_POINT_TAG
        )
    }

    fun showBuyPointVerifySmsDialog(
            fragment: Fragment,
            isVerifiedSms: Boolean?,
            imgId: String?,
            onPositiveButtonClickListener: (() -> Unit)
    ) {
        val shown = fragment.childFragmentManager.findFragmentByTag(BUY_POINT_VERIFY_SMS_TAG)
        // A fragment under this tag that is not a BuyPointVerifySmsDialog matches neither branch,
        // so nothing is shown.
        if (shown is BuyPointVerifySmsDialog) {
            // recreated with its host: it gets back the callback it lost
            shown.onPositiveButtonClickListener = onPositiveButtonClickListener
        } else if (shown == null) {
            (BuyPointVerifySmsDialog.newInstance(
                    isVerifiedSms,
                    imgId,
                    onPositiveButtonClickListener
            )).show(
                    fragment.childFragmentManager,
                    BUY_POINT_VERIFY_SMS_TAG
            )
        }
    }

    /**
     * Merge list [PointActionPacket] with list [ProductDetails] has from Google Play
     */
    fun mergePointPackageWithProductDetails(
            pointPackages: List<PointActionPacket>,
            productDetails: List<ProductDetails>
    ): List<PointActionPacket> {
        val result = mutableListOf<PointActionPacket>()
        // Output follows productDetails order; products with no matching productId and packages
        // with no product are both dropped, and matched packages are the same objects from
        // pointPackages, now changed.
        for (productDetail in productDetails) {
            pointPackages.firstOrNull { it.productId == productDetail.productId }
                    ?.also { pointPackage ->
                        pointPackage.productDetails = productDetail
                        // Micros are millionths of a unit: 1990000 becomes 1.99; without a
                        // one-time offer, amount is 0.0 and currency is empty.
                        pointPackage.amount = productDetail.oneTimePurchaseOfferDetails
                                ?.priceAmountMicros?.toDouble()?.div(1_000_000) ?: 0.0
                        pointPackage.currency = productDetail.oneTimePurchaseOfferDetails
                                ?.priceCurrencyCode ?: ""
                        pointPackage.description = productDetail.description
                        result.add(pointPackage)
                    }
        }
        return result
    }
}
