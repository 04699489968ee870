/*
 * Drives the app's account screens the way a user would. Screens.tap, type and answer step through
 * the activities, Screens.alert reads the dialog text, and AppRun starts, restarts and follows the
 * app. Each check compares the activity shown, the alert text against string resources, or what
 * the backend reports through get_user_inf. Backend state such as accounts, review switches and
 * mailed codes is set or read with Screens.backend. Most tests end with AppRun.restart to check
 * that the stored session outlives a new start.
 */
package com.alvevel.jobs

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.alvevel.AppRun
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.jobs.Screens.alert
import com.alvevel.jobs.Screens.answer
import com.alvevel.jobs.Screens.backend
import com.alvevel.jobs.Screens.tap
import com.alvevel.jobs.Screens.type
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.backstage.models.UserInfoRequest
import com.alvevel.ui.screens.backstage.models.UserInfoResponse
import com.alvevel.ui.screens.checkcodeforgot.CheckCodeForgotAlvevelActivity
import com.alvevel.ui.screens.first.view.FirstScreenAlvevelActivity
import com.alvevel.ui.screens.forgotpass.ForgotPassAlvevelActivity
import com.alvevel.ui.screens.loginemail.LoginEmailAlvevelActivity
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.register.view.RegisterAlvevelActivity
import com.alvevel.ui.screens.register.view.RegisterReviewModeFragment
import com.alvevel.ui.screens.register.view.RegisterStepThreeFragment
import com.alvevel.ui.screens.settings.view.SettingsAlvevelFragment
import com.alvevel.ui.screens.supportlogout.view.SupportLogoutAlvevelActivity
import com.base.utils.Utilities
import com.gui.mediapicker.MediaItem
import com.gui.mediapicker.MediaPickerActivityTest
import com.gui.mediapicker.activities.MediaPickerActivity
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** The account jobs from the app's start: sign-up, log-in, password reset, forced log-out, e-mail and password, deactivation. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * Runs before every test, so each one starts from what AppRun.newInstall sets up and creates
     * its own accounts.
     */
    @Before
    fun newInstall() = AppRun.newInstall()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Appends up to nine digits of System.nanoTime(), for example "Ann" plus "123456789". This
     * keeps names and e-mail addresses from repeating across tests on the same backend.
     */
    private fun unique(prefix: String) = "$prefix${System.nanoTime() % 1_000_000_000}"
    /**
     * With no arguments it calls getString(id). Otherwise it formats, as in
     * string(R.string.email_length_must_than, 150).
     */
    private fun string(id: Int, vararg args: Any): String = if (args.isEmpty()) app.getString(id) else app.getString(id, *args)

    /**
     * AppRun.describe(shown) is the failure message, so a wrong screen is reported with what was
     * actually shown.
     */
    private fun assertShows(type: Class<*>, shown: Activity) = assertTrue(AppRun.describe(shown), type.isInstance(shown))

    /** The app's own view of the account, from the stand-in (get_user_inf). */
    private fun accountInfo(): UserInfoResponse = Screens.call<UserInfoResponse> { e, s ->
        MyApplication.get().api.userInfo("info", UserInfoRequest(UserPrefs.get().token), e, s)
    }.data!!

    /** Lets the delayed log-out of BaseActivityPresenter (1.5 s) run. */
    private fun afterForcedLogout(shown: Activity): Activity {
        // Idles 1600 ms, the presenter's 1500 ms delay plus 100 ms. AppRun.follow then picks up
        // whatever activity the log-out started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        return AppRun.follow(shown)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the screen decodes the picked photo
    fun signUpWithPhoto() {
        val name = unique("Ann")
        // Each tap returns the activity shown afterwards, so shown is reassigned whenever a tap
        // may change screens.
        var shown = tap(AppRun.start(), R.id.btnSignUp)
        shown = tap(shown, R.id.btnRegister)
        type(shown, R.id.edName, name)
        // Three more btnRegister taps step through the register pages before the edData text.
        shown = tap(shown, R.id.btnRegister)
        shown = tap(shown, R.id.btnRegister)
        shown = tap(shown, R.id.btnRegister)
        type(shown, R.id.edData, "Hello")
        shown = tap(shown, R.id.btnNext)

        // the photo: the picker opens and hands back a cropped picture
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Registers an in-memory provider under MediaStore.AUTHORITY, so the picker's media
        // queries are answered without a device store.
        Robolectric.setupContentProvider(MediaPickerActivityTest.InMemoryMediaProvider::class.java, MediaStore.AUTHORITY)
        val picker = tap(shown, R.id.ivAvatar)
        assertShows(MediaPickerActivity::class.java, picker)
        val photo = File(app.cacheDir, "avatar.png")
        // Writes a real 8×8 RGB PNG so the screen has a decodable picture, which is why the test
        // runs with native graphics.
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo)
        // uriCropped points at the same file, so the crop result is the photo itself.
        val item = MediaItem(MediaItem.TYPE_PHOTO, Uri.fromFile(photo)).apply { uriCropped = Uri.fromFile(photo) }
        val result = Intent().putParcelableArrayListExtra(MediaPickerActivity.EXTRA_MEDIA_SELECTED, arrayListOf(item))
        // Delivers RESULT_OK for the picker's own intent, as if the picker had finished with this
        // one selected item.
        shadowOf(shown).receiveResult(picker.intent, Activity.RESULT_OK, result)
        shown = tap(shown, R.id.buttonRegister)
        // The terms checkbox is clicked directly; only the final btnRegister tap moves on to the
        // main shell.
        Screens.view<android.view.View>(shown, R.id.rbTOS).performClick()
        shown = tap(shown, R.id.btnRegister)

        assertShows(MainAlvevelActivity::class.java, shown)
        val info = accountInfo()
        assertEquals(name, info.userName)
        assertEquals(info.avataId, UserPrefs.get().avatarId)
        assertTrue(info.avataId.isNotEmpty())
        // Starting again must land in the main shell, so the session was stored.
        assertShows(MainAlvevelActivity::class.java, AppRun.restart())
    }

    @Test
    fun unfinishedSignUpResumesOnNextStart() {
        // Only the sign-up button and the first register step are tapped before the restart.
        tap(tap(AppRun.start(), R.id.btnSignUp), R.id.btnRegister)
        var shown = AppRun.restart()
        assertShows(RegisterAlvevelActivity::class.java, shown)
        // The restart resumes at RegisterStepThreeFragment, the page with edName.
        assertTrue(AppRun.describe(shown), AppRun.topFragment(shown) is RegisterStepThreeFragment)
        type(shown, R.id.edName, "Later")
        // Runs the remaining steps in the same order as signUpWithPhoto but with no edData text
        // and no photo.
        for (id in listOf(R.id.btnRegister, R.id.btnRegister, R.id.btnRegister, R.id.btnNext, R.id.buttonRegister)) shown = tap(shown, id)
        Screens.view<android.view.View>(shown, R.id.rbTOS).performClick()
        assertShows(MainAlvevelActivity::class.java, tap(shown, R.id.btnRegister))
    }

    @Test
    fun signUpNameChecks() {
        var shown = tap(tap(AppRun.start(), R.id.btnSignUp), R.id.btnRegister)
        // A name of spacing characters only must count as empty.
        type(shown, R.id.edName, "\u3000 ")
        shown = tap(shown, R.id.btnRegister)
        assertEquals(string(R.string.name_is_empty), alert())
        // The dialog's positive button is answered before the next input, and the activity it
        // returns is kept.
        shown = answer(shown, DialogInterface.BUTTON_POSITIVE)
        type(shown, R.id.edName, "abcdefghijklmnopq")
        assertEquals(string(R.string.profile_name_too_long), alert())
        assertEquals("abcdefghijklmn", Screens.view<android.widget.EditText>(shown, R.id.edName).text.toString())
    }

    @Test
    fun signUpInReviewMode() {
        // The switch is reset in finally so that later tests see the backend without it, even when
        // an assertion here fails.
        backend("standin_settings", "turn_off_user_info" to true)
        try {
            val name = unique("Rev")
            var shown = tap(AppRun.start(), R.id.btnSignUp)
            // With the switch on, the sign-up button opens RegisterReviewModeFragment directly:
            // one page with the name and the terms.
            assertTrue(AppRun.topFragment(shown) is RegisterReviewModeFragment)
            type(shown, R.id.edName, name)
            Screens.view<android.view.View>(shown, R.id.rbTOS).performClick()
            shown = tap(shown, R.id.btnRegister)
            assertShows(MainAlvevelActivity::class.java, shown)
            assertEquals(name, accountInfo().userName)
        } finally {
            backend("standin_settings", "turn_off_user_info" to false)
        }
    }

    @Test
    fun logInWithEmail() {
        val email = unique("log") + "@mail.example"
        // Screens.emailAccount creates an account with this address and password and returns its
        // user id, which the add_fav call below uses.
        val id = Screens.emailAccount(email, "secret1")
        // favourited by Hana since
        backend("add_fav", "token" to backend("reg", "bir" to "19950101", "gender" to 1)!!.asJsonObject["token"].asString, "req_user_id" to id)
        val login = tap(AppRun.start(), R.id.btnLogin)
        assertShows(LoginEmailAlvevelActivity::class.java, login)
        // Types both fields afresh each time, so no value is carried over from the previous check.
        fun attempt(email: String, password: String): Activity {
            type(login, R.id.etEmail, email)
            type(login, R.id.etPassWord, password)
            return tap(login, R.id.buttonLogin)
        }
        // The inputs are built to fail one check each. 140 letters plus "@mail.example" (13) makes
        // 153 characters, over 150. "12345" is 5 characters, under the range 6 to 12. "wrong12"
        // has a valid length, so only the backend can reject it.
        val checks = listOf(
            Pair("", "secret1") to string(R.string.email_is_empty),
            Pair("no-at-sign", "secret1") to string(R.string.email_invalid_format),
            Pair("a".repeat(140) + "@mail.example", "secret1") to string(R.string.email_length_must_than, 150),
            Pair(email, "") to string(R.string.error_empty_pass),
            Pair(email, "12345") to String.format(string(R.string.password_length_must_than), 6, 12),
            Pair(email, "wrong12") to string(R.string.msg_common_password_is_incorrect),
        )
        // Each alert is dismissed with the positive button before the next attempt, or alert()
        // would read a stale dialog.
        for ((input, message) in checks) {
            attempt(input.first, input.second)
            assertEquals(message, alert())
            answer(login, DialogInterface.BUTTON_POSITIVE)
        }
        val shown = attempt(email, "secret1")
        assertShows(MainAlvevelActivity::class.java, shown)
        assertEquals(email, UserPrefs.get().email)
        // the log-in's count of who favourited the user (the favourites tab shows it until its own load)
        assertEquals(1, UserPrefs.get().numberFavoritedMe)
        assertShows(MainAlvevelActivity::class.java, AppRun.restart())
    }

    @Test
    fun forgotPassword() {
        val email = unique("fgt") + "@mail.example"
        Screens.emailAccount(email, "before1")
        val forgot = tap(tap(AppRun.start(), R.id.btnLogin), R.id.tvForgotPass)
        assertShows(ForgotPassAlvevelActivity::class.java, forgot)
        // An empty address is refused on the screen. An address with no account reaches the
        // backend and is refused there.
        for ((input, message) in listOf("" to string(R.string.email_is_empty), "nobody@mail.example" to string(R.string.msg_common_email_not_found))) {
            type(forgot, R.id.activity_forgotpassword_sendemail_edt_email, input)
            tap(forgot, R.id.activity_forgotpassword_sendemail_btn)
            assertEquals(message, alert())
            answer(forgot, DialogInterface.BUTTON_POSITIVE)
        }
        type(forgot, R.id.activity_forgotpassword_sendemail_edt_email, email)
        tap(forgot, R.id.activity_forgotpassword_sendemail_btn)
        // Sending the code shows a dialog; its positive button opens the check-code screen.
        val check = answer(forgot, DialogInterface.BUTTON_POSITIVE)
        assertShows(CheckCodeForgotAlvevelActivity::class.java, check)

        // the code as the mail printed by the stand-in gives it
        val code = Regex("password: (\\d{6})").find(backend("standin_outbox", "email" to email)!!.asString)!!.groupValues[1]
        val checks = listOf(
            Pair("", "after12") to string(R.string.verify_code_is_empty),
            Pair(code, "") to string(R.string.new_password_is_empty_message),
            Pair(code, "12345") to string(R.string.password_out_of_range),
            Pair("000000".takeIf { it != code } ?: "111111", "after12") to string(R.string.msg_common_incorrect_code),
        )
        for ((input, message) in checks) {
            type(check, R.id.edtVerifyCode, input.first)
            type(check, R.id.edtNewPassword, input.second)
            tap(check, R.id.btnSentForgotPasswordSendEmail)
            assertEquals(message, alert())
            answer(check, DialogInterface.BUTTON_POSITIVE)
        }
        type(check, R.id.edtVerifyCode, code)
        type(check, R.id.edtNewPassword, "after12")
        // The right code with "after12" (7 characters) signs the user straight into the main
        // shell.
        val shown = tap(check, R.id.btnSentForgotPasswordSendEmail)
        assertShows(MainAlvevelActivity::class.java, shown)
        assertShows(MainAlvevelActivity::class.java, AppRun.restart())
    }

    @Test
    fun supportAfterForcedLogout() {
        val email = unique("sup") + "@mail.example"
        Screens.emailAccount(email, "first12")
        val login = tap(AppRun.start(), R.id.btnLogin)
        type(login, R.id.etEmail, email)
        type(login, R.id.etPassWord, "first12")
        var shown = tap(login, R.id.buttonLogin)
        assertShows(MainAlvevelActivity::class.java, shown)

        // the password is changed on another device: this one's session and password are stale
        val other = backend("login_version_2", "email" to email, "pwd" to Utilities.encryptPassword("first12"))!!.asJsonObject
        backend("chg_pwd", "token" to other["token"].asString, "old_pwd" to Utilities.encryptPassword("first12"),
            "new_pwd" to Utilities.encryptPassword("second1"))
        // After the password change, the restart's delayed forced log-out lands on
        // SupportLogoutAlvevelActivity.
        shown = afterForcedLogout(AppRun.restart())
        assertShows(SupportLogoutAlvevelActivity::class.java, shown)

        // re-login with the stored password is refused; the mail to support names the user
        assertShows(SupportLogoutAlvevelActivity::class.java, tap(shown, R.id.btnRelogin))
        Screens.view<android.view.View>(shown, R.id.tvSupport).performClick()
        // The started intent wraps the mail in EXTRA_INTENT, as a chooser intent does.
        val mail = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains(UserPrefs.get().userId))

        // A manual log-in with the new password "second1" gets past the forced log-out.
        val again = tap(shown, R.id.tvLogin)
        assertShows(LoginEmailAlvevelActivity::class.java, again)
        type(again, R.id.etEmail, email)
        type(again, R.id.etPassWord, "second1")
        assertShows(MainAlvevelActivity::class.java, tap(again, R.id.buttonLogin))
    }

    /** The settings page of the main shell, as its home page opens it. */
    private fun settings(main: Activity): Activity {
        // The route to settings depends on the home page. From RecorderTopFragment it is the
        // action bar's right button; otherwise it is the MY_PAGE bottom tab and then imvSetting.
        val shown = if (AppRun.topFragment(main) is com.alvevel.ui.screens.recorder.view.RecorderTopFragment) {
            tap(main, R.id.actionbarRight)
        } else {
            // Accounts.tapBottom clicks the bar item at item.ordinal, so the enum order must match
            // the bar's layout order.
            Accounts.tapBottom(main, com.alvevel.customview.BottomBarTop.ItemBottomBar.MY_PAGE)
            // AppRun.follow(main) picks up the screen after the tab change before imvSetting is
            // tapped.
            tap(AppRun.follow(main), R.id.imvSetting)
        }
        assertTrue(AppRun.describe(shown), AppRun.topFragment(shown) is SettingsAlvevelFragment)
        return shown
    }

    @Test
    fun changeEmailAndPassword() {
        val email = unique("chg") + "@mail.example"
        // Screens.signUp makes a fresh account through the screens, so the first form (no e-mail
        // yet) opens.
        var shown = tap(settings(Screens.signUp(AppRun.start(), unique("Chg"))), R.id.settingAccount)
        fun fill(vararg fields: Pair<Int, String>): String? {
            fields.forEach { (id, text) -> type(shown, id, text) }
            tap(shown, R.id.actionbarRight)
            return alert()
        }
        // the first form: register an e-mail address and a password
        assertEquals(string(R.string.email_is_empty_message), fill(R.id.etChangePasswordNewEmail to ""))
        answer(shown, DialogInterface.BUTTON_POSITIVE)
        assertEquals(string(R.string.email_invalid_format), fill(R.id.etChangePasswordNewEmail to "bad"))
        answer(shown, DialogInterface.BUTTON_POSITIVE)
        assertEquals(string(R.string.new_password_is_empty_message), fill(R.id.etChangePasswordNewEmail to email, R.id.etChangePasswordNewPassword to ""))
        answer(shown, DialogInterface.BUTTON_POSITIVE)
        assertEquals(string(R.string.password_out_of_range), fill(R.id.etChangePasswordNewPassword to "123"))
        answer(shown, DialogInterface.BUTTON_POSITIVE)
        // "abc123" and "abc124" differ in the last character, so only the retype check fails.
        assertEquals(string(R.string.retype_password_is_not_the_same), fill(R.id.etChangePasswordNewPassword to "abc123", R.id.etChangePasswordConfirmPassword to "abc124"))
        answer(shown, DialogInterface.BUTTON_POSITIVE)
        assertEquals(string(R.string.change_email_password_success), fill(R.id.etChangePasswordConfirmPassword to "abc123"))
        shown = answer(shown, DialogInterface.BUTTON_POSITIVE)
        // The backend now reports the new address as the user's e-mail.
        assertEquals(email, accountInfo().userEmail)

        // the second form: the current password changes it
        shown = AppRun.restart()
        assertShows(MainAlvevelActivity::class.java, shown)
        shown = tap(settings(shown), R.id.settingAccount)
        assertEquals(string(R.string.old_password_is_empty_message), fill(R.id.etChangePasswordNewEmail to "", R.id.etChangePasswordOldPassword to ""))
        answer(shown, DialogInterface.BUTTON_POSITIVE)
        // "wrong1" is refused by the backend even though the new and confirmed passwords agree.
        assertEquals(string(R.string.msg_common_password_is_incorrect),
            fill(R.id.etChangePasswordOldPassword to "wrong1", R.id.etChangePasswordNewPassword to "xyz789", R.id.etChangePasswordConfirmPassword to "xyz789"))
        answer(shown, DialogInterface.BUTTON_POSITIVE)
        // "abc123" is the password set by the first form.
        assertEquals(string(R.string.change_email_password_success), fill(R.id.etChangePasswordOldPassword to "abc123"))
        shown = answer(shown, DialogInterface.BUTTON_POSITIVE)
        assertShows(MainAlvevelActivity::class.java, AppRun.restart())
        // the new password logs in
        backend("login_version_2", "email" to email, "pwd" to Utilities.encryptPassword("xyz789"))
    }

    @Test
    fun deactivateAccount() {
        val email = unique("bye") + "@mail.example"
        Screens.emailAccount(email, "leave12")
        val login = tap(AppRun.start(), R.id.btnLogin)
        type(login, R.id.etEmail, email)
        type(login, R.id.etPassWord, "leave12")
        // The logout item in settings leads to the deactivation confirmation.
        var shown = tap(settings(tap(login, R.id.buttonLogin)), R.id.logout)
        shown = tap(shown, R.id.btnDeactiveConfirmYes)
        // An empty comment raises settings_account_deactivate_alert; the second tap with a comment
        // goes through.
        type(shown, R.id.edtDeactivateAccountComment, "")
        tap(shown, R.id.btnDeactive)
        assertEquals(string(R.string.settings_account_deactivate_alert), alert())
        answer(shown, DialogInterface.BUTTON_POSITIVE)
        type(shown, R.id.edtDeactivateAccountComment, "Moving away")
        shown = tap(shown, R.id.btnDeactive)

        assertShows(FirstScreenAlvevelActivity::class.java, shown)
        assertEquals(null, UserPrefs.get().token)
        val first = AppRun.restart()
        assertShows(FirstScreenAlvevelActivity::class.java, first)
        // the account is closed: logging in with it is refused
        val again = tap(first, R.id.btnLogin)
        type(again, R.id.etEmail, email)
        type(again, R.id.etPassWord, "leave12")
        tap(again, R.id.buttonLogin)
        // A log-in with the closed account's e-mail address and password is answered with
        // account_locked_user.
        assertEquals(string(R.string.account_locked_user), alert())
    }
}
