package com.alvevel.jobs

import com.alvevel.jobs.Screens.await
import com.alvevel.jobs.Screens.call
import com.alvevel.jobs.Screens.tap
import com.alvevel.jobs.Screens.view
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import com.alvevel.AppRun
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.StandIn
import com.alvevel.chat.message.Message
import com.alvevel.chat.client.Client
import com.alvevel.chat.listeners.IAuthenListener
import com.alvevel.chat.listeners.IConnectedListener
import com.alvevel.customview.BottomBarItem
import com.alvevel.customview.BottomBarTop
import com.alvevel.fcm.FCMMessageService
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.register.model.AuthenticationData
import com.alvevel.ui.screens.editprofile.model.UserInfoUpdateRequest
import com.alvevel.ui.screens.editprofile.model.UserInfoUpdateRespone
import com.alvevel.ui.screens.register.model.SignUpRequest
import com.alvevel.ui.screens.register.model.SignUpResponse
import com.alvevel.ui.screens.callsetting.view.CallSettingAlvevelFragment
import com.alvevel.ui.screens.connection.view.ConnectionAlvevelFragment
import com.alvevel.ui.screens.listconversation.ListConversationAlvevelFragment
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.mypage.presenter.MyPageAlvevelFragment
import com.alvevel.ui.screens.recorder.view.RecorderTopFragment
import com.alvevel.ui.screens.settings.view.SettingsAlvevelFragment
import com.alvevel.ui.screens.template.TemplateAlvevelFragment
import androidx.recyclerview.widget.RecyclerView
import com.alvevel.ui.screens.user.profile.view.UserProfileAlvevelFragment
import com.alvevel.ui.screens.webview.view.WebViewAlvevelFragment
import com.alvevel.ui.screens.webview.view.WebViewAlvevelActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.kyleduo.switchbutton.SwitchButton
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import com.alvevel.jobs.Accounts.Account
import java.net.URL
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The main shell, settings, web pages, tutorials and push messages, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class MainJobsTest {
    /** The stand-ins and the device id that AppRun.start sets, here already for the sign-ups made before the start. */
    @Before
    fun standIn() {
        StandIn.start()
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "5f3c0a9e1d2b4c6a")
    }

    /**
     * Holds every Client opened by chatClient so closeClients can dispose it. JUnit makes a new
     * test instance for each test method, so the list starts empty each time.
     */
    private val chatClients = mutableListOf<Client>()

    @After
    fun closeClients() = chatClients.forEach { it.dispose() }

    @Test
    fun bottomBarTabsOpenTheirPagesAndTheUnreadBadgeComesFromTheBackend() {
        val me = signUp("Mika", 1)
        val bob = signUp("Bob", 0)
        // Bob's message goes out before the app starts, so the badge must come from the backend's
        // unread count. sendMessage's result is not checked and no confirmation is awaited, so the
        // sleep gives the chat server time to store the message.
        chatClient(bob).sendMessage(Message.makeGenericMessage(Date(), bob.id, me.id, "Hello Mika"))
        Thread.sleep(500)
        val main = start(me)
        assertTrue(AppRun.topFragment(main) is RecorderTopFragment)
        // One unread message from Bob gives the counter text "1" on the CONVERSATION item.
        assertEquals("1", badge(main, BottomBarTop.ItemBottomBar.CONVERSATION))

        tab(main, BottomBarTop.ItemBottomBar.CONVERSATION)
        assertTrue(AppRun.topFragment(main) is ListConversationAlvevelFragment)
        tab(main, BottomBarTop.ItemBottomBar.FAVORITE)
        assertEquals(1, (AppRun.topFragment(main) as ConnectionAlvevelFragment).groupId)
        tab(main, BottomBarTop.ItemBottomBar.MY_PAGE)
        assertTrue(AppRun.topFragment(main) is MyPageAlvevelFragment)
        tab(main, BottomBarTop.ItemBottomBar.RECORDER)
        assertTrue(AppRun.topFragment(main) is RecorderTopFragment)
    }

    @Test
    fun pushInTheForegroundShowsTheBannerWhoseTapOpensItsPage() {
        val me = signUp("Mika", 1)
        val main = start(me)
        // in front, as the process lifecycle reports it (Robolectric runs no ProcessLifecycleOwner)
        MyApplication.get().onAppForegrounded()
        // Type 13 with push id "p-13". The id is what the backend lists under clicked_pushes once
        // the banner is tapped.
        push(main, type = 13, pushId = "p-13")

        val banner = main.findViewById<View>(R.id.rl_notification)
        assertEquals(View.VISIBLE, banner.visibility)
        banner.findViewById<View>(R.id.notification_bottom_layout).performClick()
        AppRun.follow(main)
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is WebViewAlvevelFragment)
        val url = shadowOf(view<WebView>(main, R.id.appWebView)).lastLoadedUrl
        assertTrue(url, url.contains(UserPrefs.get().token!!))
        assertEquals("[\"p-13\"]", state(me)["clicked_pushes"].toString())
    }

    @Test
    fun pushInTheBackgroundPostsANotificationWhoseTapOpensItsPage() {
        val me = signUp("Mika", 1)
        val main = start(me)
        // The app is in the background, so the push becomes a system notification rather than a
        // banner. The sound switch is set first so the channel gets the tone checked below.
        MyApplication.get().onAppBackgrounded()
        UserPrefs.get().isSoundOn = true
        push(main, type = 33)

        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // singleOrNull gives null for zero or several notifications, so await keeps polling until
        // exactly one is posted.
        val posted = await(main) { shadowOf(manager).allNotifications.singleOrNull() }
        // the sound switch is on: the notification's channel plays the app's tone
        assertEquals("${R.raw.notification_tone}", manager.getNotificationChannel(posted.channelId).sound?.lastPathSegment)
        val tap = shadowOf(posted.contentIntent).savedIntent
        // The notification's saved intent launches a fresh MainAlvevelActivity. A type 33 push
        // then lands on my page.
        val shown = AppRun.follow(Robolectric.buildActivity(MainAlvevelActivity::class.java, tap).setup().get())
        assertTrue(AppRun.describe(shown), AppRun.topFragment(shown) is MyPageAlvevelFragment)
    }

    @Test
    fun theSignUpHandsTheDevicesPushTokenToTheBackend() {
        // Starts from a fresh install so the sign-up runs through the screens. The stored Firebase
        // token is then the one the sign-up should send.
        AppRun.newInstall()
        // a device where Firebase made its push token before (the stand-in keeps it with the application it first saw)
        com.google.firebase.FirebaseApp.initializeApp(RuntimeEnvironment.getApplication()).applicationContext
            .getSharedPreferences("firebase_messaging_stand_in", Context.MODE_PRIVATE).edit().putString("token", "push-token-0").commit()
        Screens.signUp(AppRun.start(), "Mika")
        val state = Screens.backend("standin_main_state", "user_id" to UserPrefs.get().userId)!!.asJsonObject
        assertEquals("push-token-0", state["push_token"].asString)
    }

    @Test
    fun aNewPushTokenReachesTheBackend() {
        val me = signUp("Mika", 1)
        val main = start(me)
        val app = RuntimeEnvironment.getApplication()
        // The messaging service receives a refreshed token through the NEW_TOKEN extra, as
        // Firebase would deliver it.
        app.startService(Intent(app, FCMMessageService::class.java).putExtra("com.google.firebase.messaging.NEW_TOKEN", "push-token-1"))
        await(main) { state(me)["push_token"].takeIf { !it.isJsonNull && it.asString == "push-token-1" } }
        assertEquals("push-token-1", AppPrefs.get().pushFCMKey)
    }

    @Test
    fun settingsKeepTheSwitchesAndSendTheRankingChoice() {
        val me = signUp("Mika", 1)
        var main = start(me)
        openSettings(main)
        // Sound starts on and ranking off, so these clicks turn sound off and ranking on.
        // Vibration is left as it was, which is why it is still checked after the restart.
        switch(main, R.id.checkboxSettingNotificationsSound).performClick()
        switch(main, R.id.cbSettingsRanking).performClick()
        AppRun.follow(main)
        assertEquals(true, state(me)["participation_ranking"].asBoolean)
        // Finishing and starting again makes the switches below read their stored state instead of
        // the live views.
        main.finish()

        main = AppRun.start()
        openSettings(main)
        assertFalse(switch(main, R.id.checkboxSettingNotificationsSound).isChecked)
        assertTrue(switch(main, R.id.checkboxSettingNotificationsVibration).isChecked)
        assertTrue(switch(main, R.id.cbSettingsRanking).isChecked)
    }

    @Test
    fun settingsRowsOpenTheStaticPageAndTheTokenPage() {
        val me = signUp("Mika", 1)
        val main = start(me)
        openSettings(main)
        tap(main, R.id.settingServiceTerms)
        assertTrue(AppRun.topFragment(main) is WebViewAlvevelFragment)
        // The terms page is loaded as data with a base URL, not fetched by URL, so its text is
        // checked in the loaded data.
        val terms = shadowOf(view<WebView>(main, R.id.appWebView)).lastLoadDataWithBaseURL
        assertTrue(terms.data, terms.data.contains("Terms of service"))

        // Back returns to the settings page, which holds the payment row.
        main.onBackPressed()
        AppRun.follow(main)
        tap(main, R.id.settingPayment)
        val url = shadowOf(view<WebView>(main, R.id.appWebView)).lastLoadedUrl
        // The payment page is a remote page whose URL carries the session token.
        assertTrue(url, url.contains(UserPrefs.get().token!!))
    }

    @Test
    fun callSettingsShowTheirTutorialWhoseEndIsLogged() {
        val me = signUp("Taro", 0)
        val main = start(me)
        tab(main, BottomBarTop.ItemBottomBar.MY_PAGE)
        tap(main, R.id.btnPoint)
        // a web page's link to the call settings, as the WebView hands it to the app
        val web = view<WebView>(main, R.id.appWebView)
        // Hands the WebView's client the link that the app routes to the call settings, as if the
        // page had followed it.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://webview.voice-app.example/point/?act=telconfig")
        val frame = main.findViewById<View>(R.id.frameTutorial)
        // The tutorial's next button appears after a delay. takeIf gives null until it is shown,
        // so await keeps polling.
        val next = await(main) { frame.findViewById<View>(R.id.btnNextTutorial)?.takeIf { it.isShown } }
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is CallSettingAlvevelFragment)

        next.performClick()
        AppRun.follow(main)
        val close = frame.findViewById<View>(R.id.btnClose)
        assertTrue(AppRun.texts(main).toString(), close.isShown)
        close.performClick()
        AppRun.follow(main)
        assertEquals(View.GONE, frame.visibility)
        // Page 3 is the call settings' tutorial, matching what
        // aTutorialSeenOnAnotherDeviceDoesNotShowAgain logs. The log arrives asynchronously, so
        // polling waits for a non-empty list.
        assertEquals("[3]", await(main) { state(me)["accessed_pages"].takeIf { it.asJsonArray.size() > 0 } }.toString())
    }

    @Test
    fun theTemplatePageShowsItsTutorialWhoseEndIsLogged() {
        AppRun.newInstall()
        val me = signUp("Mika", 1)
        val bob = signUp("Bob", 0)
        // Favourites both ways and one template of Mika's give the chat with Bob and a template
        // list to choose from.
        Screens.backend("add_fav", "token" to me.token, "req_user_id" to bob.id)
        Screens.backend("add_fav", "token" to bob.token, "req_user_id" to me.id)
        Screens.backend("add_template", "token" to me.token, "template_title" to "Greeting", "template_content" to "Nice to meet you")
        chatClient(bob).sendMessage(Message.makeGenericMessage(Date(), bob.id, me.id, "Hello Mika"))
        Thread.sleep(500)
        val main = start(me)
        // the chat with Bob, its "+" panel, Template
        tab(main, BottomBarTop.ItemBottomBar.CONVERSATION)
        main.findViewById<RecyclerView>(R.id.recyclerViewConversation).getChildAt(0).performClick()
        tap(AppRun.follow(main), R.id.btnChatAdd)
        shadowOf(MyApplication.get()).latestPopupWindow.contentView.findViewById<View>(R.id.chatBottomTemplate).performClick()
        AppRun.follow(main)
        val frame = main.findViewById<View>(R.id.frameTutorial)
        val next = await(main) { frame.findViewById<View>(R.id.templateNext)?.takeIf { it.isShown } }
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is TemplateAlvevelFragment)

        next.performClick()
        AppRun.follow(main)
        // the next step's title over the create button
        assertTrue(frame.findViewById<View>(R.id.templateStep2Title).isShown)
        // choosing a default template ends it
        main.findViewById<RecyclerView>(R.id.recyclerViewTemplate).getChildAt(0).findViewById<View>(R.id.btn_fill).performClick()
        AppRun.follow(main)
        assertEquals(View.GONE, frame.visibility)
        // Page 4 is the template page's tutorial.
        assertEquals("[4]", await(main) { state(me)["accessed_pages"].takeIf { it.asJsonArray.size() > 0 } }.toString())
    }

    @Test
    fun aTutorialSeenOnAnotherDeviceDoesNotShowAgain() {
        AppRun.newInstall()
        val me = signUp("Taro", 0)
        // the call settings' tutorial seen on another device
        Screens.backend("log_user_accessed_page", "token" to me.token, "page" to 3)
        val main = start(me)
        tab(main, BottomBarTop.ItemBottomBar.MY_PAGE)
        tap(main, R.id.btnPoint)
        val web = view<WebView>(main, R.id.appWebView)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://webview.voice-app.example/point/?act=telconfig")
        AppRun.follow(main)
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is CallSettingAlvevelFragment)
        assertFalse(main.findViewById<View>(R.id.frameTutorial).isShown)
        // the next test's device has not seen it
        AppRun.newInstall()
    }

    @Test
    fun theMaintenanceBroadcastOpensTheMaintenancePageItNames() {
        val main = start(signUp("Mika", 1))
        val page = "http://webview.voice-app.example/maintenance/"
        Screens.backend("standin_settings", "maintenance" to page)
        // my page's first call is refused for the maintenance
        item(main, BottomBarTop.ItemBottomBar.MY_PAGE).performClick()
        val shown = AppRun.follow(main)
        assertTrue(AppRun.describe(shown), shown is WebViewAlvevelActivity)
        assertEquals(page, shadowOf(view<WebView>(shown, R.id.appWebView)).lastLoadedUrl)
    }

    /**
     * Runs after every test, even a failed one, so a leftover maintenance page never refuses a
     * later test's calls.
     */
    @After
    fun maintenanceOver() {
        Screens.backend("standin_settings", "maintenance" to "")
    }

    private fun signUp(name: String, gender: Int): Account = Accounts.signUp(name, gender)

    /** Starts the app signed in as the account, its session kept as the register screens keep it. */
    private fun start(account: Account): Activity {
        // Stores the account's session as the register screens would. The start then logs in with
        // it.
        Accounts.signIn(account)
        // a device where Firebase made its push token before (it was sent then): no token hand-over with the
        // sign-up session while the start logs in again
        RuntimeEnvironment.getApplication().getSharedPreferences("firebase_messaging_stand_in", Context.MODE_PRIVATE)
            .edit().putString("token", "push-token-0").commit()
        val shown = AppRun.start()
        // Any other first screen fails the test with a description of what was shown.
        check(shown is MainAlvevelActivity) { AppRun.describe(shown) }
        return shown
    }

    /** The app's chat Client signed in as another user, as ChatManager signs in. */
    private fun chatClient(account: Account): Client {
        // Uses the same chat server host and port as ChatUsers.signIn.
        val client = Client("http://msg.example", 9111)
        val authenticated = CountDownLatch(1)
        client.addAuthenListener(object : IAuthenListener {
            // The AUTH reply releases the latch that chatClient waits on.
            override fun handle(message: Message) = authenticated.countDown()
        })
        client.addConnectedListener(object : IConnectedListener {
            override fun onConnected() {
                // Authentication is sent only after the socket connects, because sending earlier
                // would have no connection to go through.
                client.sendMessage(Message.makeAuthenMessage(account.id, account.token))
            }
        })
        client.connect()
        // The client is recorded before the wait, so it is still disposed if the AUTH reply never
        // comes.
        chatClients += client
        check(authenticated.await(20, TimeUnit.SECONDS)) { "no AUTH reply" }
        return client
    }

    private fun openSettings(main: Activity) {
        tab(main, BottomBarTop.ItemBottomBar.MY_PAGE)
        tap(main, R.id.imvSetting)
        assertTrue(AppRun.describe(main), AppRun.topFragment(main) is SettingsAlvevelFragment)
    }

    private fun switch(main: Activity, id: Int): SwitchButton = view(main, id)

    /** A push as Firebase hands it to the app's messaging service. */
    private fun push(main: Activity, type: Int, pushId: String? = null, userId: String? = null) {
        // Only noti_type is always set. push_id and userid are added only when given.
        val data = JsonObject().apply {
            addProperty("noti_type", type)
            pushId?.let { addProperty("push_id", it) }
            userId?.let { addProperty("userid", it) }
        }
        val aps = JsonObject().apply { add("data", data) }
        val app = RuntimeEnvironment.getApplication()
        // The data object is nested under "data" and sent as a JSON string in the "aps" extra, as
        // the messaging service expects.
        app.startService(Intent(app, FCMMessageService::class.java).putExtra("aps", aps.toString()))
        AppRun.follow(main)
    }

    private fun tab(main: Activity, type: BottomBarTop.ItemBottomBar) {
        item(main, type).performClick()
        AppRun.follow(main)
    }

    private fun item(main: Activity, type: BottomBarTop.ItemBottomBar): BottomBarItem {
        val bar = main.findViewById<BottomBarTop>(R.id.bottomBarMain)
        return (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<BottomBarItem>().first { it.type == type }
    }

    private fun badge(main: Activity, type: BottomBarTop.ItemBottomBar): String {
        // The badge is the tvCounterNotify text inside the bar item, returned as shown.
        return item(main, type).findViewById<android.widget.TextView>(R.id.tvCounterNotify).text.toString()
    }

    /** What the stand-in keeps for the user (standin_main_state). */
    private fun state(account: Account): JsonObject {
        // Unlike ChatUsers.request, this asks by user id with no token and no code check. It
        // throws if the reply has no data object.
        val connection = URL("http://api.example:9119/").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write("{\"api\":\"standin_main_state\",\"user_id\":\"${account.id}\"}".toByteArray()) }
        val reply = connection.inputStream.use { String(it.readBytes()) }
        return JsonParser.parseString(reply).asJsonObject["data"].asJsonObject
    }
}
