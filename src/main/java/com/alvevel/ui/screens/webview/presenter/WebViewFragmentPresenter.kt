/*
 * Presenter for a WebView screen that picks what to load from a page type or a link and hands the
 * result to the view interface. It can fetch static HTML first, or fetch a session token from the
 * API and put it into the link. It also supplies the WebViewClient and WebChromeClient that route
 * link clicks, loading state, titles and file uploads back to the view. getActivity must run
 * before any request or title lookup, because it fills the lateinit activity and api.
 * initPassiveView sets the view, and onDestroyView clears it so late API or WebView callbacks fall
 * through the null-safe calls. The upload callback is held from onShowFileChooser until
 * onActivityResult or onGrantStorage answers it.
 */
package com.alvevel.ui.screens.webview.presenter

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.base.activities.BaseAppActivity
import com.base.api.Api
import com.base.api.ApiResponse
import com.base.utils.UrlUtil
import com.gui.mediapicker.activities.MediaPickerActivity
import com.alvevel.R
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.Parameter
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.webview.WebConst
import com.alvevel.ui.screens.webview.model.CheckTokenRequest
import com.alvevel.ui.screens.webview.model.CheckTokenResponse
import com.alvevel.ui.screens.webview.model.GetStaticPageRequest
import com.alvevel.ui.screens.webview.view.IWebViewFragmentView
import com.alvevel.ui.screens.webview.view.WebViewAlvevelActivity

class WebViewFragmentPresenter : IWebViewFragmentPresenter {

    /**
     * Placeholder that checkTokenWeb looks for in a link and loadURLwithToken replaces with the
     * token returned by the API.
     */
    val TOKEN_INTENT = "%%token%%"
    /**
     * The same placeholder in percent-encoded form, since %25 is the URL encoding of %, so links
     * that arrive already encoded are also matched.
     */
    val TOKEN_INTENT_25 = "%25%25token%25%25"
    /**
     * Request ids passed to the api calls so the two kinds of request can be told apart.
     */
    val REQUEST_ID_LOAD_STATIC_PAGE = "load.static.page"
    val REQUEST_ID_CHECK_TOKEN = "check.token"
    /**
     * Starts at -1 and is changed only by loadPage when no link is given, so pages opened by link
     * keep the earlier value; getTitle, onLeftHandle, isMaintain and onPageFinished all branch on
     * it.
     */
    var pageType = -1
    /** The maintenance page's link that the maintenance broadcast hands on (page_url). */
    var maintainUrl: String? = null
    /**
     * Title set by setTitle; when not empty it takes precedence over the page-type title in
     * getTitle.
     */
    private var mTitle = ""
    /**
     * Taken from the activity in getActivity; using it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var api: Api

    /**
     * Pending file-chooser callback from onShowFileChooser, answered and cleared by
     * onActivityResult or by a denied entry in onGrantStorage.
     */
    private var mUploadMessageList: ValueCallback<Array<Uri>>? = null

    /**
     * Returns true when back was consumed by jumping to the first screen, false to let the caller
     * navigate normally.
     */
    override fun onLeftHandle(activity: Activity): Boolean {
        if (activity is WebViewAlvevelActivity) {
            // For these types, back returns to the first screen instead of normal navigation, and
            // only inside WebViewAlvevelActivity.
            if (pageType == 7 ||
                pageType == 6 ||
                pageType == 16
            ) {
                activity.backToFirstScreen()
                return true
            }
        }
        return false
    }

    override fun setTitle(title: String) {
        mTitle = title
    }

    /**
     * An explicit title wins; otherwise the page type picks a string resource, with type 13 also
     * depending on the user's gender flag and every unlisted type falling back to common_app_name.
     */
    override fun getTitle(): String {
        if (mTitle.isNotEmpty()) {
            return mTitle
        }
        val title = when (pageType) {
            4 -> R.string.settings_terms_of_service_privacy_policy
            3 -> R.string.settings_terms_of_service_terms_of_service
            9 -> R.string.settings_payment_about_payment
            5 -> R.string.settings_terms_of_service_terms_of_use
            6-> R.string.title_age_verification
            10-> R.string.how_to_use
            11-> R.string.support
             12 -> R.string.free_point_title
            17 -> R.string.warning
            13 ->
                if (UserPrefs.get().isFemale) {
                    R.string.title_buy_points_female
                } else {
                    R.string.title_buy_points_male
                }
            14 -> R.string.app_name
            else -> R.string.common_app_name
        }
        // Needs activity, so getActivity must have been called first.
        return activity.getString(title)
    }

