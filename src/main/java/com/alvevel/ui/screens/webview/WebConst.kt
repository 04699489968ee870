/*
 * Holds shared key names, page-type codes and URL templates for the web view screens. The INTENT_
 * strings name values for page type, title, URL and a back-button flag, and each PAGE_TYPE code
 * selects one page. Each session link carries the literal TOKEN_INTENT placeholder in its sid
 * parameter.
 */
package com.alvevel.ui.screens.webview

object WebConst {

    const val INTENT_PAGE_TYPE = "page_type"
    const val INTENT_PAGE_TITLE = "page_title"
    const val INTENT_PAGE_URL = "page_url"
    const val INTENT_NEED_CHANGE_BACK_BUTTON = "intent_need_change_back_button"

    /**
     * 0 marks no type set; page types run from 1 to 17 with each value used once, so a new type
     * needs the next free number.
     */
    const val PAGE_TYPE_NOT_SET = 0

    const val PAGE_TYPE_WEB_VIEW = 1
    const val PAGE_TYPE_LOGIN_OTHER_SYS = 2
    const val PAGE_TYPE_TERM_OF_SERVICE =3
    const val PAGE_TYPE_PRIVACY_POLICY = 4
    const val PAGE_TYPE_TERM_OF_USE = 5
    const val PAGE_TYPE_VERIFY_AGE = 6
    const val PAGE_TYPE_AUTO_VERIFY_AGE = 7

    const val PAGE_TYPE_ANDG_HOMEPAGE = 8

    //payment screen
    const val PAGE_TYPE_ABOUT_PAYMENT = 9

    //menu
    const val PAGE_TYPE_HOW_TO_USE = 10
    const val PAGE_TYPE_SUPPORT = 11
    const val PAGE_TYPE_FREE_POINT = 12
    const val PAGE_TYPE_BUY_POINT = 13
    const val PAGE_TYPE_NEWS = 14
    const val PAGE_TYPE_MAINTAIN = 15
    const val PAGE_TYPE_REGISTER_MALE = 16
    const val PAGE_TYPE_WARNING = 17

    // type for page term of service, page privacy policy and page term of use
    const val STATIC_TYPE_TERM_OF_SERVICE = 0
    /**
     * These reuse 0 to 2 and overlap the PAGE_TYPE values, e.g. STATIC_TYPE_TERM_OF_SERVICE 0
     * equals PAGE_TYPE_NOT_SET, so the two sets must not be compared with each other.
     */
    const val STATIC_TYPE_PRIVACY_POLICY = 1
    const val STATIC_TYPE_TERM_OF_USE = 2

    // link for homepage page
    const val LINK_ANDG_HOMEPAGE = "http://vendor-home.example"

    // link auto verify age page
    val LINK_AUTO_VERIFY_AGE = "http://webview.voice-app.example/auth/sample/?sid=%%token%%"

    //linkFirstRegisterMale
    val LINK_FIRST_REGISTER_MALE= "http://webview.voice-app.example/tutorial/howto/?sid=%%token%%"

    //link how to use
    val LINK_HOW_TO_USE_MALE = "http://webview.voice-app.example/tutorial/?sid=%%token%%"

    //support
    val LINK_SUPPORT = "http://webview.voice-app.example/faq/?sid=%%token%%"

    /**
     * Like the links above, the sid value is the literal TOKEN_INTENT text.
     */
    val LINK_FREE_POINT = "http://webview.voice-app.example/bonus/?sid=%%token%%"

    val LINK_BUY_POINT = "http://webview.voice-app.example/point/?sid=%%token%%"

    val LINK_WARNING = "http://webview.voice-app.example/tutorial/inhibit/?sid=%%token%%"

    val LINK_TERM_OF_USE = "http://webview.voice-app.example/tutorial/hyouki/?sid=%%token%%"

    /**
     * %1$s is a positional argument for String.format; the backslash keeps Kotlin from reading $s
     * as a string template. The query key is the same as ID_INTENT.
     */
    const val LINK_GOOGLE_MAKET = "market://details?catId=%1\$s"
    const val LINK_GOOGLE_PLAY = "https://play.google.com/store/apps/details?catId=%1\$s"
    // - 　お支払いについて
    val LINK_ABOUT_PAYMENT = "http://webview.voice-app.example/point/explain/?sid=%%token%%"
    //verify age
    val LINK_VERIFY_AGE = "http://webview.voice-app.example/auth/?sid=%%token%%"

    //buy point in fragment
    val LINK_FRAGMENT_BUY_POINT = "http://webview.voice-app.example/point/?act=googleplay&sid=%%token%%"

    //intent
    const val TOKEN_INTENT = "%%token%%"
    /**
     * Same as the act query key in LINK_FRAGMENT_BUY_POINT.
     */
    const val ACT_INTENT = "act"

    const val ID_INTENT = "catId"

    /**
     * TOKEN_INTENT with each % percent-encoded as %25, the form the placeholder takes inside a
     * URL-encoded string.
     */
    const val TOKEN_INTENT_25 = "%25%25token%25%25"
}
