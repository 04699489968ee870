/*
 * Loads the news list for a NewsContract.View. A full load clears the view, shows loading and
 * sends a ListNewsRequest with the saved gender under one loader key. On either outcome it stops
 * the spinner and the swipe refresh, then appends any returned items. The view must be set with
 * initPassiveView first, and onDestroyView cancels that key and drops the view.
 */
package com.alvevel.ui.screens.notification.newfrg

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.base.api.Api
import com.base.api.ApiResponse
import com.base.api.errors.BaseError
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.notification.NewsContract
import com.alvevel.ui.screens.notification.model.News
import com.alvevel.ui.screens.notification.model.request.ListNewsRequest

open class NewsPresenter(val api: Api?, private val activity: Activity?) : NewsContract.Presenter {
    private val LOADER_LIST_NEWS = "loader_list_new"
    private var listNewsView: NewsContract.View? = null
    private var isLoading = false

    override fun onCreate(bundle: Bundle?) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

    }

    override fun onSavedInstanceState(outState: Bundle?) {

    }

    override fun loadListNewFirst() {
        listNewsView?.clearAllDataAdapter()
        startRequestServer()
    }

    override fun initPassiveView(view: NewsContract.View) {
        listNewsView = view
    }

    override fun onDestroy() {

    }

    private fun startRequestServer() {
        if (!isLoading) {
            isLoading = true
        }
        listNewsView?.showLoadingDialog()
        // A null saved gender is sent as 0.
        val newsRequest = ListNewsRequest(UserPrefs.get().gender)
        api?.getListNews(LOADER_LIST_NEWS, newsRequest,
                { _: String, _: BaseError ->
                    isLoading = false
                    listNewsView?.setStateSwipeLayout(false)
                    listNewsView?.hideLoadingDialog()
                },
                { _: String, response: ApiResponse<ArrayList<News>> ->
                    isLoading = false
                    listNewsView?.setStateSwipeLayout(false)
                    listNewsView?.hideLoadingDialog()
                    handListUserLock(response)
                })
    }

    /**
     * Null data leaves the list as it was cleared, and an empty list appends nothing.
     */
    private fun handListUserLock(response: ApiResponse<ArrayList<News>>) {
        val listGold = response.data
        if (listGold != null) {
            listNewsView?.appendData(listGold)
        }
    }

    override fun onDestroyView() {
        api?.cancelRequest(LOADER_LIST_NEWS)
        // With the view set to null, any later call made through listNewsView does nothing.
        listNewsView = null
    }
}
