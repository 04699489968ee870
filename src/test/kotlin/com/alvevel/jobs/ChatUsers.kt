package com.alvevel.jobs

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.alvevel.AppRun
import com.alvevel.R
import com.alvevel.customview.BottomBarItem
import com.alvevel.customview.BottomBarTop
import com.alvevel.ui.screens.chat.passiveViews.ChatAlvevelFragment
import com.app.voipengine.VoIPEngine
import org.robolectric.shadows.ShadowDialog
import com.alvevel.MyApplication
import com.alvevel.StandIn
import com.alvevel.chat.client.Client
import com.alvevel.chat.listeners.IAuthenListener
import com.alvevel.chat.listeners.IConnectedListener
import com.alvevel.chat.listeners.IGenericMessagesListener
import com.alvevel.chat.listeners.IMessageStatusListener
import com.alvevel.chat.message.Message
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.editprofile.model.UserInfoUpdateRequest
import com.alvevel.ui.screens.register.model.SignUpRequest
import com.alvevel.ui.screens.register.model.SignUpResponse
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The users of the chat and call jobs: the app's own user, signed up through the app's Api and stored as the
 * register screens store it (RegisterStepTwoPresenter, RegisterFinalStepPresenter), and partners, signed up on the
 * stand-in backend and signed in to the chat through the app's own chat Client, as ChatManager does.
 */
object ChatUsers {
    class User(val id: String, val token: String)

    /** Each partner's signed-in client, by user id. */
    private val clients = mutableMapOf<String, Client>()
    /** The ids of the messages that the chat server confirmed to a partner's client. */
    private val taken = mutableSetOf<String>()

    /** Runs the main looper (where the Api answers) until the condition holds. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Signs the app's user up with a name, as the registration screens do; AppRun.start() then opens the main shell. */
    fun signUpAppUser(gender: Int, name: String): User {
        StandIn.start()
        // the device's id, which sign-up sends (AppRun.start sets the same)
        Settings.Secure.putString(MyApplication.get().contentResolver, Settings.Secure.ANDROID_ID, "5f3c0a9e1d2b4c6a")
        Accounts.firstLaunchPushToken()
        UserPrefs.get().updateCurrentServer = "product"
        val api = MyApplication.get().api
        var signUp: SignUpResponse? = null
        api.signUp("sign.up", SignUpRequest(null, "19900101", gender, "1.0"), { _, e -> error("sign-up: $e") }) { _, r ->
            signUp = r.data ?: error("sign-up code ${r.code}")
        }
        waitFor("sign-up") { signUp != null }
        UserPrefs.get().newlyAccount = true
        UserPrefs.get().saveSuccessLoginData(signUp!!.executeData(), true)
        UserPrefs.get().password = signUp!!.passWord ?: ""
        UserPrefs.get().email = signUp!!.email
        ReviewPrefs.get().saveSettingReviewMode(signUp!!)
        var done = false
        val request = UserInfoUpdateRequest().apply {
            token = UserPrefs.get().token
            userName = name
            this.gender = gender
            region = 1
            job = 0
        }
        api.updateUserInfo("update.user.info", request, { _, e -> error("upd_user_inf: $e") }) { _, r ->
            UserPrefs.get().userName = name
            UserPrefs.get().finishRegister = r.data!!.finishRegisterFlag
            UserPrefs.get().ageVerification = r.data!!.verificationFlag
            done = true
        }
        waitFor("profile") { done }
        return User(UserPrefs.get().userId!!, UserPrefs.get().token!!)
    }

    /** The app's user with the session the app holds now (the start's log-in renews it). */
    fun appUser() = User(UserPrefs.get().userId!!, UserPrefs.get().token!!)

    /** A partner: signed up on the stand-in backend, with a name. */
    fun signUpPartner(gender: Int, name: String): User {
        StandIn.start()
        val data = call(null, "reg", "bir" to "19920202", "gender" to gender)
        val user = User(data["user_id"].asString, data["token"].asString)
        call(user, "upd_user_inf", "user_name" to name, "region" to 1, "job" to 0)
        return user
    }

    /** Switches the stand-in backend's review mode, as its operator would (standin_settings). */
    fun reviewMode(on: Boolean) {
        StandIn.start()
        request(null, "standin_settings", "pass_review" to on)
    }

    /** The user's call log of the stand-in (type 1 made, 2 received). */
    fun callLog(user: User, type: Int) = request(user, "get_call_log", "type" to type)["data"].asJsonArray

    /** Calls a backend operation as the user; returns the reply's data. */
    fun call(user: User?, api: String, vararg fields: Pair<String, Any>): JsonObject =
        request(user, api, *fields)["data"]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()