    private var iWebViewFragmentView: IWebViewFragmentView? = null
    private lateinit var activity: BaseAppActivity
    override fun onCreate(bundle: Bundle?) {

    }

    override fun onSavedInstanceState(bundle: Bundle?) {

    }

    /**
     * The view is held as nullable, so every call on it is skipped once onDestroyView has cleared
     * it.
     */
    override fun initPassiveView(iView: IWebViewFragmentView) {
        iWebViewFragmentView = iView
    }

    override fun getWebViewClient(): WebViewClient {
        return AppWebClient()
    }

    override fun getWebChromeClient(): WebChromeClient {
        return AppWebChromeClient()
    }

    /**
     * Answers the pending upload: the picked items' uriOrigin values are passed on as an array,
     * and a null selection passes null, which cancels the request. Either way the callback is
     * cleared so it is used only once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_FILECHOOSER) {
            val listMedia = MediaPickerActivity.getMediaItemSelected(data)
            if (listMedia != null) {

                val arrUri = listMedia.map { it.uriOrigin }.toTypedArray()
                // If no callback is pending, the method returns early here.
                mUploadMessageList?.onReceiveValue(arrUri) ?: return
                mUploadMessageList = null
            } else {
                mUploadMessageList?.onReceiveValue(null)

                mUploadMessageList = null
            }
        }
    }

    /**
     * Without a link, the page type is recorded and mapped to a static page request, a fixed link
     * or the maintenance page, and types not listed load nothing. With a link, the token step runs
     * only when a placeholder is present; otherwise the link loads as it is.
     */
    override fun loadPage(pageType: Int?, mLink: String?) {
        if (mLink.isNullOrEmpty()) {
            // A null type is stored as -1.
            this.pageType = pageType?:-1
            when (pageType) {
                4 -> {
                    requestStaticPage(4)
                }

                3 -> {
                    requestStaticPage(3)
                }

                7 -> {
                    checkTokenWithAutoload(WebConst.LINK_AUTO_VERIFY_AGE)
                }

                16 -> {
                    checkTokenWithAutoload(WebConst.LINK_FIRST_REGISTER_MALE)
                }

                10 -> {
                    checkTokenWithAutoload(WebConst.LINK_HOW_TO_USE_MALE)
                }

                11 -> {
                    checkTokenWithAutoload(WebConst.LINK_SUPPORT)
                }

                13 -> {
                    checkTokenWithAutoload(WebConst.LINK_BUY_POINT)
                }
                12 -> {
                    checkTokenWithAutoload(WebConst.LINK_FREE_POINT)
                }

                15 -> loadPageMaintain()

                17 -> {
                    checkTokenWithAutoload(WebConst.LINK_WARNING)
                }
                5 -> {
                    checkTokenWithAutoload(WebConst.LINK_TERM_OF_USE)
                }

                8 -> {
                    checkTokenWithAutoload("http://adinfo.example")
                }

                9 -> {
                    checkTokenWithAutoload(WebConst.LINK_ABOUT_PAYMENT)
                }

                6 ->{
                    checkTokenWithAutoload(WebConst.LINK_VERIFY_AGE)
                }
            }
        } else if (mLink.contains(TOKEN_INTENT) ||
            mLink.contains(TOKEN_INTENT_25)
        ) {
            checkTokenWithAutoload(mLink)

        } else {
            iWebViewFragmentView?.loadPage(mLink)
        }
    }

    /**
     * Unlike loadPage, this leaves pageType as it is and uses the link for every type except 3, 4
     * and 15.
     */
    override fun reloadPage(pageType: Int?, mLink: String?) {
        when (pageType) {
            4 -> requestStaticPage(4)

            3 -> requestStaticPage(3)

            // the maintenance page is not reloaded
            15 -> {
            }

            else -> if (!mLink.isNullOrEmpty()) {
                if (mLink.contains(TOKEN_INTENT) ||
                    mLink.contains(TOKEN_INTENT_25)
                ) {
                    checkTokenWithAutoload(mLink)
                } else {
                    iWebViewFragmentView?.loadPage(mLink)
                }
            }
        }
    }

    /**
     * checkTokenWeb returns true only when it has started a token request that will load the page
     * itself; otherwise the URL is loaded here unchanged.
     */
    private fun checkTokenWithAutoload(url: String) {
        val fl = checkTokenWeb(url)
        if (!fl) {
            iWebViewFragmentView?.loadPage(url)
        }
    }


