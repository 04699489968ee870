/*
 * Contract for the region picker: attach a view, then build the list with initAdapter. Apply taps
 * through chooseRegion, finish through saveRegion or handleBack, and detach with onDestroyView.
 */
package com.alvevel.ui.screens.region.presenter

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.region.model.Region
import com.alvevel.ui.screens.region.model.RegionGroup
import com.alvevel.ui.screens.region.view.IRegionView

interface IRegionPresenter : IPresenter<IRegionView> {

    fun initAdapter()

    fun chooseRegion(region: Region)

    fun chooseRegion(region: RegionGroup)

    fun saveRegion(isBack: Boolean): Unit

    fun handleBack(): Boolean

    fun onDestroyView() : Unit
}
