/*
 * Binds the web view activity, as a view, to WebViewActivityPresenter.
 */
package com.alvevel.ui.screens.webview.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.webview.presenter.WebViewActivityPresenter

interface IWebViewActivityView : IView<WebViewActivityPresenter>
