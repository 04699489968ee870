package com.alvevel.jobs

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alvevel.StandIn
import com.base.utils.Utilities
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import android.view.View
import android.widget.EditText
import com.alvevel.AppRun
import com.alvevel.R
import com.alvevel.ui.screens.first.view.FirstScreenAlvevelActivity
import com.base.api.ApiResponse
import com.base.api.errors.BaseError
import org.robolectric.Shadows.shadowOf

/** Taps and typing on the page that shows, the way a user reaches the account screens. */
object Screens {
    /** The view of the page on top (the top fragment's, else the activity's). */
    fun <V : View> view(activity: Activity, id: Int): V =
        checkNotNull(AppRun.topFragment(activity)?.view?.findViewById<V>(id) ?: activity.findViewById(id)) {
            "no ${activity.resources.getResourceEntryName(id)} on ${AppRun.describe(activity)}"
        }

    /** Taps the view and follows what the app does; returns the activity that shows then. */
    fun tap(activity: Activity, id: Int): Activity {
        view<View>(activity, id).performClick()
        return AppRun.follow(activity)
    }

    fun type(activity: Activity, id: Int, text: String) = view<EditText>(activity, id).setText(text)

    /** Follows the app until the value is there (work on other threads included). */
    fun <T> await(main: Activity, value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            AppRun.follow(main)
            value()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "not in time" }
        }
    }

    /** One call of the app's Api, the main looper run until it answers. */
    fun <T> call(start: ((String, BaseError) -> Unit, (String, ApiResponse<T>) -> Unit) -> Unit): ApiResponse<T> {
        var reply: ApiResponse<T>? = null
        start({ _, e -> throw AssertionError(e.response) }, { _, r -> reply = r })
        val deadline = System.currentTimeMillis() + 15_000
        while (reply == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return reply!!
    }

    /** The message of the alert dialog on top, or null. */
    fun alert(): String? = ShadowDialog.getShownDialogs().lastOrNull { it is AlertDialog && it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Taps a button (DialogInterface.BUTTON_...) of the alert dialog on top and follows what the app does. */
    fun answer(activity: Activity, which: Int): Activity {
        (ShadowDialog.getShownDialogs().last { it is AlertDialog && it.isShowing } as AlertDialog).getButton(which).performClick()
        return AppRun.follow(activity)
    }

    /** A call to the stand-in backend as another device makes it; returns the reply's data. */
    fun backend(api: String, vararg fields: Pair<String, Any?>): JsonElement? {
        StandIn.start()
        val body = JsonObject().apply {
            addProperty("api", api)
            fields.forEach { (k, v) -> if (v is Number) addProperty(k, v) else addProperty(k, v?.toString()) }
        }
        val connection = URL("http://api.example:9119/").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        val reply = JsonParser.parseString(connection.inputStream.use { String(it.readBytes()) }).asJsonObject
        check(reply["code"].asInt == 0) { "$api: $reply" }
        return reply["data"]
    }

    /** An account with an e-mail address and password, made on another device (reg, upd_user_inf, change_email); returns its id. */
    fun emailAccount(email: String, password: String, name: String = "Mail"): String {
        val data = backend("reg", "bir" to "19950101", "gender" to 0)!!.asJsonObject
        val token = data["token"].asString
        backend("upd_user_inf", "token" to token, "user_name" to name, "region" to 1)
        backend("change_email", "token" to token, "email" to email, "old_pwd" to data["pwd"].asString,
            "new_pwd" to Utilities.encryptPassword(password), "original_pwd" to password)
        return data["user_id"].asString
    }

    /**
     * A device with storage and leave to record: as on a device, the app's external files lie in the external storage
     * (Robolectric keeps them apart), and the chat's FileProvider reads its roots afresh, as a new process does (they
     * lie in each test's own folder).
     */
    fun recordingDevice() {
        shadowOf(com.alvevel.MyApplication.get()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        val files = com.alvevel.MyApplication.get().getExternalFilesDir(null)!!.path
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get(files.substringBefore("/Android/data/")))
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // read here, with this test's application (the app hands the provider an application it kept from an earlier test)
        val app = com.alvevel.MyApplication.get()
        val provider = app.packageManager.resolveContentProvider("com.alvevel.provider", 0)!!
        app.contentResolver.acquireContentProviderClient(provider.authority)!!.localContentProvider!!.attachInfo(app, provider)
    }

    /** From the first screen through every register step (no photo); returns the main shell. */
    fun signUp(first: Activity, name: String): Activity {
        check(first is FirstScreenAlvevelActivity) { "not on the first screen: ${AppRun.describe(first)}" }
        var shown = tap(first, R.id.btnSignUp)           // birthday
        shown = tap(shown, R.id.btnRegister)               // reg
        type(shown, R.id.edName, name)
        shown = tap(shown, R.id.btnRegister)               // region
        shown = tap(shown, R.id.btnRegister)               // job
        shown = tap(shown, R.id.btnRegister)               // about
        shown = tap(shown, R.id.btnNext)                   // photo
        shown = tap(shown, R.id.buttonRegister)            // terms
        view<View>(shown, R.id.rbTOS).performClick()
        return tap(shown, R.id.btnRegister)                // upd_user_inf
    }
}
