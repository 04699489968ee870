/*
 * Contract through which the name-search screen forwards text edits, keyboard search actions,
 * clear taps, scroll positions and lifecycle events to its presenter; search defaults
 * isFromPullToRefresh to false.
 */
package com.alvevel.ui.screens.searchbyname.presenter

import android.widget.TextView
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.searchbyname.view.ISearchByNameView

interface ISearchByNamePresenter : IPresenter<ISearchByNameView> {
    fun onPause()

    fun onTextChanged(count: Int)

    fun onEditAction(v: TextView?, actionId: Int): Boolean

    fun clearSearch()

    fun search(isRefresh: Boolean, isFromPullToRefresh: Boolean = false)

    fun onScroll(firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int)

    fun onDestroyView()
}
