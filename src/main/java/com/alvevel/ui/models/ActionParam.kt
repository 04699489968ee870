package com.alvevel.ui.models

/**
   Action keys used inside the app.
   TOP 機能ホーム
   MY_PROFILE  自分のプロフィール
   USER_PROFILE     相手のプロフィール
   MY_PAGE     マイページ
   GOOGLE_PLAY_PAGE    アプリGoogle play
   APPLE_STORE アプリApple Store
   TERMS   利用規約
   CLOSE_APP   App終了
   CALL_SETTING   通話設定
   FOLLOWER    フォロワー
   TIMELINE    タイムライン
   NEWS    NEWS
   BUZZ    話題の投稿
   TOP_PAGE_PAGE 機能ホーム + "-" + tab index (TOP_ALL: 0, TOP_NEW: 1, TOP_ON_CALL: 2)
   SEND_GIFT_URL プレゼントを送る
   LINK_GG_WEB ウェブ - Google Play Store
   LINK_GG_MARKET Google Play Store
   BROWSER Webブラウザ
 */
class ActionParam {

    /**
     * These are instance properties, not constants, so reading any key needs an ActionParam
     * instance.
     */
    val TOP = "top_page"

    val TOP_ALL = TOP + "-0"
    val TOP_NEW = TOP + "-1"
    val TOP_ON_CALL = TOP + "-2"

    val MY_PROFILE = "myprofile"
    val USER_PROFILE = "otherprofile"

    /**
     * Prefix ending in "-", e.g. "otherprofile-" followed by a value appended by the caller.
     */
    val USER_PROFILE_ID = USER_PROFILE + "-"

    val MY_PAGE = "mypage"

    val GOOGLE_PLAY_PAGE = "googleplay"

    val APPLE_STORE = "appstore"

    val TERMS = "terms"

    val PRIVACY = "privacy"

    val CLOSE_APP = "close"

    val CALL_SETTING = "telconfig"

    val FOLLOWER = "follower"

    val TIMELINE = "timeline"
    val NEWS = "news"
    val RANKING = "ranking"
    val BUZZ = "buzz"

    val BUZZ_ID = BUZZ + "-"

    val BACK_STAGE = "backstage"

    val BACK_STAGE_USER_ID = BACK_STAGE + "-"

    /**
     * Same string as TOP, so TOP_PAGE_PAGE + "2" gives "top_page-2", equal to TOP_ON_CALL.
     */
    val TOP_PAGE = "top_page"

    val TOP_PAGE_PAGE = TOP_PAGE + "-"

    val MY_BACK_STAGE = "mybackstage"
    val TEMPLATE = "template"
    val SEND_GIFT_URL = "giftlist"
    val LINK_GG_WEB = "play.google.com"
    val LINK_GG_MARKET = "market://"
    val BROWSER = "?act=browser"


}
