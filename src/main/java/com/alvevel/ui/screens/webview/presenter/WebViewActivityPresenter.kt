/*
 * Reads the web view activity's launch extras and installs a web view fragment built from them as
 * the root page. getData must run before addWebView, because addWebView reads the page type,
 * back-button flag and URL that getData stores. The lifecycle hooks do nothing.
 */
package com.alvevel.ui.screens.webview.presenter

import android.os.Bundle
import com.alvevel.ui.screens.webview.WebConst

import com.alvevel.ui.screens.webview.view.IWebViewActivityView
import com.alvevel.ui.screens.webview.view.WebViewAlvevelActivity
import com.alvevel.ui.screens.webview.view.WebViewAlvevelFragment

class WebViewActivityPresenter(private var webViewActivity: WebViewAlvevelActivity) : IWebViewActivityPresenter {
    private var iWebViewActivityView: IWebViewActivityView? = null
    private var mPageType: Int = 0
    private var isNeedCareBackButton = false
    private var mPageUrl: String? = null

    override fun getData(bundle: Bundle) {
        // Bundle.getInt gives 0 and getBoolean gives false when a key is absent.
        mPageType = bundle.getInt("page_type")
        isNeedCareBackButton = bundle.getBoolean("intent_need_change_back_button")
        mPageUrl = bundle.getString(WebConst.INTENT_PAGE_URL)
    }

    override fun addWebView() {
        // The URL is put into the fragment's arguments after newInstance; when arguments is null
        // the safe call adds nothing.
        webViewActivity.navigationManager.changeRootPage(WebViewAlvevelFragment.newInstance(mPageType, isNeedCareBackButton).apply { arguments?.putString(WebConst.INTENT_PAGE_URL, mPageUrl) }, false)
    }

    override fun initPassiveView(view: IWebViewActivityView) {
        iWebViewActivityView = view
    }

    override fun onCreate(bundle: Bundle?) {}
    override fun onSavedInstanceState(outState: Bundle?) {}
    override fun onDestroy() {}
}
