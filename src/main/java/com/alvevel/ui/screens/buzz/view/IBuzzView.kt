/*
 * Commands the buzz screen's presenter gives its view: selecting the my-buzz or liked tab, filling
 * the year and month selectors, reloading month pages for a year and filter, and controlling the
 * only-me mode panel and switch.
 */
package com.alvevel.ui.screens.buzz.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.buzz.presenter.IBuzzPresenter

interface IBuzzView: IView<IBuzzPresenter>  {

    fun navigateToCreateBuzzScreen()

    fun updateMyBuzzTabStateSelected(isSelected: Boolean)

    fun updateLikedBuzzTabStateSelected(isSelected: Boolean)

    fun showTabMonth()

    fun updateYears(years: List<Int>)

    fun selectCurrentYear()

    fun updateBuzzListContent(year: Int, months: List<Int>, buzzFilterType: Int)

    fun updateOnlyMeMode(isOnlyMeMode: Boolean)

    fun enableSwitchOnlyMeMode(isEnable: Boolean)

    fun showOnlyMeModePanel(isShown: Boolean)
}
