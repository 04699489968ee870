/*
 * Callbacks the online alert list presenter uses to drive its screen: top line visibility,
 * appending loaded items, the refresh spinner and clearing shown rows.
 */
package com.alvevel.ui.screens.onlinealertlist.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.onlinealertlist.model.OnlineAlertListItem
import com.alvevel.ui.screens.onlinealertlist.presenter.IOnlineAlertListPresenter

interface OnlineAlertListView : IView<IOnlineAlertListPresenter> {
    fun showTopLine()
    fun hideTopLine()
    fun appendData(listData: ArrayList<OnlineAlertListItem>)
    fun showRefreshing(isRefreshing: Boolean)
    fun clearAllDataAdapter()
}
