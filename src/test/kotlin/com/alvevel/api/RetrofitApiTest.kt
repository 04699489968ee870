// ImageUploader is internal to the app module; the test reaches it as the app's own code does
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.alvevel.api

import android.net.Uri
import android.os.Looper
import android.provider.Settings
import com.alvevel.R
import com.alvevel.StandIn
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ImageRequest
import com.alvevel.ui.models.UploadImageRequest
import com.alvevel.ui.models.UploadImageResponse
import com.alvevel.ui.screens.first.model.LoginResponse
import com.alvevel.ui.screens.loginemail.model.request.LoginByEmailVer2Request
import com.alvevel.ui.screens.register.model.SignUpRequest
import com.alvevel.ui.screens.register.model.SignUpResponse
import com.alvevel.ui.screens.splash.models.request.GetUpdateInfoFlagRequest
import com.alvevel.ui.screens.splash.models.response.GetUpdateInfoFlag
import com.alvevel.api.errors.RetrofitImageApi
import com.base.api.ApiResponse
import com.base.api.uploader.ImageUploader
import com.base.utils.DialogUtil
import com.base.utils.Utilities
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * The app's own RetrofitApi (as MyApplication creates it) against the stand-in backend, with
 * MyApplication as the application.
 */
@RunWith(RobolectricTestRunner::class)
class RetrofitApiTest {
    /**
     * Built anew in setUp for every test. Tests that need a call outside RetrofitCallback's
     * handling build a second RetrofitApi and use its retrofitService directly.
     */
    private lateinit var api: RetrofitApi

    @Before
    fun setUp() {
        // StandIn.start() runs before RetrofitApi() is constructed, so the Api is created with
        // StandIn already started.
        StandIn.start()
        // A device has an ANDROID_ID; the requests send it as their device id
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        api = RetrofitApi()
    }

    @Test
    fun signUpThenLogInGivesATokenThatTheNextCallCarries() {
        // signUp asserts code 0 and returns the reply's data; its email and passWord are what the
        // log-in sends.
        val account = signUp()
        val login = await<ApiResponse<LoginResponse>> { done ->
            api.loginWithEmail("login", LoginByEmailVer2Request(account.email!!, account.passWord!!, "1.0"), failOnError, { _, r -> done(r) })
        }
        // 0 is the code these tests expect on every successful reply.
        assertEquals(0, login.code)
        // The session has to be stored before the next call, because the token sent comes from
        // UserPrefs and not from the request.
        storeSession(login.data!!, account)

        // The request is built with another token; the app's interceptor sends the stored one
        val flags = await<ApiResponse<GetUpdateInfoFlag>> { done ->
            api.loaderGetUpdateInfoFlag("flags", GetUpdateInfoFlagRequest("not-the-session"), failOnError, { _, r -> done(r) })
        }
        assertEquals(0, flags.code)
    }

    @Test
    fun aWrongPasswordComesBackAsTheIncorrectPasswordMessage() {
        val account = signUp()
        val login = await<ApiResponse<LoginResponse>> { done ->
            api.loginWithEmail("login", LoginByEmailVer2Request(account.email!!, Utilities.encryptPassword("wrong"), "1.0"), failOnError, { _, r -> done(r) })
        }
        // Compares the string resource that DialogUtil.getMesageFromCode picks for the reply code,
        // not the raw code.
        assertEquals(R.string.msg_common_password_is_incorrect, DialogUtil.getMesageFromCode(login.code))
    }

    @Test
    fun anExpiredTokenIsRenewedByLoggingInAgainAndTheCallRepeated() {
        val account = signUp()
        val first = await<ApiResponse<LoginResponse>> { done ->
            api.loginWithEmail("login", LoginByEmailVer2Request(account.email!!, account.passWord!!, "1.0"), failOnError, { _, r -> done(r) })
        }
        storeSession(first.data!!, account)
        // The first session's token is kept before the second log-in replaces it at the backend.
        val expired = UserPrefs.get().token
        // Logging in elsewhere ends the stored session
        RetrofitApi().retrofitService.loginWithEmail(LoginByEmailVer2Request(account.email!!, account.passWord!!, "1.0")).execute()

        val flags = await<ApiResponse<GetUpdateInfoFlag>> { done ->
            api.loaderGetUpdateInfoFlag("flags", GetUpdateInfoFlagRequest(expired ?: ""), failOnError, { _, r -> done(r) })
        }
        // Success plus a different stored token shows that the re-login used the email and
        // password saved by storeSession, stored the new token and repeated the call.
        assertEquals(0, flags.code)
        assertNotEquals(expired, UserPrefs.get().token)
    }

