/*
 * Shows a web page in a WebView and lets a presenter drive it. onCreate builds the presenter, and
 * onViewCreated hands this fragment to it as its view. The presenter then calls back into methods
 * such as loadPage, loadData, showTitleWeb and changeStatusNavigationbar. The companion factories
 * store the page type or link, an optional title and the back-button mode in the arguments.
 * onViewCreated reads these to pick the action bar icon and the first page. File upload goes from
 * openFileChooser through a storage-permission check to a media picker, and permission and
 * activity results are passed on to the presenter.
 */
package com.alvevel.ui.screens.webview.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView

import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.utils.PermissionGrantUtils
import com.gui.mediapicker.MediaOptions
import com.alvevel.NavigationHelper
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.mediapicker.MediaPickerAppActivity
import com.alvevel.ui.actionbars.ActionBarWebViewController
import com.alvevel.ui.screens.webview.presenter.IWebViewFragmentPresenter
import com.alvevel.ui.screens.webview.presenter.WebViewFragmentPresenter
import com.alvevel.ui.screens.webview.WebConst

import java.nio.charset.Charset

class WebViewAlvevelFragment : BaseAppFragment(), IWebViewFragmentView,
    WebViewNavibar.IOnNaviButtonClicked, AppActionBarLayout, ActionBarActionHandle {
    /**
     * Assigned only in onCreate, so getPresenter or isMaintain called before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var webViewFragmentPresenter: WebViewFragmentPresenter
    /**
     * Built along with the fragment, but it gets its navigation manager only in onViewCreated.
     */
    private val controller: ActionBarWebViewController = ActionBarWebViewController(this)
    /**
     * Last URL reported through setCurrentPage; onRefreshClick reloads it, and it stays null until
     * the first report.
     */
    private var currentUrl: String? = null
    /**
     * True makes doBack finish the host activity and shows the back icon; false pops through the
     * navigation manager instead.
     */
    private var isMeedChangeBackButton: Boolean = false
    companion object {
        const val NEED_CARE_BACK_BUTTON = "need_care_back_button"
        const val PAGE_TYPE = "key.page.type"
        const val PAGE_LINK = "page_link"
        const val PAGE_TITLE = "page_title"

        /**
         * No PAGE_LINK is stored, so onViewCreated passes a null link to the presenter.
         */
        fun newInstance(mPageType: Int, needChangeBackButton: Boolean = false): WebViewAlvevelFragment {
            val bundle = Bundle()
            bundle.putInt(PAGE_TYPE, mPageType)
            bundle.putBoolean(NEED_CARE_BACK_BUTTON, needChangeBackButton)
            val fragment = WebViewAlvevelFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * No PAGE_TYPE is stored, so Bundle.getInt yields 0 for the page type when it is read.
         */
        fun newInstance(mlink: String, needChangeBackButton: Boolean = false): WebViewAlvevelFragment {
            val bundle = Bundle()
            bundle.putString(PAGE_LINK, mlink)
            bundle.putBoolean(NEED_CARE_BACK_BUTTON, needChangeBackButton)
            val fragment = WebViewAlvevelFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * A null title is stored as null, so onViewCreated skips presenter.setTitle.
         */
        fun newInstance(mlink: String, mTitle: String?, needChangeBackButton: Boolean = false): WebViewAlvevelFragment {
            val bundle = Bundle()
            bundle.putString(PAGE_LINK, mlink)
            bundle.putBoolean(NEED_CARE_BACK_BUTTON, needChangeBackButton)
            bundle.putString(PAGE_TITLE, mTitle)
            val fragment = WebViewAlvevelFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getActionBarController(): AppActionBarController {
        return controller
    }

    override fun setTitle(): String {
        return ""
    }

    override fun doAction(actionCode: Int) {
    }

    /**
     * Returns false in both branches.
     */
    override fun doBack(): Boolean {
        if (isMeedChangeBackButton) {
            lifecycleActivity?.finish()
        } else {
            navigationManager?.goBack()
        }
        return false
    }

    override fun startActivityWithIntent(intent: Intent) {
        startActivity(intent)
    }

    override fun loadData(data: String) {
        // The HTML is base64-encoded and loaded with the "base64" encoding, so characters like '#'
        // or '%' are not read as URL syntax.
        val buf = Base64.encodeToString(data.toByteArray(Charset.defaultCharset()), Base64.DEFAULT)
        requireView().findViewById<WebView>(R.id.appWebView).loadData(buf, "text/html; charset=utf-8", "base64")
    }

    override fun getPresenter(): IWebViewFragmentPresenter {
        return webViewFragmentPresenter
    }

    private fun isMaintain(): Boolean {
        return webViewFragmentPresenter.isMaintain
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here, before onViewCreated, so the view wiring below always finds a presenter.
        webViewFragmentPresenter = WebViewFragmentPresenter()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_webview
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            // A missing key reads as false.
            isMeedChangeBackButton = arguments!!.getBoolean(NEED_CARE_BACK_BUTTON)
        }
        // The !! throws if the base fragment has no navigation manager at this point.
        controller.setNavigationManager(navigationManager!!)
        if (isMeedChangeBackButton) {
            controller.setUpBackIconLeft()
        } else {
            controller.setUpIconLeft()
        }


        // The presenter gets its view before loadPage, so its callbacks to this fragment have a
        // target.
        presenter.initPassiveView(this)
        presenter.getActivity(activity)
        arguments?.let {
            val title = it.getString(PAGE_TITLE)
            if (title != null) {
                presenter.setTitle(title)
            }
        }
        // Set before loadPage so the presenter can see the maintenance URL when it picks the first
        // page.
        webViewFragmentPresenter.maintainUrl = arguments?.getString(WebConst.INTENT_PAGE_URL)
        // With no arguments both values are null; with arguments but no PAGE_TYPE the type is 0.
        presenter.loadPage(arguments?.getInt(PAGE_TYPE), arguments?.getString(PAGE_LINK))
        requireView().findViewById<WebViewNavibar>(R.id.wvNavigation).setOnNaviButtonClicked(this)
        // The clients come from the presenter, so page events go back to it rather than being
        // handled here.
        val webViewClient = presenter.getWebViewClient()
        val webViewChromeClient= presenter.getWebChromeClient()

        requireView().findViewById<WebView>(R.id.appWebView).webViewClient = webViewClient
        requireView().findViewById<WebView>(R.id.appWebView).webChromeClient = webViewChromeClient
        // Lets pages load images, run scripts, use DOM storage and databases, read file and
        // content URIs, and mix in insecure content in compatibility mode.
        requireView().findViewById<WebView>(R.id.appWebView).settings.loadsImagesAutomatically = true
        requireView().findViewById<WebView>(R.id.appWebView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.appWebView).settings.allowFileAccess = true
        requireView().findViewById<WebView>(R.id.appWebView).settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        requireView().findViewById<WebView>(R.id.appWebView).scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        requireView().findViewById<WebView>(R.id.appWebView).settings.databaseEnabled = true
        requireView().findViewById<WebView>(R.id.appWebView).settings.domStorageEnabled = true
        requireView().findViewById<WebView>(R.id.appWebView).settings.allowContentAccess = true

        // Uses the title from the arguments if one was given, otherwise whatever the presenter
        // holds.
        controller.setTitle(presenter.getTitle())
        // In maintenance mode the left menu is hidden and the title is centred.
        if (isMaintain()) {
            controller.hideMenuLeft()
            controller.centerTitle()
        }
    }

    override fun setCurrentPage(url: String?) {
        currentUrl = url
    }

    override fun loadPage(url: String) {
        requireView().findViewById<WebView>(R.id.appWebView).loadUrl(url)
    }

    override fun onLoginFail() {
        lifecycleActivity?.setResult(Activity.RESULT_CANCELED)
        lifecycleActivity?.finish()
    }

    override fun loadStaticData(content: String, charset: String, endCode: String) {
        // A null base URL means relative links in the content have no base to resolve against.
        requireView().findViewById<WebView>(R.id.appWebView).loadDataWithBaseURL(null, content, "text/html",
                "utf-8", null)
    }

    override fun showErrorDialog(code: Int) {
        // Runs only while the fragment is attached to an activity.
        lifecycleActivity?.run { DialogUtil.showApiErrorDialog(this, getString(R.string.common_error), code) }
    }

    override fun hiddenLoadingView() {
        hideLoading()
    }

    override fun showLoadingView() {
        showLoading()
    }

    override fun changeStatusNavigationbar(canGoBack: Boolean, canGoForward: Boolean) {
        val navibar = requireView().findViewById<WebViewNavibar>(R.id.wvNavigation)
        if (navibar != null) {
            navibar.notifyDataSetChanged(canGoBack, canGoForward)
        }
    }

    override fun showTitleWeb(title: String) {
        controller.setTitle(title)
    }

    override fun onGoBackClick() {
        // Passes the WebView's history state to the presenter, which may call goBack below.
        presenter.goBack(requireView().findViewById<WebView>(R.id.appWebView).canGoBack())
    }

    override fun onGoForwardClick() {
        presenter.goForward(requireView().findViewById<WebView>(R.id.appWebView).canGoForward())
    }

    override fun onRefreshClick() {
        // The spinner shows at once, and the presenter reloads using the page type and the last
        // reported URL.
        showLoading()
        presenter.reloadPage(arguments?.getInt(PAGE_TYPE), currentUrl)
    }

    override fun onHomeClick() {
        presenter.onHomeClick(activity)
    }

    override fun goBack() {
        requireView().findViewById<WebView>(R.id.appWebView).goBack()
    }

    override fun goForward() {
        requireView().findViewById<WebView>(R.id.appWebView).goForward()
    }

    override fun gotoMeetPeopleFragment() {
        // Replaces the navigation root with the top fragment.
        navigationManager?.run { changeRootPage(NavigationHelper.getTopFragment(), false) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is told after the base fragment tears down the view.
        getPresenter().onDestroyView()
    }

    override fun openFileChooser() {
        var permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // 4: storage permission request code, checked again in onRequestPermissionsResult
        if (PermissionGrantUtils.verify(lifecycleActivity, permissions, 4)) {
           openChooserMediaFile()
        }
    }

    private fun openChooserMediaFile() {
        val options = MediaOptions.Builder()
                .setIsCropped(false)
                .setFixAspectRatio(false)
                .selectPhoto()
                .build()

        lifecycleActivity?.let {
            // Request code 2888 tags the picker result, which onActivityResult passes to the
            // presenter.
            MediaPickerAppActivity.open(it, 2888, options)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the storage request is passed on, with the raw grant results.
        if (requestCode == 4) presenter.onGrantStorage(grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed on whatever its request code, so the presenter must filter the
        // codes.
        presenter.onActivityResult(requestCode, resultCode, data)
    }
}
