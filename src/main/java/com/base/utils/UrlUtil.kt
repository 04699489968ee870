/*
 * Turns URL parameters and action strings into in-app navigation. getParameterFromUrl splits a
 * URL's query into key/value Parameter pairs, and checkParameter picks out the "act" and "catId"
 * keys. handleFreePageWebView and handleFreePage act only inside a BaseAppActivity, read its
 * navigationManager's activePage to avoid reopening a page already on screen, and return true when
 * they recognised and handled the action. getUrl adds an extra query parameter to URLs on one web
 * host.
 */
package com.base.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.base.activities.BaseAppActivity
import com.alvevel.NavigationHelper
import com.alvevel.isBuzzDetailFragment
import com.alvevel.isBuzzFragment
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ActionParam
import com.alvevel.ui.models.Parameter
import com.alvevel.ui.screens.callsetting.view.CallSettingAlvevelFragment
import com.alvevel.ui.screens.connection.view.ConnectionAlvevelFragment
import com.alvevel.ui.screens.editprofile.view.EditProfileAlvevelActivity
import com.alvevel.ui.screens.editprofile.view.EditProfileAlvevelFragment
import com.alvevel.ui.screens.fragmentbuypoint.view.BuyPointAlvevelFragment
import com.alvevel.ui.screens.meetpeople.MeetPeopleAlvevelFragment
import com.alvevel.ui.screens.mypage.presenter.MyPageAlvevelFragment
import com.alvevel.ui.screens.notification.NotificationPageAlvevelFragment
import com.alvevel.ui.screens.template.TemplateAlvevelFragment
import com.alvevel.ui.screens.user.profile.view.UserProfileAlvevelFragment
import com.alvevel.ui.screens.webview.view.WebViewAlvevelFragment

object UrlUtil {
    fun getParameterFromUrl(pUrl: String): List<Parameter> {

        val list = arrayListOf<Parameter>()
        var url = pUrl
        // Start parsing the url: ?param=value&anotherParam=anotherValue
        var length = url.length

        // handle url has / on last index
        if (length > 0 && url.lastIndexOf("/") == length - 1) {
            url = url.substring(0, length - 1)
            length = url.length
        }

        // If there is a "?" in the url, clear everything from url which is useless
        var index = url.lastIndexOf("?")
        if (index < 0 || index + 1 > length) {
            index = url.lastIndexOf("/")
            if (index < 0 || index + 1 > length) {
                return list
            }
        }

        // else process the url as a parametric url.
        val params = url.substring(index + 1, length)
        if (TextUtils.isEmpty(params)) {
            return list
        }

        // dropLastWhile removes only trailing empty pieces, so "a=1&" still parses; an empty
        // middle piece from "&&" stays and is dropped by the size check below.
        val parameters = params.split("&").dropLastWhile { it.isEmpty() }.toTypedArray()
        for (parameter: String in parameters) {
            val KeyValues = parameter.split("=").dropLastWhile { it.isEmpty() }.toTypedArray()
            if (KeyValues.size != 2) {
                continue
            }
            val key = KeyValues[0]
            val value = KeyValues[1]
            list.add(Parameter(key, value))
        }
        return list
    }

    /**
     * True only when the parameter name is exactly "act" or "catId"; the match is case-sensitive.
     */
    fun checkParameter(parameter: Parameter): Boolean {
        val param = parameter.param
        return "act" == param || "catId" == param
    }

    private fun showPage(
        activity: Activity,
        url: String
    ) {
    }