    /**
     * Stored HTML content is preferred; when it is null or empty, the link is taken from
     * maintainUrl, then from the stored maintainLink.
     */
    private fun loadPageMaintain() {
        if (!AppPrefs.get().contentPageMaintain.isNullOrEmpty()) {

            iWebViewFragmentView?.loadData(AppPrefs.get().contentPageMaintain ?: "")
        } else {
            iWebViewFragmentView?.loadPage(maintainUrl ?: AppPrefs.get().maintainLink ?: "")
        }
    }

    /**
     * Shows the loader and asks the API for the page's HTML. Response code 0 loads the returned
     * HTML inline as UTF-8 text/html, any other code shows an error dialog, and the first callback
     * only hides the loader.
     */
    private fun requestStaticPage(type: Int) {
        iWebViewFragmentView?.showLoadingView()
        val request = GetStaticPageRequest(type)

        api.getStaticPage(REQUEST_ID_LOAD_STATIC_PAGE, request, { _, _ ->
            iWebViewFragmentView?.hiddenLoadingView()
        }, { _, resp: ApiResponse<String> ->
            iWebViewFragmentView?.hiddenLoadingView()
            if (resp.code == 0) {
                iWebViewFragmentView?.loadStaticData(
                    resp.data ?: "",
                    "text/html; charset=utf-8",
                    ""
                )
            } else {
                iWebViewFragmentView?.showErrorDialog(resp.code)
            }

        })
    }

    /**
     * Must run before requests or title lookups, since it fills both lateinit fields; the cast
     * throws if the activity is not a BaseAppActivity.
     */
    override fun getActivity(activity: Activity) {
        this.activity = activity as BaseAppActivity
        api = this.activity.api
    }

    override fun onDestroy() {
    }

    override fun onDestroyView() {
        iWebViewFragmentView = null
    }

    override fun goBack(canGoback: Boolean) {
        if (canGoback) {
            iWebViewFragmentView?.goBack()
        }
    }

    override fun goForward(canGoForward: Boolean) {
        if (canGoForward) {
            iWebViewFragmentView?.goForward()
        }
    }

    /**
     * Acts only when a user id is stored, registration is finished and the activity is
     * MainAlvevelActivity; otherwise the click does nothing.
     */
    override fun onHomeClick(activity: Activity) {
        val userPrefs = UserPrefs.get()

        val userId = userPrefs.userId

        if (!userId.isNullOrEmpty()) {
            // Only a logged-in user whose registration is finished (value 1), inside
            // MainAlvevelActivity.
            if ((userPrefs.getFinishRegister() != null) && (userPrefs.getFinishRegister() == 1)) {
                if (activity is MainAlvevelActivity) {
                    iWebViewFragmentView?.gotoMeetPeopleFragment()
                }
            }
        }
    }

    override val isMaintain: Boolean
        get() = pageType == 15

    /**
     * Back arrow inside WebViewAlvevelActivity, menu icon in any other activity.
     */
    override fun getEmptyResource(activity: Activity): Int {
        return if (activity is WebViewAlvevelActivity) {
            R.drawable.ic_back_arrow
        } else {
            R.drawable.ic_menu_left
        }
    }

    override val currentPageType: Int
        get() = pageType

    /**
     * Splits the URL into parameters with UrlUtil; a URL with no parameters returns false straight
     * away.
     */
    fun checkAction(url: String): Boolean {

        val list = UrlUtil.getParameterFromUrl(url)
        return if (list.isEmpty()) {
            false
        } else {

            checkAct(list as MutableList<Parameter>, url)
        }
    }

    /**
     * Removes the first parameter that UrlUtil.checkParameter accepts and hands its value, the
     * activity and the URL to handleFreePageWebView. Both paths end with false.
     */
    private fun checkAct(list: MutableList<Parameter>, url: String): Boolean {
        val parameter = list.firstOrNull { p -> UrlUtil.checkParameter(p) }
        parameter?.let {
            list.remove(parameter)
            val value = parameter.value
            UrlUtil.handleFreePageWebView(activity, value, url)

            return false
        } ?: return false
    }

    /**
     * The token request is asynchronous, so the returned true only means the page will load later
     * from the callback. Response codes 0 and 9 both count as success and load the URL with the
     * returned token. Any other code shows an error dialog, and the first callback only hides the
     * loader.
     */
    private fun checkTokenWeb(url: String): Boolean {
        return if (url.contains(TOKEN_INTENT) ||
            url.contains(TOKEN_INTENT_25)
        ) {
            val token = UserPrefs.get().token
            val request = CheckTokenRequest(token)

            iWebViewFragmentView?.showLoadingView()

            api.checkToken(
                REQUEST_ID_CHECK_TOKEN,
                request,
                { _, _ ->
                    iWebViewFragmentView?.hiddenLoadingView()
                }, { _, resp: ApiResponse<CheckTokenResponse> ->
                    iWebViewFragmentView?.hiddenLoadingView()

                    if (resp.code == 0 || resp.code == 9) {
                        loadURLwithToken(url, resp.data!!.token!!)
                    } else {

                        iWebViewFragmentView?.showErrorDialog(resp.code)
                    }


                })

            true
        } else {

            false
        }


    }

