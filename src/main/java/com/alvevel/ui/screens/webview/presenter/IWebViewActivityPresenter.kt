/*
 * Contract for the presenter that reads the web view activity's extras and installs its fragment.
 */
package com.alvevel.ui.screens.webview.presenter

import android.os.Bundle

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.webview.view.IWebViewActivityView

interface IWebViewActivityPresenter : IPresenter<IWebViewActivityView>{
    fun getData(bundle: Bundle)
    fun addWebView()
}
