package com.alvevel.jobs

import android.app.Activity
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import com.alvevel.AppRun
import com.alvevel.MyApplication
import com.alvevel.StandIn
import com.alvevel.customview.BottomBarItem
import com.alvevel.customview.BottomBarTop
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.editprofile.model.UserInfoUpdateRequest
import com.alvevel.ui.screens.editprofile.model.UserInfoUpdateRespone
import com.alvevel.ui.screens.register.model.AuthenticationData
import com.alvevel.ui.screens.register.model.SignUpRequest
import com.alvevel.ui.screens.register.model.SignUpResponse
import com.base.api.ApiResponse
import com.base.api.errors.BaseError
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Users signed up through the app's own Api, the session stored as the register screens store it, and the stand-in's review switch. */
object Accounts {
    class Account(val data: AuthenticationData, val reply: SignUpResponse) {
        val id: String get() = data.userId
        val token: String get() = data.token
    }

    /** Runs the main looper until the condition holds. */
    fun <T> await(what: String = "a reply", value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "no $what in time" }
            Thread.sleep(20)
        }
    }

    /**
     * One call of the app's Api, waited for; with an account, in that account's session (RetrofitApi sends the
     * stored token in place of the request's; requests take the stored one when made, so make them in start).
     */
    fun <T> call(account: Account? = null, start: ((String, BaseError) -> Unit, (String, ApiResponse<T>) -> Unit) -> Unit): ApiResponse<T> {
        var reply: ApiResponse<T>? = null
        var error: BaseError? = null
        val stored = UserPrefs.get().token
        account?.let { UserPrefs.get().token = it.token }
        try {
            start({ _, e -> error = e }, { _, r -> reply = r })
            return await { error?.let { throw it }; reply }
        } finally {
            UserPrefs.get().token = stored
        }
    }

    /** Signs a user up (reg) and names it (upd_user_inf), as the register screens do. */
    fun signUp(name: String, gender: Int, region: Int = 1): Account {
        StandIn.start()
        val api = MyApplication.get().api
        // the device id that AppRun.start sets
        Settings.Secure.putString(MyApplication.get().contentResolver, Settings.Secure.ANDROID_ID, "5f3c0a9e1d2b4c6a")
        val reply = call<SignUpResponse> { e, s -> api.signUp("reg", SignUpRequest(null, "19950101", gender, "1.0"), e, s) }.data!!
        val data = reply.executeData()
        val account = Account(data, reply)
        check(call<UserInfoUpdateRespone>(account) { e, s ->
            api.updateUserInfo("upd", UserInfoUpdateRequest().apply { token = data.token; userName = name; this.region = region }, e, s)
        }.isSuccess)
        data.userName = name
        data.finishRegister = 1
        return account
    }

    /** Keeps the account's session as RegisterStepTwoPresenter does, so that the app starts signed in. */
    fun signIn(account: Account) {
        firstLaunchPushToken()
        // the server the session belongs to (SplashPresenter signs out a session of another one)
        UserPrefs.get().updateCurrentServer = "product"
        UserPrefs.get().saveSuccessLoginData(account.data, true)
        UserPrefs.get().password = account.reply.passWord ?: ""
        UserPrefs.get().email = account.reply.email
        ReviewPrefs.get().saveSettingReviewMode(account.reply)
    }

    /**
     * What the first launch did before the sign-up: it took the push token, with no account to send it for. Else the
     * push service hands the token over with the stored session while the splash logs in anew, and the backend
     * refuses the one it replaced (Firebase's stand-in keeps its token from the JVM's first test on).
     */
    fun firstLaunchPushToken() {
        FirebaseApp.initializeApp(MyApplication.get())
        FirebaseMessaging.getInstance().token
        shadowOf(MyApplication.get()).clearStartedServices()
    }

    /** Sets the backend's review mode switch. */
    fun reviewMode(on: Boolean) {
        StandIn.start()
        post(URL("http://api.example:9119/"), "{\"api\":\"standin_settings\",\"pass_review\":$on}".toByteArray())
    }

    /** Uploads picture bytes for the account as the app's ImageUploader does; returns the image id. */
    fun uploadImage(account: Account, category: Int): String {
        val reply = post(URL("http://upload.example:9117/api=upl_img_version_2&token=${account.token}&img_cat=$category&sum=0"), byteArrayOf(1, 2, 3))
        return Regex("\"image_id\":\"(\\w+)\"").find(reply)!!.groupValues[1]
    }

    private fun post(url: URL, body: ByteArray): String {
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body) }
        return connection.inputStream.use { String(it.readBytes()) }
    }

    /** Taps an item of the main shell's bottom bar. */
    fun tapBottom(activity: Activity, item: BottomBarTop.ItemBottomBar) {
        val bar = find<BottomBarTop>(activity.window.decorView).firstOrNull() ?: error(AppRun.describe(activity))
        find<BottomBarItem>(bar)[item.ordinal].performClick()
    }

    /** The views of a type under root, in layout order. */
    inline fun <reified V : View> find(root: View): List<V> = all(root).filterIsInstance<V>()

    fun all(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { all(root.getChildAt(it)) } else listOf(root)
}
