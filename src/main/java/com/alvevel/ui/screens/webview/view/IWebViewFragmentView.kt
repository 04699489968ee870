/*
 * Lists what the web view fragment's presenter can ask of its view: showing the title, loading a
 * URL or raw content, toggling the loading indicator, moving through history, choosing files,
 * starting intents, and reporting errors or a failed login.
 */
package com.alvevel.ui.screens.webview.view

import android.content.Intent

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.webview.presenter.IWebViewFragmentPresenter

interface IWebViewFragmentView : IView<IWebViewFragmentPresenter> {

    fun showTitleWeb(title: String)
    fun loadStaticData(content: String, charset: String, endCode: String)
    fun loadData(data: String)
    fun showLoadingView()
    fun hiddenLoadingView()
    fun gotoMeetPeopleFragment()
    fun loadPage(url: String)
    fun openFileChooser()
    fun startActivityWithIntent(intent: Intent)
    fun changeStatusNavigationbar(canGoBack: Boolean, canGoForward: Boolean)
    fun goBack()
    fun goForward()
    fun showErrorDialog(code: Int)
    fun onLoginFail()
    fun setCurrentPage(url: String?)
}
