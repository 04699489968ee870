package com.alvevel.jobs

import android.view.View
import com.alvevel.AppRun
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.customview.BottomBarTop
import com.alvevel.ui.models.AddFavoriteRequest
import com.alvevel.ui.models.AddFavoriteResponse
import com.alvevel.ui.screens.connection.view.ConnectionAlvevelFragment
import com.alvevel.ui.screens.meetpeople.MeetPeopleAlvevelFragment
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PeopleJobsTest {
    private val api get() = MyApplication.get().api

    @After
    fun reviewModeBack() = Accounts.reviewMode(true)

    @Test
    fun favouritesTabListsWhoFavouritedMeAndWhomIFavourited() {
        val hana = Accounts.signUp("Hana", 1)
        val taro = Accounts.signUp("Taro", 0)
        check(Accounts.call<AddFavoriteResponse>(hana) { e, s -> api.addFavorite("fav", AddFavoriteRequest(taro.id), e, s) }.isSuccess)
        Accounts.signIn(taro)
        var shown = AppRun.start()
        Accounts.tapBottom(shown, BottomBarTop.ItemBottomBar.FAVORITE)
        shown = AppRun.follow(shown)
        assertTrue(AppRun.topFragment(shown) is ConnectionAlvevelFragment)

        // who favourited me: Hana
        assertTrue("Hana" in AppRun.texts(shown))
        // whom I favourited: nobody yet
        shown.findViewById<View>(R.id.tabRight).performClick()
        AppRun.follow(shown)
        assertFalse("Hana" in AppRun.texts(shown))
        assertTrue(shown.findViewById<View>(R.id.tvEmptyList).isShown)
    }

    @Test
    fun homePageInNormalModeListsTheOtherSignedUpUsers() {
        Accounts.reviewMode(false)
        Accounts.signUp("Mika", 1)
        Accounts.signUp("Yuki", 1)
        Accounts.signIn(Accounts.signUp("Kenji", 0))
        val shown = AppRun.start()
        assertTrue(AppRun.describe(shown), AppRun.topFragment(shown) is MeetPeopleAlvevelFragment)
        val texts = AppRun.texts(shown)
        assertTrue(AppRun.describe(shown), "Mika" in texts && "Yuki" in texts)
    }
}
