/*
 * Extends IPresenter for an OnlineAlertListView with operations to load or refresh the list using
 * a token, to update the top line from a list, and to handle the view's destruction.
 */
package com.alvevel.ui.screens.onlinealertlist.presenter

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.onlinealertlist.model.OnlineAlertListItem
import com.alvevel.ui.screens.onlinealertlist.view.OnlineAlertListView
import java.util.ArrayList

interface IOnlineAlertListPresenter: IPresenter<OnlineAlertListView> {
    fun getData(token: String)
    fun updateTopLine(listData: ArrayList<OnlineAlertListItem>)
    fun refreshList(token: String)
    fun onDestroyView()
}
