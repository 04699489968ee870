/*
 * Declares what the search-settings screen must show and do when its presenter asks: display age
 * range, region, new-login switch and sort type, open dialogs, and move between screens.
 */
package com.alvevel.ui.screens.searchsetting.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.searchsetting.presenter.ISearchSettingPresenter

interface ISearchSettingView : IView<ISearchSettingPresenter> {
    fun showAgeRange(minAge: Int, maxAge: Int)
    fun showRegion(regionName: String)
    fun changeNewLogin(isNewLogin: Boolean)
    fun showSortType(sortType: String)
    fun back()
    fun goToChooseRegionFragment(regionSelectedCode: IntArray?)
    fun showAgeRangeDialog(minAge: Int, maxAge: Int)
    fun showAgeInvalidDialog()
    fun showSortDialog(choices: Array<String>, selected: Int)
    fun goToSearchByNameFragment()
}
