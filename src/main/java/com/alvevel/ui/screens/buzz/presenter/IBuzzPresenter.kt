/*
 * Declares the operations the buzz screen uses on its presenter: setting up and selecting the
 * year, clicking filter tabs, refreshing, creating a buzz, toggling the only-me mode and handling
 * view lifecycle.
 */
package com.alvevel.ui.screens.buzz.presenter

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.buzz.view.IBuzzView

interface IBuzzPresenter : IPresenter<IBuzzView> {
    fun initYears()
    fun onYearChanged(year: Int)
    fun onCreateBuzzClicked()
    fun onLikedBuzzTabClicked()
    fun onMyBuzzTabClicked()
    fun onRefresh()
    fun onCreateBuzzSuccess()
    fun onViewCreated()
    fun updateOnlyMeMode(isOnlyMeMode: Boolean)
    fun updateBuzzTabState()
    fun updateBuzzFilter(buzzFilterType: Int)
    fun onDestroyView()
}
