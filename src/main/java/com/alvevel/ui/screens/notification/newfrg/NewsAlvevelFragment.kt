/*
 * News tab page that builds the list and its adapter and hands itself to NewsPresenter as the
 * view. The presenter pushes loading state, cleared lists and appended items back through the
 * contract methods. The first load runs once per view lifetime, only while the page is visible,
 * and is triggered from onViewCreated or setUserVisibleHint, whichever comes later; pull to
 * refresh reloads from scratch. Tapped links come back through callBackNews and open in the Play
 * Store, a free-page handler or a pushed web view.
 */
package com.alvevel.ui.screens.notification.newfrg

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.base.fragments.BaseAppFragment
import com.base.utils.UrlUtil
import com.base.utils.Utilities
import com.base.views.GridSpacingItemDecoration
import com.alvevel.R
import com.alvevel.toPx
import com.alvevel.ui.screens.notification.NewsContract
import com.alvevel.ui.screens.notification.adapter.NewsAdapter
import com.alvevel.ui.screens.notification.adapter.callBackNews
import com.alvevel.ui.screens.notification.model.News
import com.alvevel.ui.screens.webview.view.WebViewAlvevelFragment

class NewsAlvevelFragment : BaseAppFragment(), NewsContract.View {
    override fun isHasActionbar(): Boolean = false
    /**
     * Reports 0 until the adapter is created in onViewCreated.
     */
    override fun getCountFromAdapter(): Int
        {
            return newsAdapter?.getCountFromAdapter() ?: 0
        }
    override fun getPresenter(): NewsContract.Presenter
        = mPagePresenter
    private lateinit var mPagePresenter: NewsPresenter
    private var newsAdapter: NewsAdapter? = null
    /**
     * Guards the one-time first load, and onDestroyView sets it back so that a recreated view
     * loads again.
     */
    private var isLoadNewsFirst = true
    override fun appendData(listData: ArrayList<News>) {
        newsAdapter?.appendList(listData)
    }

    override fun clearAllDataAdapter() {
        newsAdapter?.removeAllConverstation()
    }

    override fun setStateSwipeLayout(isSwipe: Boolean) {
        val swipeLayout = requireView().findViewById<SwipeRefreshLayout?>(R.id.swipeListNews)
        swipeLayout?.isRefreshing =  isSwipe
    }

    override fun getLayoutRes(): Int = R.layout.fragment_news

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPagePresenter = NewsPresenter(api, lifecycleActivity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recycleViewListNews).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycleViewListNews).addItemDecoration(GridSpacingItemDecoration(1, 8.toPx(), false, context))
        newsAdapter = NewsAdapter(object : callBackNews{
            override fun addWebViewWithLlink(url: String) {
                // Play Store links open in the store; other links open in a web view unless handled as a free page
                if (url.contains("https://play.google.com/store/apps/details?id=") || url.contains("http://play.google.com/store/apps/details?id=")) {
                    lifecycleActivity?.let { Utilities.openGoogleplay(url ,it) }
                } else {
                    // A true result means handleFreePage dealt with the URL itself, so no web view
                    // is pushed.
                    if (UrlUtil.handleFreePage(activity, url)) {
                        return
                    }
                    val webviewFragment = WebViewAlvevelFragment.newInstance(url)
                    navigationManager?.showPage(webviewFragment)
                }
            }

        })
        requireView().findViewById<RecyclerView>(R.id.recycleViewListNews).adapter = newsAdapter
        // The presenter needs the view attached before loadListNews, or the results would have
        // nowhere to go.
        presenter.initPassiveView(this)
        loadListNews()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeListNews)?.setOnRefreshListener {
            // Refresh bypasses isLoadNewsFirst, so it reloads every time it is triggered.
            presenter.loadListNewFirst()
        }
    }

    /**
     * The pager may call this before onCreate, which is why loadListNews checks that the presenter
     * is initialized.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        loadListNews()
    }

    private fun loadListNews() {
        if (userVisibleHint) {
            // Both conditions matter: the presenter is lateinit and only created in onCreate, and
            // the flag stops a repeat load each time the page becomes visible again.
            if (isLoadNewsFirst && ::mPagePresenter.isInitialized) {
                mPagePresenter.loadListNewFirst()
                isLoadNewsFirst = false
            }
        }
    }



    override fun showDialogLoading(isShowProgress: Boolean) {
        if (isShowProgress) {
            showProgressDialog()
        } else {
            hideProgressDialog()
        }
    }

    override fun showLoadingDialog() {
        showLoading()
    }

    override fun hideLoadingDialog() {
        hideLoading()
    }

    override fun showDialogError() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        isLoadNewsFirst = true
        // Cancels the pending request and detaches this view from the presenter.
        presenter.onDestroyView()
    }

    companion object {
        fun newInstance(): NewsAlvevelFragment {
            val args = Bundle()
            val fragment = NewsAlvevelFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
