/*
 * Contract for a call-log list presenter. It receives the Api instance with each load, refresh and
 * paging call, takes the list type from an arguments Bundle, and cancels its request when the view
 * is destroyed.
 */
package com.alvevel.ui.screens.calllog.presenter

import android.app.Activity
import android.os.Bundle

import com.base.api.Api
import com.base.navigation.NavigationManager
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.calllog.view.IBaseCallLogView

interface IBaseCallLogPresenter : IPresenter<IBaseCallLogView> {
    fun getArguments(arguments: Bundle?)
    fun loadData(api: Api?, take: Int)
    fun refreshList(api: Api?, take: Int)
    fun loadMore(api: Api?, lastVisibleItemPosition: Int, totalItemCount: Int, skip: Int, take: Int)
    fun excuteVoiceCall(userId: String, activity: Activity, navigationManager: NavigationManager?)
    fun excuteVideoCall(userId: String, activity: Activity, navigationManager: NavigationManager?)
    fun onDestroyView(api: Api?)
}
