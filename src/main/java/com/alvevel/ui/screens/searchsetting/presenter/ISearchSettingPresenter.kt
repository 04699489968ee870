/*
 * Declares what a search-settings screen calls on its presenter: clicks with optional extra data,
 * the region picker's activity result, the age range and sort choices from its dialogs, and
 * lifecycle events.
 */
package com.alvevel.ui.screens.searchsetting.presenter

import android.content.Intent

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.searchsetting.view.ISearchSettingView
import com.alvevel.ui.screens.searchsetting.view.SearchSettingAlvevelFragment

interface ISearchSettingPresenter : IPresenter<ISearchSettingView> {
    fun handleViewClicked(viewName: SearchSettingAlvevelFragment.VIEW_NAME, vararg data: Any)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun onAgeRangeChanged(minAge: Int, maxAge: Int)
    fun onSortTypeChanged(sortType: Int)
    fun onDestroyView()
    fun onResume()
    fun onPause()
}
