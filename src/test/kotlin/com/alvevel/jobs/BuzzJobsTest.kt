/*
 * Drives the photo timeline ("buzz") screens end to end under Robolectric. Each test signs
 * accounts up through Accounts and seeds posts, either through the app's Api (postPhoto) or
 * through raw backend requests (Screens.backend). It then opens the app and works its views with
 * clicks, touch events and dialog buttons. Results are checked on screen through AppRun.texts and
 * view lookups, and again against what the backend stored. Most tests turn review mode off first,
 * and the @After hook turns it back on, so no test inherits the off state from another.
 */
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
import com.alvevel.prefers.UserPrefs
import org.robolectric.annotation.Config
import com.alvevel.customview.BottomBarTop
import com.alvevel.ui.screens.buzz.model.AddBuzzRequest
import com.alvevel.ui.screens.buzz.model.AddCommentRequest
import com.alvevel.ui.screens.buzz.model.AddCommentResponse
import com.alvevel.ui.screens.buzz.model.AddSubCommentRequest
import com.alvevel.ui.screens.buzz.model.AddSubCommentResponse
import com.alvevel.ui.screens.buypoint.view.BuyPointAlvevelDialog
import com.alvevel.ui.screens.buzz.model.AddBuzzResponse
import com.alvevel.ui.screens.buzz.model.GetModeOnlyMeRequest
import com.alvevel.ui.screens.buzz.model.GetModeOnlyMeResponse
import com.alvevel.ui.screens.buzz.view.BuzzFragment
import com.alvevel.ui.screens.buzz.view.BuzzGalleryFragment
import com.alvevel.ui.screens.buzz.model.BuzzListCommentItem
import com.alvevel.ui.screens.buzz.model.ListCommentRequest
import com.alvevel.ui.screens.buzzdetail.view.BuzzDetailFragment
import com.alvevel.ui.screens.oldbuzz.view.OldBuzzAlvevelFragment
import com.alvevel.ui.screens.postbuzz.CreateBuzzActivity
import com.gui.mediapicker.MediaItem
import com.gui.mediapicker.MediaPickerActivityTest
import com.gui.mediapicker.activities.MediaPickerActivity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.io.File
import com.alvevel.ui.screens.oldbuzz.details.OldBuzzDetailAlvevelFragment
import android.view.inputmethod.EditorInfo
import com.google.android.material.tabs.TabLayout
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BuzzJobsTest {
    /**
     * A getter rather than a stored value, so each use reads the Api from the application of the
     * running test; Robolectric builds a new application for each test.
     */
    private val api get() = MyApplication.get().api

    /**
     * Runs after every test, whether it passed or failed, so the review-mode switch that most
     * tests turn off does not carry over.
     */
    @After
    fun reviewModeBack() = Accounts.reviewMode(true)

    /** The account posts a photo (uploaded with img_cat 1) through the app's Api. */
    private fun postPhoto(account: Accounts.Account, caption: String? = null) {
        // The image is uploaded first and its result goes into AddBuzzRequest. check throws
        // IllegalStateException when the add call is not a success, so the test fails at setup
        // rather than at a later assertion.
        val image = Accounts.uploadImage(account, 1)
        check(Accounts.call<AddBuzzResponse>(account) { e, s -> api.addBuzz("post", AddBuzzRequest(image, 1, caption), e, s) }.isSuccess)
    }

    /**
     * Presses the positive button of the most recently shown dialog. The cast throws
     * ClassCastException if that dialog is not an androidx AlertDialog.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** The grid of the month shown (the pager resumes only the page shown). */
    private fun gallery(activity: Activity): RecyclerView {
        // Takes the last resumed gallery child because the month pager keeps neighbouring pages
        // created but resumes only the visible one. last throws when no page is resumed yet.
        val buzz = AppRun.topFragment(activity) as BuzzFragment
        return buzz.childFragmentManager.fragments.filterIsInstance<BuzzGalleryFragment>().last { it.isResumed }.requireView().findViewById(R.id.rvBuzzGallery)
    }

    /** A view of a cell of the grid (the cell itself for id 0), scrolled to. */
    private fun cell(activity: Activity, position: Int, id: Int = 0): View {
        // Each round scrolls to the position, lets the activity settle and looks up the view
        // holder. The block returns null while that row is not laid out yet.
        val cell = Accounts.await("cell $position") {
            gallery(activity).scrollToPosition(position)
            AppRun.follow(activity)
            gallery(activity).findViewHolderForAdapterPosition(position)?.itemView
        }
        // With id 0 the cell's root view is returned. Any other id is looked up inside the cell.
        return if (id == 0) cell else cell.findViewById(id)
    }

    /** A single tap, confirmed when the double-tap time has passed. */
    private fun tap(view: View) {
        // Both events share the same downTime, and the up comes 50 ms after the down, so the pair
        // reads as one short tap.
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        // Advancing the main looper by one second moves past the double-tap timeout, so a gesture
        // detector can deliver its single-tap confirmation instead of waiting for a second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Signs in as the account in normal mode and opens the timeline tab. */
    private fun openTimeline(account: Accounts.Account): Activity {
        // Signs in first, then launches the app. The bottom tab is tapped on the launched
        // activity, and follow returns whichever activity is shown afterwards.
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
        // Hana posts before Taro, so in Taro's newest-first grid position 0 holds Taro's photo and
        // position 1 holds Hana's. That is why the like below targets position 1.
        val shown = openTimeline(taro)

        // the photos of this month, newest (mine) first; I like Hana's
        cell(shown, 1, R.id.ivLikeStatus).performClick()
        AppRun.follow(shown)

        // the "liked" filter asks the stand-in again: only Hana's photo, liked once
        shown.findViewById<View>(R.id.ivLikedBuzz).performClick()
        AppRun.follow(shown)
        // After the liked filter only Hana's photo remains, so it moves to position 0. Its counter
        // reads 1 from the single like given above.
        assertEquals(1, gallery(shown).adapter!!.itemCount)
        assertEquals("1", (cell(shown, 0, R.id.tvLikeCount) as TextView).text.toString())

        // my posts: the only-me panel shows, its switch keeps my posts to me
        shown.findViewById<View>(R.id.ivMyBuzz).performClick()
        AppRun.follow(shown)
        // isShown is true only if the view and every ancestor are visible, so this checks that the
        // panel really appears once my posts are chosen.
        assertTrue(shown.findViewById<View>(R.id.clOnlyMeMode).isShown)
        shown.findViewById<SwitchCompat>(R.id.switchOnlyMeMode).performClick()
        AppRun.follow(shown)
        // Reads the mode back from the server through the Api rather than from the switch, so the
        // assertion proves the toggle was sent.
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
        // Hana's photo is the only post, so it sits at position 0. A single confirmed tap on it
        // opens the detail screen.
        tap(cell(shown, 0))
        AppRun.follow(shown)
        assertTrue(AppRun.topFragment(shown) is BuzzDetailFragment)
        // Both the poster's name and the caption given to postPhoto must appear on the detail.
        assertTrue(AppRun.texts(shown).containsAll(listOf("Hana", "my cat")))

        shown.findViewById<EditText>(R.id.edtComment).setText("so cute")
        shown.findViewById<View>(R.id.btnSendComment).performClick()
        AppRun.follow(shown)
        assertTrue("so cute" in AppRun.texts(shown))
        // under it, a trailing row with no text
        val rows = Screens.view<RecyclerView>(shown, R.id.rvComment)
        assertFalse(rows.getChildAt(rows.childCount - 1) is TextView)
        // the stand-in keeps the comment
        val comments = Accounts.call<ArrayList<BuzzListCommentItem>> { e, s -> api.getListComment("c", ListCommentRequest(AppRun.topFragment(shown)!!.requireArguments().getString("BuzzDetailFragment.buzz_id")!!, 0, 10), e, s) }.data!!
        // The buzz id comes from the detail fragment's arguments under the key
        // BuzzDetailFragment.buzz_id, so the server's comments are read for exactly the post on
        // screen. Exactly one comment, with the typed text, is expected.
        assertEquals(listOf("so cute"), comments.map { it.value })
    }

    /** The id of the account's latest post, from the stand-in. */
    private fun latestPost(account: Accounts.Account): String =
        Screens.backend("get_buzz", "token" to account.token, "buzz_kind" to 0)!!.asJsonArray[0].asJsonObject["buzz_id"].asString

    /** The comments of a post (replies in each) as the stand-in keeps them, read in the app's session. */
    private fun storedComments(buzzId: String) =
        Screens.backend("lst_cmt", "token" to UserPrefs.get().token, "buzz_id" to buzzId)!!.asJsonArray.map { it.asJsonObject }

    /** The view with the id in the row of the detail's comment list that shows the text. */
    private fun inRow(activity: Activity, text: String, id: Int): View {
        // Scans only the rows currently attached to the RecyclerView, so the text must be on
        // screen. first throws NoSuchElementException otherwise, which is why the tests that use
        // this run on a tall screen. Rows without tvCommentContent yield null and are skipped.
        val list = Screens.view<RecyclerView>(activity, R.id.rvComment)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { row -> row.findViewById<TextView>(R.id.tvCommentContent)?.text?.toString() == text }
        return row.findViewById(id)
    }

    /** Opens the detail of a cell of the account's timeline (after the first start, from the launcher again). */
    private fun openDetail(account: Accounts.Account, position: Int = 0, again: Boolean = false): Activity {
        // With again set, the app is restarted as the given account instead of started fresh,
        // which allows a second sign-in within one test. Both branches end on the timeline, then
        // the cell at position is tapped and the detail must be on top.
        val shown = if (again) {
            Accounts.signIn(account)
            AppRun.restart().also { Accounts.tapBottom(it, BottomBarTop.ItemBottomBar.TIME_LINE) }.let { AppRun.follow(it) }
        } else openTimeline(account)
        tap(cell(shown, position))
        AppRun.follow(shown)
        assertTrue(AppRun.topFragment(shown) is BuzzDetailFragment)
        return shown
    }

    @Test
    @Config(qualifiers = "h1500dp") // the comment list shows whole
    fun buzzDetailRepliesLikeAndDeletions() {
        // Before Taro opens the detail, Taro comments "hello" on Hana's post and Hana adds three
        // replies to that comment, all through the Api.
        Accounts.reviewMode(false)
        val hana = Accounts.signUp("Hana", 1)
        val taro = Accounts.signUp("Taro", 0)
        postPhoto(hana)
        val buzzId = latestPost(hana)
        val comment = Accounts.call<AddCommentResponse>(taro) { e, s -> api.addComment("c", AddCommentRequest(buzzId, "hello"), e, s) }.data!!.commentId!!
        for (reply in listOf("reply one", "reply two", "reply three")) {
            Accounts.call<AddSubCommentResponse>(hana) { e, s -> api.addSubComment("r", AddSubCommentRequest(buzzId, comment, reply), e, s) }
            Thread.sleep(1100) // the stand-in's times are to the second
        }
        val shown = openDetail(taro)

        // the latest two replies; the older one comes with "more" (list_sub_comment before the first shown)
        assertFalse("reply one" in AppRun.texts(shown))
        assertTrue(AppRun.texts(shown).containsAll(listOf("hello", "reply two", "reply three")))
        // Waits until the show-more label is among the screen texts. takeIf turns a missing index
        // of -1 into null, so the wait goes on.
        Screens.await(shown) { AppRun.texts(shown).indexOf(shown.getString(R.string.show_more_sub_comment)).takeIf { it >= 0 } }
        val list = Screens.view<RecyclerView>(shown, R.id.rvComment)
        (0 until list.childCount).map { list.getChildAt(it) }.first { (it as? TextView)?.text == shown.getString(R.string.show_more_sub_comment) }.performClick()
        // The more link is the row that is itself a TextView with the show-more text. Clicking it
        // must bring in the oldest reply.
        AppRun.follow(shown)
        assertTrue("reply one" in AppRun.texts(shown))

        // my reply, then deleted after the confirmation; then my comment deleted
        inRow(shown, "hello", R.id.tvReply).performClick()
        // Tapping reply on the "hello" row makes the next send a reply to that comment rather than
        // a new top-level comment.
        Screens.type(shown, R.id.edtComment, "thanks")
        Screens.tap(shown, R.id.btnSendComment)
        assertTrue("thanks" in AppRun.texts(shown))
        // The server's first comment is "hello". Its reply count goes from 3 to 4 with "thanks"
        // and back to 3 after that reply is deleted. Deleting "hello" then leaves 0 comments on
        // the post.
        assertEquals(4, storedComments(buzzId)[0]["sub_comment_number"].asInt)
        inRow(shown, "thanks", R.id.ivDelete).performClick()
        Screens.answer(shown, DialogInterface.BUTTON_POSITIVE)
        assertFalse("thanks" in AppRun.texts(shown))
        assertEquals(3, storedComments(buzzId)[0]["sub_comment_number"].asInt)
        inRow(shown, "hello", R.id.ivDelete).performClick()
        Screens.answer(shown, DialogInterface.BUTTON_POSITIVE)
        assertFalse("hello" in AppRun.texts(shown))
        assertEquals(0, storedComments(buzzId).size)

        // like
        Screens.tap(shown, R.id.ivLikeStatus)
        // The like is checked twice: on screen, and in the backend's detail for the post, where
        // like_num must be 1 from this single like.
        assertEquals("1", Screens.view<TextView>(shown, R.id.tvLikeCount).text.toString())
        assertEquals(1, Screens.backend("get_buzz_detail", "token" to UserPrefs.get().token, "buzz_id" to buzzId)!!.asJsonObject["like_num"].asInt)
    }

    @Test
    fun theOwnerDeletesTheBuzzFromItsDetail() {
        // Hana opens her own post, so actionbarRight acts on a post she owns. After confirming,
        // the app is back on the timeline and the backend lists no post for her.
        Accounts.reviewMode(false)
        val hana = Accounts.signUp("Hana", 1)
        postPhoto(hana)
        val shown = openDetail(hana)
        Screens.tap(shown, R.id.actionbarRight)
        Screens.answer(shown, DialogInterface.BUTTON_POSITIVE)
        assertTrue(AppRun.topFragment(shown) is BuzzFragment)
        assertEquals(0, Screens.backend("get_buzz", "token" to UserPrefs.get().token, "buzz_kind" to 0)!!.asJsonArray.size())
    }

    @Test
    fun aCommentOrReplyWithoutPointsLeadsToBuyingPoints() {
        // Taro first comments "mine" on his own post. Then both accounts comment 20 times on each
        // other's post, all before the app is opened.
        Accounts.reviewMode(false)
        val hana = Accounts.signUp("Hana", 1)
        val taro = Accounts.signUp("Taro", 0)
        postPhoto(hana)
        postPhoto(taro)
        val hanasPost = latestPost(hana)
        val tarosPost = latestPost(taro)
        val comment = Screens.backend("add_cmt_version_2", "token" to taro.token, "buzz_id" to tarosPost, "cmt_val" to "mine")!!.asJsonObject["cmt_id"].asString
        // both spend their points on comments (5 each, 100 at sign-up)
        repeat(20) {
            Screens.backend("add_cmt_version_2", "token" to taro.token, "buzz_id" to hanasPost, "cmt_val" to "hi")
            Screens.backend("add_cmt_version_2", "token" to hana.token, "buzz_id" to tarosPost, "cmt_val" to "hi")
        }

        // code 70 on a comment: the buy-points popup at once
        var shown = openDetail(taro, 1)
        // Position 1 is Hana's post, because Taro's own later post is at 0. Sending hits the
        // points check, and the buy-points dialog must appear as a child of the detail fragment.
        Screens.type(shown, R.id.edtComment, "one more")
        Screens.tap(shown, R.id.btnSendComment)
        assertTrue(AppRun.topFragment(shown)!!.childFragmentManager.fragments.any { it is BuyPointAlvevelDialog })

        // code 70 on a reply, for a woman: the not-enough-points notice first, then the popup
        shown = openDetail(hana, again = true)
        // Hana is signed in through a restart and opens position 0, which is Taro's post, the
        // newer of the two. Her reply targets the "mine" comment.
        inRow(shown, "mine", R.id.tvReply).performClick()
        Screens.type(shown, R.id.edtComment, "a reply")
        Screens.tap(shown, R.id.btnSendComment)
        // Screens.alert gives the message of the alert on screen. The buy-points dialog appears
        // only after the alert's positive button is pressed.
        assertEquals(shown.getString(R.string.not_enough_point_msg_not_pay_point), Screens.alert())
        Screens.answer(shown, DialogInterface.BUTTON_POSITIVE)
        assertTrue(AppRun.topFragment(shown)!!.childFragmentManager.fragments.any { it is BuyPointAlvevelDialog })
        // Taro's post still holds "mine" followed by Hana's 20 comments, in that order, so the
        // refused reply added nothing.
        assertEquals(listOf("mine") + List(20) { "hi" }, storedComments(tarosPost).map { it["cmt_val"].asString })
    }

    /** Opens the review-mode timeline from my page, as the account, on everyone's posts. */
    private fun openReviewTimeline(account: Accounts.Account): Activity {
        // The review-mode buzz list is reached through the lnlBuzz row of my page. Tab 0 of
        // tabTypeBuzz is selected so that everyone's posts are listed.
        Accounts.signIn(account)
        var shown = AppRun.start()
        Accounts.tapBottom(shown, BottomBarTop.ItemBottomBar.MY_PAGE)
        shown = Screens.tap(AppRun.follow(shown), R.id.lnlBuzz)
        shown.findViewById<TabLayout>(R.id.tabTypeBuzz).getTabAt(0)!!.select()
        return AppRun.follow(shown)
    }

    @Test
    @Config(qualifiers = "h1500dp") // the comments show below the photo
    fun reviewModeDetailTakesACommentAFavouriteAndAReport() {
        val hana = Accounts.signUp("Hana", 1)
        val taro = Accounts.signUp("Taro", 0)
        postPhoto(hana)
        val buzzId = latestPost(hana)
        val shown = openReviewTimeline(taro)
        // Tapping the photo of the only post opens the review-mode detail fragment.
        Screens.tap(shown, R.id.buzzContentImageView)
        assertTrue(AppRun.topFragment(shown) is OldBuzzDetailAlvevelFragment)

        // a comment, sent from the keyboard
        Screens.type(shown, R.id.buzzDetailInputComment, "nice photo")
        // onEditorAction with IME_ACTION_SEND acts like the keyboard's send key, so the comment
        // goes through the editor-action path rather than a button.
        Screens.view<EditText>(shown, R.id.buzzDetailInputComment).onEditorAction(EditorInfo.IME_ACTION_SEND)
        AppRun.follow(shown)
        // AppRun.describe is passed as the assertion message, so a failure reports what the screen
        // held.
        assertTrue(AppRun.describe(shown), "nice photo" in AppRun.texts(shown))
        assertEquals(listOf("nice photo"), storedComments(buzzId).map { it["cmt_val"].asString })

        // the author made a favourite
        Screens.tap(shown, R.id.button_edit_item_info_list_buzz)
        val detail = Screens.backend("get_buzz_detail", "token" to UserPrefs.get().token, "buzz_id" to buzzId)!!.asJsonObject
        // is_fav must be 1 in the backend's detail after the tap on the edit button.
        assertEquals(1, detail["is_fav"].asInt)

        // the photo reported for a reason
        Screens.tap(shown, R.id.iv_buzz_detail_report)
        val reasons = ShadowDialog.getLatestDialog() as AlertDialog
        // performItemClick at position 1 picks the second reason in the dialog's list. The
        // confirmation text shown next is then compared.
        reasons.listView.performItemClick(null, 1, 1)
        AppRun.follow(shown)
        assertEquals(shown.getString(R.string.dialog_confirm_report_picture_content), Screens.alert())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the screen decodes and crops the picked photo
    fun aPhotoPostedFromTheTimelineShowsThereAndOnTheProfile() {
        Accounts.reviewMode(false)
        val hana = Accounts.signUp("Hana", 1)
        val app = MyApplication.get()
        // The storage permission is granted and an in-memory media provider is registered under
        // MediaStore.AUTHORITY before the screen opens. This lets the picker query media without a
        // prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.setupContentProvider(MediaPickerActivityTest.InMemoryMediaProvider::class.java, MediaStore.AUTHORITY)
        val main = openTimeline(hana)
        val create = Screens.tap(main, R.id.fabCreateBuzz)
        assertTrue(create is CreateBuzzActivity)

        // the picker tile (the last one) opens the media picker, which hands back a square photo
        val strip = create.findViewById<RecyclerView>(R.id.listImagePost)
        // The picker tile is the adapter's last item, reached through its view holder. The holder
        // must already be laid out, or the !! throws.
        strip.findViewHolderForAdapterPosition(strip.adapter!!.itemCount - 1)!!.itemView.performClick()
        val picker = AppRun.follow(create)
        assertTrue(picker is MediaPickerActivity)
        val photo = File(app.cacheDir, "cat.png")
        // Writes a 64 by 64 RGB PNG into the cache with the JVM's ImageIO, giving the native
        // graphics mode a real file to decode and crop.
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo)
        val result = Intent().putParcelableArrayListExtra(MediaPickerActivity.EXTRA_MEDIA_SELECTED, arrayListOf(MediaItem(MediaItem.TYPE_PHOTO, Uri.fromFile(photo))))
        // Robolectric does not pass results between activities on its own. The picker's result, a
        // single photo MediaItem, is therefore delivered to the create screen by hand, against the
        // intent that started the picker.
        shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK, result)
        AppRun.follow(create)

        // post: cropped, uploaded (img_cat 1), added; the timeline gets the result and shows my posts
        Screens.type(create, R.id.etTextPost, "my cat")
        Screens.tap(create, R.id.imgPost)
        // Waits for the create screen to finish; takeIf returns null while it is still open.
        Accounts.await("the post") { create.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(create).resultCode)
        // The timeline receives the create screen's RESULT_OK by hand in the same way, with no
        // data.
        shadowOf(main).receiveResult(create.intent, Activity.RESULT_OK, null)
        AppRun.follow(main)
        assertEquals(1, gallery(main).adapter!!.itemCount)
        val posted = Screens.backend("lst_pbimg", "token" to UserPrefs.get().token, "req_user_id" to hana.id)!!.toString()
        // The profile image list, searched as JSON text, must contain the buzz_val of the latest
        // post. The JSON itself is the failure message.
        assertTrue(posted, Screens.backend("get_buzz", "token" to UserPrefs.get().token, "buzz_kind" to 0)!!.asJsonArray[0].asJsonObject["buzz_val"].asString in posted)
    }

    @Test
    fun reviewModeTimelineTakesATextPostAndListsEveryonesPosts() {
        val hana = Accounts.signUp("Hana", 1)
        val taro = Accounts.signUp("Taro", 0)
        // Hana's text-only post is added through the Api before Taro starts the app.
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
        // Clicking the status prompt reveals the input. The text is then set directly and sent,
        // and after settling it must show in the list of Taro's posts.
        shown.findViewById<EditText>(R.id.ed_input_my_status).setText("first post of Taro")
        shown.findViewById<View>(R.id.btnBuzzSend).performClick()
        AppRun.follow(shown)
        assertTrue("first post of Taro" in AppRun.texts(shown))

        // everyone's posts, from the stand-in
        shown.findViewById<TabLayout>(R.id.tabTypeBuzz).getTabAt(0)!!.select()
        AppRun.follow(shown)
        // After switching to tab 0, the list must show both Hana's post and Taro's new one.
        assertTrue(AppRun.texts(shown).containsAll(listOf("good morning from Hana", "first post of Taro")))
    }
}
