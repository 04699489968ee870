package com.alvevel.jobs

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.alvevel.AppRun
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.customview.BottomBarTop
import com.alvevel.ui.screens.buzz.model.AddBuzzRequest
import com.alvevel.ui.screens.buzz.model.AddBuzzResponse
import com.alvevel.ui.screens.buzz.model.GetModeOnlyMeRequest
import com.alvevel.ui.screens.buzz.model.GetModeOnlyMeResponse
import com.alvevel.ui.screens.buzz.view.BuzzFragment
import com.alvevel.ui.screens.buzz.view.BuzzGalleryFragment
import com.alvevel.ui.screens.buzz.model.BuzzListCommentItem
import com.alvevel.ui.screens.buzz.model.ListCommentRequest
import com.alvevel.ui.screens.buzzdetail.view.BuzzDetailFragment
import com.alvevel.ui.screens.oldbuzz.view.OldBuzzAlvevelFragment
import com.google.android.material.tabs.TabLayout
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BuzzJobsTest {
    private val api get() = MyApplication.get().api

    @After
    fun reviewModeBack() = Accounts.reviewMode(true)

    /** The account posts a photo (uploaded with img_cat 1) through the app's Api. */
    private fun postPhoto(account: Accounts.Account, caption: String? = null) {
        val image = Accounts.uploadImage(account, 1)
        check(Accounts.call<AddBuzzResponse>(account) { e, s -> api.addBuzz("post", AddBuzzRequest(image, 1, caption), e, s) }.isSuccess)
    }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** The grid of the month shown (the pager resumes only the page shown). */
    private fun gallery(activity: Activity): RecyclerView {
        val buzz = AppRun.topFragment(activity) as BuzzFragment
        return buzz.childFragmentManager.fragments.filterIsInstance<BuzzGalleryFragment>().last { it.isResumed }.requireView().findViewById(R.id.rvBuzzGallery)
    }

    /** A view of a cell of the grid (the cell itself for id 0), scrolled to. */
    private fun cell(activity: Activity, position: Int, id: Int = 0): View {
        val cell = Accounts.await("cell $position") {
            gallery(activity).scrollToPosition(position)
            AppRun.follow(activity)
            gallery(activity).findViewHolderForAdapterPosition(position)?.itemView
        }
        return if (id == 0) cell else cell.findViewById(id)
    }

    /** A single tap, confirmed when the double-tap time has passed. */
    private fun tap(view: View) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Signs in as the account in normal mode and opens the timeline tab. */
    private fun openTimeline(account: Accounts.Account): Activity {
        Accounts.signIn(account)
        val shown = AppRun.start()
        Accounts.tapBottom(shown, BottomBarTop.ItemBottomBar.TIME_LINE)
        return AppRun.follow(shown)
    }

    @Test
    fun photoAlbumOfTheMonthWithLikeFiltersDeleteAndOnlyMe() {
        Accounts.reviewMode(false)
        val hana = Accounts.signUp("Hana", 1)
        val taro = Accounts.signUp("Taro", 0)
        postPhoto(hana)
        postPhoto(taro)
        val shown = openTimeline(taro)

        // the photos of this month, newest (mine) first; I like Hana's
        cell(shown, 1, R.id.ivLikeStatus).performClick()
        AppRun.follow(shown)

        // the "liked" filter asks the stand-in again: only Hana's photo, liked once
        shown.findViewById<View>(R.id.ivLikedBuzz).performClick()
        AppRun.follow(shown)
        assertEquals(1, gallery(shown).adapter!!.itemCount)
        assertEquals("1", (cell(shown, 0, R.id.tvLikeCount) as TextView).text.toString())

        // my posts: the only-me panel shows, its switch keeps my posts to me
        shown.findViewById<View>(R.id.ivMyBuzz).performClick()
        AppRun.follow(shown)
        assertTrue(shown.findViewById<View>(R.id.clOnlyMeMode).isShown)
        shown.findViewById<SwitchCompat>(R.id.switchOnlyMeMode).performClick()
        AppRun.follow(shown)
        assertEquals(true, Accounts.call<GetModeOnlyMeResponse> { e, s -> api.getModeOnlyMe("get", GetModeOnlyMeRequest(), e, s) }.data!!.isOnlyMeMode)

        // delete my photo after the confirmation
        assertEquals(1, gallery(shown).adapter!!.itemCount)
        cell(shown, 0, R.id.ivDelete).performClick()
        confirm()
        AppRun.follow(shown)
        assertEquals(0, gallery(shown).adapter!!.itemCount)
    }

    @Test
    fun buzzDetailTakesACommentForPoints() {
        Accounts.reviewMode(false)
        val hana = Accounts.signUp("Hana", 1)
        val taro = Accounts.signUp("Taro", 0)
        postPhoto(hana, "my cat")
        val shown = openTimeline(taro)
        tap(cell(shown, 0))
        AppRun.follow(shown)
        assertTrue(AppRun.topFragment(shown) is BuzzDetailFragment)
        assertTrue(AppRun.texts(shown).containsAll(listOf("Hana", "my cat")))

        shown.findViewById<EditText>(R.id.edtComment).setText("so cute")
        shown.findViewById<View>(R.id.btnSendComment).performClick()
        AppRun.follow(shown)
        assertTrue("so cute" in AppRun.texts(shown))
        // the stand-in keeps the comment
        val comments = Accounts.call<ArrayList<BuzzListCommentItem>> { e, s -> api.getListComment("c", ListCommentRequest(AppRun.topFragment(shown)!!.requireArguments().getString("BuzzDetailFragment.buzz_id")!!, 0, 10), e, s) }.data!!
        assertEquals(listOf("so cute"), comments.map { it.value })
    }

    @Test
    fun reviewModeTimelineTakesATextPostAndListsEveryonesPosts() {
        val hana = Accounts.signUp("Hana", 1)
        val taro = Accounts.signUp("Taro", 0)
        check(Accounts.call<AddBuzzResponse>(hana) { e, s -> api.addBuzz("post", AddBuzzRequest("good morning from Hana", 0), e, s) }.isSuccess)
        Accounts.signIn(taro)
        var shown = AppRun.start()
        Accounts.tapBottom(shown, BottomBarTop.ItemBottomBar.MY_PAGE)
        shown = AppRun.follow(shown)
        shown.findViewById<View>(R.id.lnlBuzz).performClick()
        shown = AppRun.follow(shown)
        assertTrue(AppRun.topFragment(shown) is OldBuzzAlvevelFragment)

        // my posts: write a status and send it
        shown.findViewById<View>(R.id.tv_buzz_input_a_status).performClick()
        shown.findViewById<EditText>(R.id.ed_input_my_status).setText("first post of Taro")
        shown.findViewById<View>(R.id.btnBuzzSend).performClick()
        AppRun.follow(shown)
        assertTrue("first post of Taro" in AppRun.texts(shown))

        // everyone's posts, from the stand-in
        shown.findViewById<TabLayout>(R.id.tabTypeBuzz).getTabAt(0)!!.select()
        AppRun.follow(shown)
        assertTrue(AppRun.texts(shown).containsAll(listOf("good morning from Hana", "first post of Taro")))
    }
}