    /**
     * Only the first matching form of the placeholder is replaced, so a link holding both forms
     * keeps the encoded one. If the token is empty, the URL loads with the placeholder still in
     * it.
     */
    private fun loadURLwithToken(url: String, token: String) {
        var mURL = url
        if (!TextUtils.isEmpty(token)) {
            if (mURL.contains(TOKEN_INTENT)) {
                mURL = mURL.replace(TOKEN_INTENT, token)
            } else if (mURL.contains(TOKEN_INTENT_25)) {
                mURL = mURL.replace(TOKEN_INTENT_25, token)
            }
        }

        iWebViewFragmentView?.loadPage(mURL)
    }

    /**
     * Each result is handled on its own: every granted entry opens the chooser, and the first
     * denied entry cancels the pending callback by passing null and then clears it.
     */
    override fun onGrantStorage(grantResults: IntArray) {
        for (it in grantResults) {
            if (it == PackageManager.PERMISSION_GRANTED) {

                iWebViewFragmentView?.openFileChooser()
            } else {
                if (mUploadMessageList != null) {
                    mUploadMessageList!!.onReceiveValue(null)
                    mUploadMessageList = null
                }
            }
        }
    }

    /**
     * Routes navigation by scheme and mirrors page loading state, URL, back/forward availability
     * and title to the view.
     */
    inner class AppWebClient : WebViewClient() {

        /**
         * mailto and tel links become intents and are always consumed, and any parse or launch
         * error is ignored. http and https links are loaded into this same view and the result of
         * checkAction is returned. Other schemes go to an external app through a browsable VIEW
         * intent, and a null URL is also consumed.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url != null) {
                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    try {
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        iWebViewFragmentView?.startActivityWithIntent(intent)
                    } catch (e: Exception) {

                    }

                    return true
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    view?.loadUrl(url)
                    return if (checkAction(url)) return true else false
                }

                //try to find browse activity to handle uri
                try {
                    val newIntent = Intent(Intent.ACTION_VIEW)
                    newIntent.data = Uri.parse(url)
                    newIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                    // Clearing the component and selector leaves only the URI and the browsable
                    // category to choose the target app.
                    newIntent.component = null
                    newIntent.selector = null
                    iWebViewFragmentView?.startActivityWithIntent(newIntent)
                } catch (e: ActivityNotFoundException) {
                    //no activity to handle the uri
                    e.printStackTrace()
                }

                return true
            }

            return true
        }

        /**
         * Always returns true and ignores the other overload's result, so http and https pages
         * load only through that overload's view.loadUrl call. A null request becomes the string
         * "null".
         */
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest?
        ): Boolean {
            shouldOverrideUrlLoading(view, request?.url.toString())
            return true
        }

        /**
         * Page types 4, 3 and 15 get fixed titles, and every other page uses the document title,
         * or an empty string when it has none.
         */
        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)

            iWebViewFragmentView?.hiddenLoadingView()
            iWebViewFragmentView?.setCurrentPage(url)
            iWebViewFragmentView?.changeStatusNavigationbar(view.canGoBack(), view.canGoForward())

            val title = when (pageType) {
                4 -> activity.getString(R.string.settings_terms_of_service_privacy_policy)
                3 -> activity.getString(R.string.settings_terms_of_service_terms_of_service)
                15 -> activity.getString(R.string.maintain_page)
                else -> view.title?:""
            }
            iWebViewFragmentView?.showTitleWeb(title)

        }

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            iWebViewFragmentView?.showLoadingView()
        }
    }


    inner class AppWebChromeClient : WebChromeClient() {

        /**
         * Keeps the callback for later delivery and returns true to take over the request. If
         * another callback is still pending, it is overwritten without being answered.
         */
        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            mUploadMessageList = filePathCallback
            iWebViewFragmentView?.openFileChooser()
            return true
        }
    }


    companion object {

        /**
         * Request code checked in onActivityResult to recognise the media picker's result.
         */
        const val REQUEST_FILECHOOSER = 2888

    }
}
