/*
 * Holds the selected tab index for the notification page and pushes it to the attached view in
 * onViewCreated. The view reference is set by initPassiveView and cleared in onDestroyView, after
 * which calls through it do nothing.
 */
package com.alvevel.ui.screens.notification

import android.app.Activity
import android.os.Bundle
import com.base.api.Api

open class NotificationPagePresenter(val api: Api?, private val activity: Activity?): NotificationPageContract.Presenter {

    private var listBlockUserView: NotificationPageContract.View?= null

    override fun initPassiveView(view: NotificationPageContract.View) {
        listBlockUserView = view
    }

    companion object{
        const val NEWS_INDEX = 0
        const val NOTI_INDEX = 1
    }

    override fun onCreate(bundle: Bundle?) {

    }

    override fun onDestroy() {

    }

    override fun onSavedInstanceState(outState: Bundle?) {

    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        listBlockUserView?.selectTabAt(currentIndex)
        listBlockUserView?.selectedTab(currentIndex)
    }

    override fun onDestroyView() {
        listBlockUserView = null
    }

    /**
     * Starts at NOTI_INDEX; passData and setCurrentTab overwrite it.
     */
    var currentIndex: Int = NOTI_INDEX

    override fun setCurrentTab(currentIndex: Int) {
        this.currentIndex = currentIndex
    }

    override fun passData(index: Int?) {
        // A null index, as from a fragment created without arguments, falls back to 1, the same
        // value as NOTI_INDEX.
        this.currentIndex = index ?: 1
    }

}