    @Test
    fun anUploadedImageDownloadsWithTheSameBytes() {
        val token = logIn(signUp())
        // Eight bytes, including 0 and the Byte extremes 127 and -128, so any text or unsigned
        // conversion of the bytes would show in the comparison.
        val bytes = byteArrayOf(1, 2, 3, 4, 5, 0, 127, -128)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "avatar.jpg").apply { writeBytes(bytes) }

        // ImageUploader gets three callbacks: the first is ignored, the second hands the reply to
        // done, and the third fails with the error code.
        val uploaded = await<ApiResponse<UploadImageResponse>> { done ->
            ImageUploader({}, { done(it) }, { code -> fail("upload failed: $code") })
                .execute(UploadImageRequest(token, UploadImageRequest.AVATAR, Uri.fromFile(file), "sum"))
        }
        // Fetches the ORIGINAL of the uploaded imgId through a plain Callback whose onResponse
        // reads the whole body.
        val downloaded = await<ByteArray> { done ->
            RetrofitImageApi().downloadImage("download", ImageRequest(token, ImageRequest.ORIGINAL, uploaded.data!!.imgId),
                object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) = fail(t.toString())
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) = done(response.body()!!.bytes())
                })
        }
        assertArrayEquals(bytes, downloaded)
    }

    @Test
    fun aReplyWithoutABodyReachesTheErrorCallback() {
        // An HTTP 500 reply is passed straight to onResponse with a null call. Only the error
        // lambda may answer, and its BaseError ends the wait.
        await<com.base.api.errors.BaseError> { done ->
            RetrofitCallback<ApiResponse<GetUpdateInfoFlag>>("flags", { _, error -> done(error) }, { _, _ -> fail("a reply without a body succeeded") })
                .onResponse(null, Response.error(500, "".toResponseBody()))
        }
    }

    @Test
    fun aCodeSevenIsAnsweredOnceWithTheCallRepeatedAfterTheNewBackendSetting() {
        val token = logIn(signUp())
        val codes = mutableListOf<Int>()
        // Lambda order is error first, success second; each success appends its code to codes.
        val callback = RetrofitCallback<ApiResponse<GetUpdateInfoFlag>>("flags", failOnError, { _, r -> codes += r.code })
        // The real Call is passed so that the callback can repeat it.
        val call = RetrofitApi().retrofitService.loaderGetUpdateInfoFlag(GetUpdateInfoFlagRequest(token))
        // onResponse runs on its own thread, and join() waits for it, so everything it posts is
        // queued before idle() runs.
        Thread { callback.onResponse(call, Response.success(ApiResponse(7))) }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one success with code 0: the code-7 reply itself never reaches the success
        // lambda, and the repeated call is answered once.
        assertEquals(listOf(0), codes)
    }

    private fun signUp(): SignUpResponse {
        val reply = await<ApiResponse<SignUpResponse>> { done ->
            api.signUp("reg", SignUpRequest(null, "19950101", 0, "1.0"), failOnError, { _, r -> done(r) })
        }
        assertEquals(0, reply.code)
        return reply.data!!
    }

    /**
     * Returns the token as saveSuccessLoginData stored it, which the upload and download requests
     * carry.
     */
    private fun logIn(account: SignUpResponse): String {
        val login = await<ApiResponse<LoginResponse>> { done ->
            api.loginWithEmail("login", LoginByEmailVer2Request(account.email!!, account.passWord!!, "1.0"), failOnError, { _, r -> done(r) })
        }
        storeSession(login.data!!, account)
        return UserPrefs.get().token
    }

    /** What the sign-up and log-in screens store: the session, and the credentials for a re-login. */
    private fun storeSession(login: LoginResponse, account: SignUpResponse) {
        // preExcuteData is called before authenData is read, in the same order as the screens.
        login.preExcuteData()
        UserPrefs.get().saveSuccessLoginData(login.authenData, true)
        UserPrefs.get().password = account.passWord
        UserPrefs.get().email = account.email
    }

    /**
     * Turns any error callback into a test failure that carries the error's text.
     */
    private val failOnError: (String, com.base.api.errors.BaseError) -> Unit = { _, error -> fail(error.toString()) }

    /** Runs the call and idles the main looper (where RetrofitCallback posts) until it answers. */
    private fun <T> await(call: (done: (T) -> Unit) -> Unit): T {
        // result is Any? with a separate answered flag, so a callback that delivers null still
        // ends the wait.
        var result: Any? = null
        var answered = false
        call { result = it; answered = true }
        // The 30 s deadline is checked after each looper idle, with a 10 ms sleep between rounds.
        val deadline = System.currentTimeMillis() + 30_000
        while (!answered) {
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > deadline) fail("no answer from the stand-in")
            Thread.sleep(10)
        }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }
}
