package com.alvevel

import android.os.Looper
import com.alvevel.jobs.Screens
import com.alvevel.ui.screens.deactiveaccount.model.DeactiveAccountRequest
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.first.view.FirstScreenAlvevelActivity
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.supportlogout.view.SupportLogoutAlvevelActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Where the app starts: the splash's routing for a new install, a registered user and a disabled account. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun newInstall() = AppRun.newInstall()

    @Test
    fun newInstallStartsOnTheFirstScreen() {
        val shown = AppRun.start()
        assertTrue(AppRun.describe(shown), shown is FirstScreenAlvevelActivity)
    }

    @Test
    fun registeredUserStartsOnTheMainShell() {
        val main = Screens.signUp(AppRun.start(), "Start${System.nanoTime() % 100000}")
        assertTrue(AppRun.describe(main), main is MainAlvevelActivity)

        val shown = AppRun.restart()
        assertTrue(AppRun.describe(shown), shown is MainAlvevelActivity)
        assertEquals(NavigationHelper.getTopFragment().javaClass, AppRun.topFragment(shown)?.javaClass)
    }

    @Test
    fun disabledAccountStartsOnSupportLogout() {
        val main = Screens.signUp(AppRun.start(), "Gone${System.nanoTime() % 100000}")
        assertTrue(AppRun.describe(main), main is MainAlvevelActivity)
        Screens.call<String> { e, s -> MyApplication.get().api.deactiveAccount("de_act", DeactiveAccountRequest(UserPrefs.get().token, "bye"), e, s) }

        // the stale session logs in again and the backend answers that the account is disabled
        val splash = AppRun.restart()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val shown = AppRun.follow(splash)
        assertTrue(AppRun.describe(shown), shown is SupportLogoutAlvevelActivity)

        // logged out now, the next start asks for the account's status: closed, so the first screen
        val next = AppRun.restart()
        assertTrue(AppRun.describe(next), next is FirstScreenAlvevelActivity)
    }
}
