/*
 * Presenter contract for the buy-point view, covering lifecycle hooks, loading packages and point
 * balance, and purchase handling.
 */
package com.alvevel.ui.screens.buypoint.presenter

import android.app.Activity
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.buypoint.model.response.PointActionPacket
import com.alvevel.ui.screens.buypoint.view.IBuyPointView

interface IBuyPointPresenter : IPresenter<IBuyPointView> {
    /**
     * isFromPopupBuyPoint defaults to false, so callers may omit it.
     */
    fun onResume(typeOfViewPopup: Int, isFromPopupBuyPoint: Boolean = false)
    fun onDestroyView()
    fun onPause()
    fun loadPointPackage()
    fun loadPointNum()
    fun handlePriceButtonClicked(activity: Activity, pointPackage: PointActionPacket)
    fun onPointPackageSelected(activity: Activity, pointPackage: PointActionPacket)
    fun isPurchased(): Boolean
}
