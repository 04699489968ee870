/*
 * Declares the presenter contract for the buy-point view: price and free-button clicks, package
 * selection, list access by count and position, purchase state, and lifecycle hooks the view
 * forwards.
 */
package com.alvevel.ui.screens.fragmentbuypoint.presenter

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.buypoint.model.response.PointActionPacket
import com.alvevel.ui.screens.fragmentbuypoint.view.IBuyPointView

interface IBuyPointPresenter : IPresenter<IBuyPointView> {
  fun handlePriceButtonClicked(pointPackage: PointActionPacket)
  fun onPause()
  fun getPointPackageType(pointPackage: PointActionPacket): Int
  fun onPointPackageSelected(pointPackage: PointActionPacket)
  fun handleFreePriceButtonClicked()
  fun getPointPackageCount(): Int
  fun getPointPackage(position: Int): PointActionPacket
  fun isPurchased(): Boolean
  fun onDestroyView()
  fun onResume()
}
