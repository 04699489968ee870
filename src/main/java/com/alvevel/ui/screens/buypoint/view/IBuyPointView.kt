/*
 * Declares the callbacks a buy-point presenter uses to drive its screen: loading and progress
 * states, the package list, point text, and error, recommendation, verification and success
 * feedback.
 */
package com.alvevel.ui.screens.buypoint.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.buypoint.model.response.PointActionPacket
import com.alvevel.ui.screens.buypoint.presenter.IBuyPointPresenter

interface IBuyPointView : IView<IBuyPointPresenter> {
    /**
     * Implemented as the action type read from the fragment arguments.
     */
    fun getCurrentType(): Int
    fun showLoadingApi()
    fun hideLoadingApi()
    fun showErrorDialog(errorCode: Int)
    fun hideLoadingDialog()
    fun showPackageList(packages: List<PointActionPacket>)
    fun showLoadingDialog()
    fun showUserPoint(point: String)
    fun showCurrentPoint(point: String)
    fun showDialogBuyPoint(isSmsVerified: Boolean, imgId: String)
    fun actionPurchaseFinished()
    fun showPurchaseSuccess()
    fun showRecommendDialog(recommendPointPackage: PointActionPacket, selectedPointPackage: PointActionPacket)
    fun showDialogFinishBonusPurchase()
}
