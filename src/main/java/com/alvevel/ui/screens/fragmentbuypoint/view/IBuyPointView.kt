/*
 * Declares the passive view the buy-point presenter drives: showing points and packages, loading
 * and process indicators, bonus, success and error dialogs, the recommend dialog, and navigation
 * to free points.
 */
package com.alvevel.ui.screens.fragmentbuypoint.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.buypoint.model.response.PointActionPacket
import com.alvevel.ui.screens.fragmentbuypoint.presenter.IBuyPointPresenter

interface IBuyPointView : IView<IBuyPointPresenter> {
  fun showUserPoint(point: String)
  fun showDialogBonusFirstPurchase()
  fun hideProcessLoading()
  fun showPurchaseSuccess()
  fun showLoadingDialog()
  fun hideLoadingDialog()
  fun showProcessLoading()
  fun showDialogFinishBonusPurchase()
  fun getCurrentType(): Int
  fun showErrorDialog(errorCode: Int)
  fun showPackageList()
  fun showRecommendDialog(recommendPointPackage: PointActionPacket, selectedPointPackage: PointActionPacket)
  fun transitionToGetFreePointFragment()
}