    fun handleFreePageWebView(
        activity: Activity,
        valueAct: String,
        url: String
    ): Boolean {
        // Any other activity type returns false. Each branch compares valueAct exactly with one
        // ActionParam constant, and most return false when the target page is already active so it
        // is not pushed twice.
        if (activity is BaseAppActivity) {
            val navigationManager = activity.navigationManager
            val activePage = navigationManager.activePage
            val actionParam = ActionParam()
            if (actionParam.MY_PROFILE == valueAct) {
                // nếu chưa submit hoặc không submit được => Phải vào page edit profile
                val finishRegister = UserPrefs.get().finishRegister
                // This reads as (finishRegister ?: 0) != 1, so a missing value counts as not
                // registered and also opens the edit-profile activity.
                if (finishRegister ?: 0 != 1) {
                    activity.startActivity(
                        Intent(
                            activity,
                            EditProfileAlvevelActivity::class.java
                        )
                    )
                } else {
                    showPage(activity, url)
                }
                return true
            } else if (actionParam.MY_PAGE == valueAct) {
                return if (activePage !is MyPageAlvevelFragment) {
                    navigationManager.showPage(MyPageAlvevelFragment())
                    true
                } else {
                    false
                }
            } else if (actionParam.CALL_SETTING == valueAct) {
                return if (activePage !is CallSettingAlvevelFragment) {
                    navigationManager.showPage(CallSettingAlvevelFragment())
                    true
                } else {
                    false
                }
            } else if (actionParam.TIMELINE == valueAct) {
                // When activePage is null, isBuzzFragment is null and "!= true" treats it as not
                // being on the buzz page, so the root is replaced.
                return if (activePage?.isBuzzFragment != true) {
                    navigationManager.changeRootPage(NavigationHelper.getBuzzFragment(1), false)
                    true
                } else {
                    false
                }
            } else if (actionParam.GOOGLE_PLAY_PAGE == valueAct) {
                return if (activePage !is BuyPointAlvevelFragment) {
                    navigationManager.showPage(BuyPointAlvevelFragment())
                    true
                } else {
                    false
                }
            } else if (actionParam.TOP_PAGE == valueAct) {
                // Unlike the other branches, there is no active-page check, so the top page always
                // replaces the root and the result is always true.
                navigationManager.changeRootPage(NavigationHelper.getTopFragment(), true)
                return true
            }
        }

        return false
    }

