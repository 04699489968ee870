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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** Issue 18: my page, profile editing, notification settings, from the app's start. */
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
        val main = start(signUp("Mika", 1))
        tab(main, BottomBarTop.ItemBottomBar.MY_PAGE)
        assertTrue(AppRun.topFragment(main) is MyPageAlvevelFragment)
        val texts = AppRun.texts(main)
        assertTrue(texts.toString(), texts.containsAll(listOf("Mika", "100 points")))

        // a user who never wrote an appeal comment
        UserPrefs.get().appealComment = null
        tap(main, R.id.imvPen)
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is EditProfileAlvevelFragment)
    }

    @Test
    fun editedProfileIsSavedAndShownOnMyPage() {
        val main = start(signUp("Mika", 1))
        tab(main, BottomBarTop.ItemBottomBar.MY_PAGE)
        await(main) { AppRun.texts(main).takeIf { it.contains("100 points") } }
        tap(main, R.id.imvPen)
        view<EditText>(main, R.id.edName).setText("Mika Sato")
        tap(main, R.id.actionbarRight)
        // "see your profile?": no, back to my page
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppRun.follow(main)
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is MyPageAlvevelFragment)
        assertTrue(AppRun.texts(main).toString(), AppRun.texts(main).contains("Mika Sato"))
    }

    @Test
    fun newsAndNotificationsComeFromTheBackend() {
        val me = signUp("Mika", 1)
        signUp("Bob", 0)
        // Bob, whose session is the one stored now, favourites Mika
        check(call<AddFavoriteResponse> { e, s -> MyApplication.get().api.addFavorite("fav", AddFavoriteRequest(me.data.userId), e, s) }.isSuccess)
        val main = start(me)
        // a push of the free page about the news, tapped in the app
        MyApplication.get().onAppForegrounded()
        val data = JsonObject().apply { addProperty("noti_type", 18); addProperty("url", "http://webview.voice-app.example/news") }
        val app = RuntimeEnvironment.getApplication()
        app.startService(Intent(app, FCMMessageService::class.java).putExtra("aps", JsonObject().apply { add("data", data) }.toString()))
        AppRun.follow(main)
        tap(main, R.id.notification_bottom_layout)
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is NotificationPageAlvevelFragment)
        assertTrue(AppRun.texts(main).toString(), AppRun.texts(main).any { it.contains("Welcome to Alvevel") })

        view<TabLayout>(main, R.id.tabNotification).getTabAt(NotificationPageAlvevelFragment.TAB_NOTIFICATION)!!.select()
        AppRun.follow(main)
        // the favourite, a moment ago
        assertTrue(AppRun.texts(main).toString(), AppRun.texts(main).contains("Just now"))
    }

    @Test
    fun notificationSettingsAreReadFromAndSavedToTheBackend() {
        val main = start(signUp("Mika", 1))
        openNotificationSettings(main)
        val alert = view<SwitchButton>(main, R.id.alertSetting)
        assertTrue(alert.isChecked)
        alert.performClick()
        tap(main, R.id.actionbarRight)
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is SettingsAlvevelFragment)
        assertEquals(0, UserPrefs.get().notifyFromAlvevel)

        main.onBackPressed()
        AppRun.follow(main)
        openNotificationSettings(main)
        assertFalse(view<SwitchButton>(main, R.id.alertSetting).isChecked)
        assertTrue(view<SwitchButton>(main, R.id.buzzSetting).isChecked)
    }

    @Test
    fun theBuyPointsPageAddsPointsOnlyForAPaidPurchase() {
        StoreTesting.reset()
        for ((product, yen) in listOf("com.alvevel.point100" to 120L, "com.alvevel.point500" to 490L, "com.alvevel.point1200" to 980L)) {
            StoreTesting.setProduct(product, product, yen * 1_000_000, "JPY")
        }
        val main = start(signUp("Mika", 1))
        tab(main, BottomBarTop.ItemBottomBar.MY_PAGE)
        tap(main, R.id.btnPoint)
        // the point page's link to the store purchase, as the WebView hands it to the app
        val web = view<WebView>(main, R.id.appWebView)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://webview.voice-app.example/point/?act=googleplay")
        AppRun.follow(main)
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is BuyPointAlvevelFragment)
        val texts = AppRun.texts(main)
        assertTrue(texts.toString(), texts.containsAll(listOf("100 points", "¥120 (tax incl.)", "500 points")))

        // unpaid: the store ends the flow cancelled and nothing is added
        priceButton(main, 0).performClick()
        AppRun.follow(main)
        assertEquals(100, UserPrefs.get().numberPoint)

        StoreTesting.setPurchase("com.alvevel.point100")
        priceButton(main, 0).performClick()
        AppRun.follow(main)
        assertEquals(200, UserPrefs.get().numberPoint)
        assertTrue(view<TextView>(main, R.id.currentPoint).text.contains("200"))
    }

    /** The price button of the n-th point package on the buy-points page. */
    private fun priceButton(main: Activity, n: Int): View {
        val list = view<RecyclerView>(main, R.id.lvBuyPoint)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(R.id.price_btn)?.takeIf { b -> b.isShown } }[n]
    }

    private fun openNotificationSettings(main: Activity) {
        tab(main, BottomBarTop.ItemBottomBar.MY_PAGE)
        tap(main, R.id.imvSetting)
        tap(main, R.id.settingsNotification)
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is NotificationSettingsAlvevelFragment)
    }

    /** Signs a user up (reg) and names it (upd_user_inf) through the app's Api; the app's requests carry the stored session. */
    private fun signUp(name: String, gender: Int): Account {
        val api = MyApplication.get().api
        val reply = call<SignUpResponse> { e, s -> api.signUp("reg", SignUpRequest(null, "19950101", gender, "1.0"), e, s) }.data!!
        val data = reply.executeData()
        UserPrefs.get().saveSuccessLoginData(data, true)
        val update = UserInfoUpdateRequest().apply { token = data.token; userName = name; region = 1 }
        check(call<UserInfoUpdateRespone> { e, s -> api.updateUserInfo("upd", update, e, s) }.isSuccess)
        data.userName = name
        data.finishRegister = 1
        return Account(data, reply)
    }

    private class Account(val data: AuthenticationData, val reply: SignUpResponse) {
        val id: String get() = data.userId
        val token: String get() = data.token
    }

    /** Starts the app signed in as the account, its session kept as the register screens keep it. */
    private fun start(account: Account): Activity {
        UserPrefs.get().saveSuccessLoginData(account.data, true)
        UserPrefs.get().password = account.reply.passWord ?: ""
        UserPrefs.get().email = account.reply.email
        ReviewPrefs.get().saveSettingReviewMode(account.reply)
        UserPrefs.get().updateCurrentServer = "product"
        // a device where Firebase made its push token before (it was sent then): no token hand-over with the
        // sign-up session while the start logs in again
        RuntimeEnvironment.getApplication().getSharedPreferences("firebase_messaging_stand_in", Context.MODE_PRIVATE)
            .edit().putString("token", "push-token-0").commit()
        val shown = AppRun.start()
        check(shown is MainAlvevelActivity) { AppRun.describe(shown) }
        return shown
    }

    private fun item(main: Activity, type: BottomBarTop.ItemBottomBar): BottomBarItem {
        val bar = main.findViewById<BottomBarTop>(R.id.bottomBarMain)
        return (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<BottomBarItem>().first { it.type == type }
    }

    private fun tab(main: Activity, type: BottomBarTop.ItemBottomBar) {
        item(main, type).performClick()
        AppRun.follow(main)
    }
}
