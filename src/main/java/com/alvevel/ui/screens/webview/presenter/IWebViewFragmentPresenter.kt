/*
 * Declares what the web view fragment's presenter offers: loading or reloading a page by page type
 * or link, keeping the title and current page type, back and forward navigation, supplying the web
 * clients, and relaying view destruction, home clicks, activity results and storage permission
 * results.
 */
package com.alvevel.ui.screens.webview.presenter

import android.app.Activity
import android.content.Intent
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.webview.view.IWebViewFragmentView

interface IWebViewFragmentPresenter : IPresenter<IWebViewFragmentView> {
    val isMaintain: Boolean

    fun getActivity(activity: Activity)
    fun getEmptyResource(activity: Activity): Int

    /**
     * Both arguments are nullable, so an implementation has to cope with a missing page type or
     * link.
     */
    fun loadPage(pageType: Int?, mLink: String?)

    fun reloadPage(pageType: Int?, mLink: String?)

    val currentPageType: Int

    fun getTitle(): String
    fun setTitle(title: String)

    fun goBack(canGoBack: Boolean)

    fun goForward(canGoForward: Boolean)

    fun getWebChromeClient(): WebChromeClient
    fun getWebViewClient(): WebViewClient

    fun onLeftHandle(activity: Activity): Boolean

    fun onDestroyView()
    fun onHomeClick(activity: Activity)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun onGrantStorage(grantResults: IntArray)
}