    private fun request(user: User?, api: String, vararg fields: Pair<String, Any>, tries: Int = 50): JsonObject {
        // the app's user: the session the app holds at this moment (a log-in of the app renews it)
        val token = if (user != null && user.id == UserPrefs.get().userId) UserPrefs.get().token else user?.token
        val request = JsonObject().apply {
            addProperty("api", api)
            token?.let { addProperty("token", it) }
            fields.forEach { (k, v) -> if (v is Number) addProperty(k, v) else if (v is Boolean) addProperty(k, v) else addProperty(k, v.toString()) }
        }
        val connection = URL("http://api.example:9119/").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(request.toString().toByteArray()) }
        val reply = JsonParser.parseString(connection.inputStream.bufferedReader().readText()).asJsonObject
        if (reply["code"].asInt == 3 && token != user?.token && tries > 0) {
            Thread.sleep(100) // the app is logging in again: its new session comes
            return request(user, api, *fields, tries = tries - 1)
        }
        check(reply["code"].asInt == 0) { "$api failed: $reply" }
        return reply
    }

    /** A chat Client of the app signed in as the user, whose AUTH reply has arrived; the listeners are added first. */
    fun signIn(user: User, vararg listeners: IGenericMessagesListener): Client {
        // the chat server keeps one connection a user and drops the earlier one, which would connect and sign in again
        clients.remove(user.id)?.dispose()
        val client = Client("http://msg.example", 9111)
        val authenticated = CountDownLatch(1)
        client.addAuthenListener(object : IAuthenListener {
            override fun handle(message: Message) {
                authenticated.countDown()
            }
        })
        client.addMessgeStatusListener(object : IMessageStatusListener {
            override fun handle(message: Message) {
                synchronized(taken) { taken += message.value.orEmpty().substringBefore("|") }
            }
        })
        listeners.forEach { client.addGenericMessageListener(it) }
        client.addConnectedListener(object : IConnectedListener {
            override fun onConnected() {
                client.sendMessage(Message.makeAuthenMessage(user.id, user.token))
            }
        })
        client.connect()
        check(authenticated.await(20, TimeUnit.SECONDS)) { "no AUTH reply for user ${user.id}" }
        clients[user.id] = client
        return client
    }

    /** Sends a message from a partner's client and waits until the chat server has taken it. */
    fun send(client: Client, message: Message) {
        check(client.sendMessage(message))
        val deadline = System.currentTimeMillis() + 20_000
        while (synchronized(taken) { message.id !in taken }) {
            check(System.currentTimeMillis() < deadline) { "the chat server did not take ${message.id}" }
            Thread.sleep(20)
        }
    }

    /**
     * The partner sends a chat file as the app does: the file's start frame (value the type: p, v or a), its upload to
     * the file server, the finished frame "<start id>|<type>|<file id>|<last>" (last: the file's name; a voice clip's
     * seconds). Returns the file id.
     */
    fun sendFile(partner: User, to: String, type: String, bytes: ByteArray, last: String): String {
        val client = signIn(partner)
        val start = Message.makeMediaMessage(java.util.Date(), partner.id, to, type)
        send(client, start)
        val upload = URL("http://server.chatapp.example:9117/api=upl_file_version_2&token=${partner.token}&sum=0&size=${bytes.size}&time=0")
            .openConnection() as HttpURLConnection
        upload.requestMethod = "POST"
        upload.doOutput = true
        upload.outputStream.use { it.write(bytes) }
        val fileId = JsonParser.parseString(upload.inputStream.bufferedReader().readText()).asJsonObject["data"].asJsonObject["file_id"].asString
        send(client, Message.makeMediaMessage(java.util.Date(), partner.id, to, "${start.id}|$type|$fileId|$last"))
        return fileId
    }

    /** The partner's phone for calls: a VoIPEngine of its own, fed by the partner's Client, as CallService does. */
    fun engine(client: Client): VoIPEngine {
        val constructor = VoIPEngine::class.java.getDeclaredConstructor(Context::class.java, String::class.java)
        constructor.isAccessible = true
        val engine = constructor.newInstance(MyApplication.get(), "key")
        client.socket.off(Client.CALL_MESSAGE_EVENT)
        client.socket.on(Client.CALL_MESSAGE_EVENT) { args -> engine.onReceiveSignal(args[0].toString()) }
        engine.setVoIPSignalListener { client.sendCallMessage(it) }
        return engine
    }

    /** Taps an item of the main shell's bottom bar. */
    fun tab(main: Activity, item: BottomBarTop.ItemBottomBar) {
        val bar = main.findViewById<BottomBarTop>(R.id.bottomBarMain)
        (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<BottomBarItem>().first { it.type == item }.performClick()
        AppRun.follow(main)
    }

    /** Opens the conversation on top of the CONVERSATION tab. */
    fun openChat(main: Activity): ChatAlvevelFragment {
        tab(main, BottomBarTop.ItemBottomBar.CONVERSATION)
        main.findViewById<RecyclerView>(R.id.recyclerViewConversation).getChildAt(0).performClick()
        AppRun.follow(main)
        return AppRun.topFragment(main) as ChatAlvevelFragment
    }

    /** Both users have each other as favourites (what review mode asks of a chat or call). */
    fun mutualFavourites(partner: User) {
        call(appUser(), "add_fav", "req_user_id" to partner.id)
        call(partner, "add_fav", "req_user_id" to appUser().id)
    }

    /** Taps the positive button of the dialog on top; returns the activity shown then. */
    fun confirm(activity: Activity): Activity {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return AppRun.follow(activity)
    }

    /** Closes the clients signed in so far. */
    fun closeAll() {
        clients.values.forEach { it.dispose() }
        clients.clear()
    }
}