    /**
     * Each branch tests whether action contains an ActionParam token, so branches are tried in
     * order and the first token found wins; an action holding several tokens goes to the earliest
     * branch. A recognised action returns true even when its page is already showing and nothing
     * new opens; false comes for a null or non-BaseAppActivity, a null navigationManager, an
     * active WebViewAlvevelFragment, or no known token.
     */
    fun handleFreePage(activity: Activity?, action: String): Boolean {
        if (activity == null) return false

        if (activity is BaseAppActivity) {
            val navigationManager = activity.navigationManager ?: return false
            val actionParam = ActionParam()
            val activePage = navigationManager.activePage
            val isWebviewFragment = activePage is WebViewAlvevelFragment // load web view page

            if (isWebviewFragment) {
                // Always return false in webview fragment
                return false
            } else {
                // The profile id is everything after the last USER_PROFILE_ID in the action; an
                // empty id opens nothing but the action still counts as handled.
                if (action.contains(actionParam.USER_PROFILE)) {
                    val valueAct =
                        action.substring(
                            action.lastIndexOf(actionParam.USER_PROFILE_ID) + actionParam.USER_PROFILE_ID.length
                        )

                    if (!TextUtils.isEmpty(valueAct)) {
                        navigationManager.showPage(UserProfileAlvevelFragment.newInstance(valueAct))
                    }
                    return true
                } else if (action.contains(actionParam.MY_PROFILE)) {
                    navigationManager.showPage(EditProfileAlvevelFragment.newInstance())
                    return true
                } else if (action.contains(actionParam.TOP)) {
                    // 0: all, 1: new, otherwise 2
                    val tabType = if (action.contains(actionParam.TOP_ALL)) {
                        0
                    } else if (action.contains(actionParam.TOP_NEW)) {
                        1
                    } else {
                        2
                    }
                    // If MeetPeopleAlvevelFragment is already the active page it is left as is, so
                    // the chosen tabType is not applied to it.
                    if (activePage !is MeetPeopleAlvevelFragment) {
                        navigationManager.changeRootPage(MeetPeopleAlvevelFragment.newInstance(tabType = tabType), false)
                    }
                    return true
                } else if (action.contains(actionParam.MY_PAGE)) {
                    if (activePage !is MyPageAlvevelFragment) {
                        navigationManager.showPage(MyPageAlvevelFragment())
                    }
                    return true
                } else if (action.contains(actionParam.TERMS)) {
                    if ((isWebviewFragment && (activePage as WebViewAlvevelFragment).presenter.currentPageType != 3)
                        || !isWebviewFragment
                    ) {
                        navigationManager.showPage(WebViewAlvevelFragment.newInstance(3))
                    }
                    return true
                } else if (action.contains(actionParam.PRIVACY)) {
                    if ((isWebviewFragment && (activePage as WebViewAlvevelFragment).presenter.currentPageType != 4)
                        || !isWebviewFragment
                    ) {
                        navigationManager.showPage(WebViewAlvevelFragment.newInstance(4))
                    }
                    return true
                } else if (action.contains(actionParam.CALL_SETTING)) {
                    if (activePage !is CallSettingAlvevelFragment) {
                        navigationManager.showPage(CallSettingAlvevelFragment())
                    }
                    return true
                } else if (action.contains(actionParam.TIMELINE)) {
                    if (activePage?.isBuzzFragment != true) {
                        navigationManager.changeRootPage(NavigationHelper.getBuzzFragment(1), false)
                    }
                    return true
                } else if (action.contains(actionParam.TEMPLATE)) {
                    if (activePage !is TemplateAlvevelFragment) {
                        navigationManager.showPage(TemplateAlvevelFragment.newInstance(TemplateAlvevelFragment.STYLE_MY_PAGE))
                    }
                    return true
                } else if (action.contains(actionParam.NEWS)) {
                    // On an open notification page only its tab is switched; any other page opens
                    // a new NotificationPageAlvevelFragment built with newInstance(0).
                    if (activePage is NotificationPageAlvevelFragment) {
                        // call function for notification
                        val fragment = activePage
                        // selectedTab and selectTabAt are both called with TAB_NEWS, and only when
                        // the presenter's currentIndex is on another tab.
                        if (fragment.mPagePresenter.currentIndex != NotificationPageAlvevelFragment.TAB_NEWS) {
                            fragment.selectedTab(NotificationPageAlvevelFragment.TAB_NEWS)
                            fragment.selectTabAt(NotificationPageAlvevelFragment.TAB_NEWS)
                        }
                    } else {
                        navigationManager.showPage(NotificationPageAlvevelFragment.newInstance(0))
                    }
                    return true
                } else if (action.contains(actionParam.FOLLOWER)) {
                    if (activePage is ConnectionAlvevelFragment) {
                        // call function for connection

                        val fragment = activePage
                        // On an open connection page the presenter moves to its left tab with
                        // changeTab(true) instead of a second connection page being opened.
                        if (!fragment.mConnectionPresenter.isLeftTab()) {
                            fragment.mConnectionPresenter.changeTab(true)
                        }
                    } else {
                        navigationManager.showPage(ConnectionAlvevelFragment.newInstance(1, true))
                    }
                    return true
                } else if (action.contains(actionParam.RANKING)) {
                    // isTurnOffShowRanking is compared with false, so a null value keeps the
                    // ranking closed; opening the ranking tab (2) also needs review mode turned
                    // off. The action returns true either way.
                    if (AppPrefs.get().isTurnOffShowRanking == false && ReviewPrefs.get().isTurnOffReviewMode) {
                        navigationManager.changeRootPage(
                            MeetPeopleAlvevelFragment.newInstance(2), false
                        )
                    }
                    return true
                } else if (action.contains(actionParam.BUZZ)) {
                    // The buzz id is everything after the last BUZZ_ID; nothing opens when it is
                    // empty or a buzz detail page is already active.
                    val valueAct =
                        action.substring(
                            action.lastIndexOf(actionParam.BUZZ_ID) + actionParam.BUZZ_ID.length
                        )
                    // Show the buzz detail screen
                    if (!TextUtils.isEmpty(valueAct) && !activePage.isBuzzDetailFragment) {
                        navigationManager.showPage(NavigationHelper.getBuzzDetailFragment(valueAct))
                    }
                    return true
                } else if (action.contains(actionParam.BROWSER)) {
                    // Every occurrence of the BROWSER token is removed and the rest is parsed as a
                    // URI for ACTION_VIEW; if no installed app can open it, startActivity throws
                    // ActivityNotFoundException to the caller.
                    val url = action.replace(actionParam.BROWSER, "")
                    val openBrowser = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    activity.startActivity(openBrowser)
                    return true
                }
            }
        }

        return false
    }

    /**
     * A null url returns null and URLs on other hosts come back unchanged; a URL on this host such
     * as ".../p?id=1" becomes ".../p?id=1&app_use=alvevel".
     */
    fun getUrl(url: String?): String? {
        // The host match ignores case, and "&app_use=alvevel" is appended as an extra query
        // parameter.
        if (url?.contains("http://webview.app-host.example", true) == true) {
            return url + "&app_use=alvevel"
        }
        return url
    }
}
