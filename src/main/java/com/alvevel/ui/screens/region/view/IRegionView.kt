/*
 * Lists the callbacks the RegionPresenter uses to drive the region screen, from filling the list
 * to returning the chosen codes.
 */
package com.alvevel.ui.screens.region.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.region.model.Region
import com.alvevel.ui.screens.region.model.RegionGroup
import com.alvevel.ui.screens.region.presenter.RegionPresenter

interface IRegionView : IView<RegionPresenter> {
    fun passDataAdapter(objects: ArrayList<Any>, isMultiChoice: Boolean)
    fun showSave(screenName: ChooseRegionAlvevelFragment.SCREEN_NAME)
    fun updateRegionForSingleChoice(region: Region)
    fun updateRegionForMultiChoice(regions: ArrayList<Region>, groups: ArrayList<RegionGroup>)
    fun showEmptySelectedRegionDialog()
    /**
     * needToUpdate defaults to true, so a call with only codes makes the fragment report
     * RESULT_OK.
     */
    fun back(regionCodes: IntArray, needToUpdate: Boolean = true)
}
