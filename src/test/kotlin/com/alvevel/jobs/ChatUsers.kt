package com.alvevel.jobs

import android.os.Looper
import android.provider.Settings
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

    private val clients = mutableListOf<Client>()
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
        call(user, "upd_user_inf", "user_name" to name)
        return user
    }

    /** Calls a backend operation as the user; returns the reply's data. */
    fun call(user: User?, api: String, vararg fields: Pair<String, Any>): JsonObject {
        val request = JsonObject().apply {
            addProperty("api", api)
            user?.let { addProperty("token", it.token) }
            fields.forEach { (k, v) -> if (v is Number) addProperty(k, v) else addProperty(k, v.toString()) }
        }
        val connection = URL("http://api.example:9119/").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(request.toString().toByteArray()) }
        val reply = JsonParser.parseString(connection.inputStream.bufferedReader().readText()).asJsonObject
        check(reply["code"].asInt == 0) { "$api failed: $reply" }
        return reply["data"]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
    }

    /** A chat Client of the app signed in as the user, whose AUTH reply has arrived; the listeners are added first. */
    fun signIn(user: User, vararg listeners: IGenericMessagesListener): Client {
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
        clients += client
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

    /** Closes the clients signed in so far. */
    fun closeAll() {
        clients.forEach { it.dispose() }
        clients.clear()
    }
}
