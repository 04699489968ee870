/*
 * Drives the app under Robolectric from its start activity through my page, profile editing,
 * notifications, notification settings, buying points, the login bonus and online alerts. Each
 * test first creates accounts with signUp through the app's own Api. Each signUp leaves its
 * session stored in UserPrefs, so a backend call made right after one acts as the last account
 * signed up. start then writes the chosen account's session back into the prefs and launches the
 * app through AppRun.start. Tests move between screens with tab, tap and AppRun.follow, and check
 * the top fragment or the visible texts.
 */
package com.alvevel.jobs

import com.alvevel.jobs.Screens.await
import com.alvevel.jobs.Screens.call
import com.alvevel.jobs.Screens.tap
import com.alvevel.jobs.Screens.view
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import com.alvevel.fcm.FCMMessageService
import android.provider.Settings
import android.os.SystemClock
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.StoreTesting
import com.alvevel.AppRun
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.StandIn
import com.alvevel.customview.BottomBarItem
import com.alvevel.customview.BottomBarTop
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.editprofile.model.UserInfoUpdateRequest
import com.alvevel.ui.screens.editprofile.model.UserInfoUpdateRespone
import com.alvevel.ui.screens.editprofile.view.EditProfileAlvevelFragment
import com.alvevel.ui.screens.fragmentbuypoint.view.BuyPointAlvevelFragment
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.models.AddFavoriteRequest
import com.alvevel.ui.models.AddFavoriteResponse
import com.alvevel.ui.screens.notification.NotificationPageAlvevelFragment
import com.google.android.material.tabs.TabLayout
import com.alvevel.ui.screens.mypage.presenter.MyPageAlvevelFragment
import com.alvevel.ui.screens.notificationsetting.view.NotificationSettingsAlvevelFragment
import com.alvevel.ui.screens.register.model.AuthenticationData
import com.alvevel.ui.screens.register.model.SignUpRequest
import com.alvevel.ui.screens.register.model.SignUpResponse
import com.alvevel.ui.screens.settings.view.SettingsAlvevelFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.kyleduo.switchbutton.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import com.alvevel.ui.screens.buypoint.presenter.BuyPointUtils
import com.alvevel.ui.screens.buypointverifysms.BuyPointVerifySmsDialog
import com.alvevel.ui.screens.webview.view.WebViewAlvevelFragment
import com.alvevel.ui.screens.news.view.NewNotificationsAlvevelDialog
import com.alvevel.ui.screens.user.profile.view.UserProfileAlvevelFragment
import android.widget.CheckBox
import com.alvevel.ui.screens.onlinealertlist.view.OnlineAlertListAlvevelFragment
import org.junit.Before
import com.alvevel.ui.screens.loginbonus.view.LoginBonusDialog
import com.alvevel.ui.screens.meetpeople.MeetPeopleAlvevelFragment
import com.alvevel.ui.screens.news.view.NewsAlvevelDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** My page, profile editing, notification settings, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class MyPageJobsTest {
    /** The stand-ins and the device id that AppRun.start sets, here already for the sign-ups made before the start. */
    @Before
    fun standIn() {
        StandIn.start()
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "5f3c0a9e1d2b4c6a")
    }

    @Test
    fun myPageShowsTheUsersInfoAndPointsAndThePenOpensProfileEditing() {
        // A freshly signed-up account shows 100 points; the purchase, bonus and alert tests below
        // count from this same starting balance.
        val main = start(signUp("Mika", 1))
        tab(main, BottomBarTop.ItemBottomBar.MY_PAGE)
        assertTrue(AppRun.topFragment(main) is MyPageAlvevelFragment)
        val texts = AppRun.texts(main)
        // The texts list is passed as the failure message, so a failing run prints everything that
        // was visible.
        assertTrue(texts.toString(), texts.containsAll(listOf("Mika", "100 points")))

        // a user who never wrote an appeal comment
        UserPrefs.get().appealComment = null
        // The pen must still open the editor when appealComment is null, the case set just above.
        tap(main, R.id.imvPen)
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is EditProfileAlvevelFragment)
    }

    @Test
    fun editedProfileIsSavedAndShownOnMyPage() {
        val main = start(signUp("Mika", 1))
        tab(main, BottomBarTop.ItemBottomBar.MY_PAGE)
        // The block yields null until "100 points" is among the texts, so the pen is tapped only
        // once my page has filled in.
        await(main) { AppRun.texts(main).takeIf { it.contains("100 points") } }
        tap(main, R.id.imvPen)
        view<EditText>(main, R.id.edName).setText("Mika Sato")
        // Saving asks with an AlertDialog whether to see the profile; the line below answers it.
        tap(main, R.id.actionbarRight)
        // "see your profile?": no, back to my page
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The negative button only starts the move back, and follow lets the app finish it before
        // the top fragment is checked.
        AppRun.follow(main)
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is MyPageAlvevelFragment)
        assertTrue(AppRun.texts(main).toString(), AppRun.texts(main).contains("Mika Sato"))
    }

    @Test
    fun newsAndNotificationsComeFromTheBackend() {
        // Order matters: the last signUp stores its session, so Bob's is the one in UserPrefs when
        // addFavorite runs.
        val me = signUp("Mika", 1)
        signUp("Bob", 0)
        // Bob, whose session is the one stored now, favourites Mika
        check(call<AddFavoriteResponse> { e, s -> MyApplication.get().api.addFavorite("fav", AddFavoriteRequest(me.data.userId), e, s) }.isSuccess)
        // start stores Mika's session again, so the app runs as the favourited user.
        val main = start(me)
        // a push of the free page about the news, tapped in the app
        MyApplication.get().onAppForegrounded()
        // The push data sits as an object under "data", and the whole payload goes in as a JSON
        // string in the "aps" extra.
        val data = JsonObject().apply { addProperty("noti_type", 18); addProperty("url", "http://webview.voice-app.example/news") }
        val app = RuntimeEnvironment.getApplication()
        app.startService(Intent(app, FCMMessageService::class.java).putExtra("aps", JsonObject().apply { add("data", data) }.toString()))
        AppRun.follow(main)
        tap(main, R.id.notification_bottom_layout)
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is NotificationPageAlvevelFragment)
        // any with contains, because the news line may hold more text than the title.
        assertTrue(AppRun.texts(main).toString(), AppRun.texts(main).any { it.contains("Welcome to Alvevel") })

        // getTabAt returns null for an index outside the tabs, hence the !!.
        view<TabLayout>(main, R.id.tabNotification).getTabAt(NotificationPageAlvevelFragment.TAB_NOTIFICATION)!!.select()
        AppRun.follow(main)
        // the favourite, a moment ago
        assertTrue(AppRun.texts(main).toString(), AppRun.texts(main).contains("Just now"))
        // its profile, and back: the one notification once
        view<RecyclerView>(main, R.id.recycleViewListNotification).getChildAt(0).performClick()
        AppRun.follow(main)
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is UserProfileAlvevelFragment)
        main.onBackPressed()
        AppRun.follow(main)
        // After going back to the list it still holds exactly one item, so returning does not add
        // the notification again.
        assertEquals(1, view<RecyclerView>(main, R.id.recycleViewListNotification).adapter!!.itemCount)
    }

    @Test
    fun notificationSettingsAreReadFromAndSavedToTheBackend() {
        val main = start(signUp("Mika", 1))
        openNotificationSettings(main)
        val alert = view<SwitchButton>(main, R.id.alertSetting)
        // A new account starts with the alert switch on.
        assertTrue(alert.isChecked)
        alert.performClick()
        tap(main, R.id.actionbarRight)
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is SettingsAlvevelFragment)
        // Saving stores the switched-off alert as 0 in UserPrefs.
        assertEquals(0, UserPrefs.get().notifyFromAlvevel)

        // Going back and reopening the page checks that the switch states are read again, not kept
        // from the earlier view.
        main.onBackPressed()
        AppRun.follow(main)
        openNotificationSettings(main)
        assertFalse(view<SwitchButton>(main, R.id.alertSetting).isChecked)
        // Only the alert switch was changed, so the buzz switch stays on.
        assertTrue(view<SwitchButton>(main, R.id.buzzSetting).isChecked)
    }

    @Test
    fun theBuyPointsPageAddsPointsOnlyForAPaidPurchase() {
        StoreTesting.reset()
        for ((product, yen) in listOf("com.alvevel.point100" to 120L, "com.alvevel.point500" to 490L, "com.alvevel.point1200" to 980L)) {
            // Prices go in micro-units: 120 yen becomes 120 × 1,000,000 = 120,000,000, shown as
            // "¥120 (tax incl.)".
            StoreTesting.setProduct(product, product, yen * 1_000_000, "JPY")
        }
        val main = start(signUp("Mika", 1))
        tab(main, BottomBarTop.ItemBottomBar.MY_PAGE)
        tap(main, R.id.btnPoint)
        // the point page's link to the store purchase, as the WebView hands it to the app
        val web = view<WebView>(main, R.id.appWebView)
        // The WebView client is called directly with the point page's store link, as the page
        // would hand it over.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://webview.voice-app.example/point/?act=googleplay")
        AppRun.follow(main)
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is BuyPointAlvevelFragment)
        val texts = AppRun.texts(main)
        assertTrue(texts.toString(), texts.containsAll(listOf("100 points", "¥120 (tax incl.)", "500 points")))

        // unpaid: the store ends the flow cancelled and nothing is added
        priceButton(main, 0).performClick()
        AppRun.follow(main)
        assertEquals(100, UserPrefs.get().numberPoint)

        // From here the flow for point100 ends paid.
        StoreTesting.setPurchase("com.alvevel.point100")
        priceButton(main, 0).performClick()
        AppRun.follow(main)
        // 100 starting points plus the 100 bought give 200.
        assertEquals(200, UserPrefs.get().numberPoint)
        assertTrue(view<TextView>(main, R.id.currentPoint).text.contains("200"))
    }

    @Test
    fun theDaysLoginBonusAddsPointsAndShowsBeforeTheNews() {
        // normal mode: its home page (meet people) checks the bonus and the news; a bonus of 20 points runs
        Screens.backend("standin_settings", "pass_review" to false, "login_bonus_points" to 20)
        val mika = signUp("Mika", 1)
        // a device where the home page's tutorial was seen (while it runs, neither shows)
        UserPrefs.get().showTooltipsMeetPeople = false
        // the framework's clock (DateUtils.isToday: "shown today?") on today's date, as on a device
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        var main = start(mika)
        val home = AppRun.topFragment(main) as MeetPeopleAlvevelFragment
        // The bonus dialog lives in the home fragment's child fragment manager under this tag; the
        // cast fails the test when it is missing.
        val bonus = home.childFragmentManager.findFragmentByTag("tag.dialog.login.bonus") as LoginBonusDialog
        // 100 starting points plus the 20-point bonus give 120.
        assertEquals(120, UserPrefs.get().numberPoint)
        // The news stays hidden while the bonus dialog is open.
        assertTrue(shownNews() == null)

        bonus.requireView().findViewById<View>(R.id.btnOK).performClick()
        AppRun.follow(main)
        // Accounts.find collects the TextViews under the news dialog's decor view.
        val news = Accounts.find<TextView>(shownNews()!!.window!!.decorView).map { it.text.toString() }
        assertTrue(news.toString(), "Welcome to Alvevel" in news)

        // the next start the same day: no second bonus
        main = AppRun.restart()
        assertEquals(null, (AppRun.topFragment(main) as MeetPeopleAlvevelFragment).childFragmentManager.findFragmentByTag("tag.dialog.login.bonus"))
        // Still 120: the same-day start added no second 20.
        assertEquals(120, UserPrefs.get().numberPoint)
    }

    @Test
    fun aReturningUserIsToldOfNewNotificationsAndATapOnOneOpensItsTarget() {
        val me = signUp("Mika", 1)
        signUp("Bob", 0)
        // Bob, whose session is the one stored now, favourites Mika
        check(call<AddFavoriteResponse> { e, s -> MyApplication.get().api.addFavorite("fav", AddFavoriteRequest(me.id), e, s) }.isSuccess)
        // Mika's session ran out (she signed in elsewhere) just after the app had renewed it
        Screens.backend("login_version_2", "email" to me.reply.email, "pwd" to me.reply.passWord)
        // The renewal time is recorded as just now, the situation the comment above describes.
        UserPrefs.get().saveLastReloginTime()
        val main = start(me)
        // The last NewNotificationsAlvevelDialog that is still showing; last throws if there is
        // none.
        val welcome = ShadowDialog.getShownDialogs().last { it is NewNotificationsAlvevelDialog && it.isShowing }
        val texts = Accounts.find<TextView>(welcome.window!!.decorView).map { it.text.toString() }
        // The one new notification counted is Bob's favourite.
        assertTrue(texts.toString(), texts.containsAll(listOf("Welcome back!", "You have 1 new notifications.")))
        welcome.findViewById<View>(R.id.btnDone).performClick()

        // the notification page, through the banner of a push about the news
        MyApplication.get().onAppForegrounded()
        val data = JsonObject().apply { addProperty("noti_type", 18); addProperty("url", "http://webview.voice-app.example/news") }
        val app = RuntimeEnvironment.getApplication()
        app.startService(Intent(app, FCMMessageService::class.java).putExtra("aps", JsonObject().apply { add("data", data) }.toString()))
        AppRun.follow(main)
        tap(main, R.id.notification_bottom_layout)
        view<TabLayout>(main, R.id.tabNotification).getTabAt(NotificationPageAlvevelFragment.TAB_NOTIFICATION)!!.select()
        AppRun.follow(main)
        // The row opens the profile of the user behind the notification, checked below by Bob's
        // name.
        tap(main, R.id.rl_notification)
        val profile = AppRun.topFragment(main)
        assertTrue(AppRun.describe(main), profile is UserProfileAlvevelFragment)
        assertTrue(AppRun.texts(main).toString(), "Bob" in AppRun.texts(main))
    }

    @Test
    fun aUserWithoutPointsWhoNeverBoughtAnyIsOfferedFreePoints() {
        val mika = signUp("Mika", 1)
        val bob = signUp("Bob", 0)
        // Mika's alert on Bob, every time: ten alerts of 10 points spend all hers
        Screens.backend("add_onl_alt", "token" to mika.token, "req_user_id" to bob.id, "is_alt" to 1, "alt_fre" to 0)
        // With the every-time alert each login of Bob costs Mika one alert: 10 logins × 10 points
        // take all of her 100.
        repeat(10) { Screens.backend("login_version_2", "email" to bob.reply.email, "pwd" to bob.reply.passWord) }
        val main = start(mika)
        tab(main, BottomBarTop.ItemBottomBar.MY_PAGE)
        tap(main, R.id.btnPoint)
        val web = view<WebView>(main, R.id.appWebView)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://webview.voice-app.example/point/?act=googleplay")
        AppRun.follow(main)
        val page = AppRun.topFragment(main) as BuyPointAlvevelFragment
        // With no points left and nothing ever bought, the buy-points page shows the SMS
        // verification dialog under this tag.
        val popup = page.childFragmentManager.findFragmentByTag(BuyPointUtils.BUY_POINT_VERIFY_SMS_TAG) as BuyPointVerifySmsDialog
        popup.requireView().findViewById<View>(R.id.btnVerifySms).performClick()
        AppRun.follow(main)
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is WebViewAlvevelFragment)
        val url = shadowOf(view<WebView>(main, R.id.appWebView)).lastLoadedUrl
        // The shadow's lastLoadedUrl is the page the web view was last asked to load; the
        // free-points page sits under /bonus/.
        assertTrue(url, url.contains("/bonus/"))
    }

    @Test
    fun profileEditingInNormalModeHasTheJobRowAndKeepsTheCallComment() {
        // normal mode: my page and the editor have the comment
        Screens.backend("standin_settings", "pass_review" to false)
        val main = start(signUp("Mika", 1))
        tab(main, BottomBarTop.ItemBottomBar.MY_PAGE)
        tap(main, R.id.imvPen)
        // the job row too
        assertTrue(view<View>(main, R.id.llJob).isShown)
        view<TextView>(main, R.id.tvAppealComment).text = "Evenings after 9 are best"
        tap(main, R.id.actionbarRight)
        // Screens.answer presses the negative button of the "see your profile?" question, which
        // returns to my page.
        Screens.answer(main, DialogInterface.BUTTON_NEGATIVE)
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is MyPageAlvevelFragment)
        // My page shows the saved comment in its own field.
        assertEquals("Evenings after 9 are best", view<EditText>(main, R.id.edtAppealCommentMyPage).text.toString())
        tap(main, R.id.imvPen)
        // Reopening the editor shows the comment again, so it was saved and not only copied
        // between screens.
        assertEquals("Evenings after 9 are best", view<TextView>(main, R.id.tvAppealComment).text.toString())
    }

    @Test
    fun onlineAlertsAreListedSetPerUserAndCostPoints() {
        // a spinner as on a device, which reports a selection once per change (Robolectric's own reports each
        // setSelection at once, and the setting page's listener sets the selection again)
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        // normal mode: my page has the online-alert tile there
        Screens.backend("standin_settings", "pass_review" to false)
        val mika = signUp("Mika", 1)
        val bob = signUp("Bob", 0)
        // Mika's alert on Bob, once a day, set on another device; Bob comes online twice
        Screens.backend("add_onl_alt", "token" to mika.token, "req_user_id" to bob.id, "is_alt" to 1, "alt_fre" to 1)
        // Bob comes online twice, but a once-a-day alert charges once: 100 − 10 = 90.
        repeat(2) { Screens.backend("login_version_2", "email" to bob.reply.email, "pwd" to bob.reply.passWord) }
        UserPrefs.get().showTooltipsMeetPeople = false
        val main = start(mika)
        tab(main, BottomBarTop.ItemBottomBar.MY_PAGE)
        // one alert of 10 points
        assertTrue(AppRun.texts(main).toString(), "90 points" in AppRun.texts(main))

        // The tile is found by its label; the label itself need not take clicks.
        var row: View = Accounts.find<TextView>(AppRun.topFragment(main)!!.requireView()).first { it.text == "Online alerts" }
        // Climbs up the parents until it reaches the view that handles the tile's click.
        while (!row.isClickable) row = row.parent as View
        row.performClick()
        AppRun.follow(main)
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is OnlineAlertListAlvevelFragment)
        assertTrue(AppRun.texts(main).toString(), "Bob" in AppRun.texts(main))

        tap(main, R.id.btn_change_online_alert_setting)
        val alert = view<CheckBox>(main, R.id.checkboxOnlineAlertSetting)
        assertTrue(alert.isChecked)
        // The alert set with alt_fre 1 shows as "once a day".
        assertEquals("once a day", view<TextView>(main, R.id.tvWhen).text.toString())
        // Unchecks the alert, so saving asks for confirmation.
        alert.performClick()
        tap(main, R.id.actionbarRight)
        assertEquals("You will no longer be told when Bob comes online.", Screens.alert())
        Screens.answer(main, DialogInterface.BUTTON_POSITIVE)
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is OnlineAlertListAlvevelFragment)
        // Once the user confirms, Bob's entry is gone from the list.
        assertFalse(AppRun.texts(main).toString(), "Bob" in AppRun.texts(main))
    }

    @After
    fun settingsBack() {
        // Turns review mode back on and sets the bonus to zero whatever a test set, and removes
        // the spinner property so later tests use Robolectric's default spinner.
        Screens.backend("standin_settings", "pass_review" to true, "login_bonus_points" to 0)
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    /**
     * The last NewsAlvevelDialog still showing, or null when none is.
     */
    private fun shownNews(): NewsAlvevelDialog? = ShadowDialog.getShownDialogs().lastOrNull { it is NewsAlvevelDialog && it.isShowing } as NewsAlvevelDialog?

    /** The price button of the n-th point package on the buy-points page. */
    private fun priceButton(main: Activity, n: Int): View {
        val list = view<RecyclerView>(main, R.id.lvBuyPoint)
        // Only children whose price button is shown count, so n indexes the visible packages; an n
        // past them throws.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(R.id.price_btn)?.takeIf { b -> b.isShown } }[n]
    }

    private fun openNotificationSettings(main: Activity) {
        // Path: my page tab, settings gear, then the notification settings entry.
        tab(main, BottomBarTop.ItemBottomBar.MY_PAGE)
        tap(main, R.id.imvSetting)
        tap(main, R.id.settingsNotification)
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is NotificationSettingsAlvevelFragment)
    }

    /** Signs a user up (reg) and names it (upd_user_inf) through the app's Api; the app's requests carry the stored session. */
    private fun signUp(name: String, gender: Int): Account {
        val api = MyApplication.get().api
        // Registers with a fixed birthday and the given gender; data!! fails the test when the
        // reply carries no data.
        val reply = call<SignUpResponse> { e, s -> api.signUp("reg", SignUpRequest(null, "19950101", gender, "1.0"), e, s) }.data!!
        val data = reply.executeData()
        // Stores the new session before the update, so upd_user_inf runs as this account. This is
        // also why the last signUp's session stays stored.
        UserPrefs.get().saveSuccessLoginData(data, true)
        val update = UserInfoUpdateRequest().apply { token = data.token; userName = name; region = 1 }
        check(call<UserInfoUpdateRespone> { e, s -> api.updateUserInfo("upd", update, e, s) }.isSuccess)
        // The name and finishRegister = 1 are set on the local data as well, so start stores a
        // named account that has finished registering.
        data.userName = name
        data.finishRegister = 1
        return Account(data, reply)
    }

    /**
     * Keeps the login data together with the raw sign-up reply, whose email and password start and
     * the login tests need.
     */
    private class Account(val data: AuthenticationData, val reply: SignUpResponse) {
        val id: String get() = data.userId
        val token: String get() = data.token
    }

    /** Starts the app signed in as the account, its session kept as the register screens keep it. */
    private fun start(account: Account): Activity {
        UserPrefs.get().saveSuccessLoginData(account.data, true)
        // A reply without a password is stored as an empty string.
        UserPrefs.get().password = account.reply.passWord ?: ""
        UserPrefs.get().email = account.reply.email
        // The review-mode setting comes from the sign-up reply, as on a fresh registration.
        ReviewPrefs.get().saveSettingReviewMode(account.reply)
        UserPrefs.get().updateCurrentServer = "product"
        // a device where Firebase made its push token before (it was sent then): no token hand-over with the
        // sign-up session while the start logs in again
        RuntimeEnvironment.getApplication().getSharedPreferences("firebase_messaging_stand_in", Context.MODE_PRIVATE)
            .edit().putString("token", "push-token-0").commit()
        val shown = AppRun.start()
        // Fails with a description of the screen when the start ends anywhere other than the main
        // activity.
        check(shown is MainAlvevelActivity) { AppRun.describe(shown) }
        return shown
    }

    private fun item(main: Activity, type: BottomBarTop.ItemBottomBar): BottomBarItem {
        val bar = main.findViewById<BottomBarTop>(R.id.bottomBarMain)
        // Finds the bottom-bar child of the given type; first throws when none matches.
        return (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<BottomBarItem>().first { it.type == type }
    }

    private fun tab(main: Activity, type: BottomBarTop.ItemBottomBar) {
        item(main, type).performClick()
        // follow lets the tab switch finish before the caller checks anything.
        AppRun.follow(main)
    }
}
