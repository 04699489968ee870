/*
 * Robolectric tests that drive the app's user-profile flows end to end and check both the screen
 * reached and the backend's stored state. Each test switches review mode off, signs accounts up
 * and seeds their data through direct backend calls, signs one in, starts the app, and taps real
 * views. Helpers pass the current Activity along: tapPerson and tapItem click and return what
 * AppRun.follow hands back, page reads the profile's current page, and panel reads the latest
 * popup window. Prefs are reset before each test, and chats and review mode are reset after it, so
 * tests share no client state, though backend accounts from earlier tests remain.
 */
package com.alvevel.jobs

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.alvevel.AppRun
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.customview.BottomBarTop
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.BlockPref
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.backstage.passiveView.BackstageManagementAlvevelFragment
import com.alvevel.ui.screens.buzz.model.AddBuzzRequest
import com.alvevel.ui.screens.buzz.model.AddBuzzResponse
import com.alvevel.ui.screens.cargo.view.CargoGiftAlvevelFragment
import com.alvevel.ui.screens.chat.passiveViews.ChatAlvevelFragment
import com.alvevel.ui.screens.detailpicture.view.DetailPictureAlvevelFragment
import com.alvevel.ui.screens.gallery.passiveView.GalleryAlvevelFragment
import com.alvevel.ui.screens.meetpeople.MeetPeopleAlvevelFragment
import com.alvevel.ui.screens.meetpeople.model.response.MeetPeopleSetting
import com.alvevel.ui.screens.user.profile.view.UserProfileAlvevelFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Runs under Robolectric so dialogs and popup windows can be read back through ShadowDialog and
 * shadowOf of the application.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {

    /** Prefs of earlier tests (the home page's search settings) gone. */
    @Before
    fun newInstall() = AppRun.newInstall()

    /**
     * Runs even when a test fails, so review mode is back on and no chat stays open for the next
     * test, whichever step broke.
     */
    @After
    fun reviewModeBack() {
        ChatUsers.closeAll()
        Accounts.reviewMode(true)
    }

    /** Taps the cell of the home page's grid that shows the name. */
    private fun tapPerson(shown: Activity, name: String): Activity {
        // the list may come after the first screen has settled
        val label = Screens.await(shown) { Accounts.find<TextView>(shown.window.decorView).firstOrNull { it.text.toString() == name } }
        // Climbs from the text label up to the RecyclerView's direct child, the item view that
        // holds the click listener; if the label sits in no RecyclerView, the climb reaches the
        // window root, whose parent is not a View, and the cast throws ClassCastException.
        var cell: View = label
        while (cell.parent !is RecyclerView) cell = cell.parent as View
        cell.performClick()
        return AppRun.follow(shown)
    }

    /** The page of the profile shown. */
    private fun page(shown: Activity) = (AppRun.topFragment(shown) as UserProfileAlvevelFragment).currentPage.requireView()

    /**
     * The favourite and chat buttons both sit on the profile page, so page is read again after
     * each follow rather than kept.
     */
    @Test
    fun profileFromTheHomePageShowsTheUserAndFavouritesHer() {
        // Every test that turns review mode off relies on reviewMode(true) in the @After method to
        // restore it.
        Accounts.reviewMode(false)
        val mika = Accounts.signUp("Mika", 1)
        // The introduction is written straight to the backend before anyone signs in, so the
        // profile must fetch it from the server to show it.
        Screens.backend("upd_user_inf", "token" to mika.token, "introduction" to "I like hiking", "my_worries" to "None")
        val kenji = Accounts.signUp("Kenji", 0)
        Accounts.signIn(kenji)
        var shown = tapPerson(AppRun.start(), "Mika")
        assertTrue(AppRun.describe(shown), AppRun.topFragment(shown) is UserProfileAlvevelFragment)
        // the whole profile, of get_user_inf_maria
        assertTrue(AppRun.describe(shown), "I like hiking" in AppRun.texts(shown))

        // favourite: in the stand-in's list of Kenji's favourites
        page(shown).findViewById<View>(R.id.tvLikeAvatar).performClick()
        AppRun.follow(shown)
        // single throws unless exactly one favourite exists, so this also checks that one tap
        // added no duplicate; the token is read from UserPrefs, that is, the signed-in account.
        assertEquals(mika.id, Screens.backend("lst_fav", "token" to UserPrefs.get().token)!!.asJsonArray.single().asJsonObject["user_id"].asString)

        // chat with her
        page(shown).findViewById<View>(R.id.imChatInteractive).performClick()
        shown = AppRun.follow(shown)
        assertTrue(AppRun.describe(shown), AppRun.topFragment(shown) is ChatAlvevelFragment)
    }

    /**
     * Checks that the profile pager starts with the users the home list already holds and then
     * asks the backend for more.
     */
    @Test
    fun swipingOnFromTheFifthUserLoadsTheNextOnesWithListUserProfile() {
        Accounts.reviewMode(false)
        Accounts.signUp("Older", 1)
        // Puts this sign-up in an earlier second than the five below; per the note below, sign-ups
        // in the same second come in any order.
        Thread.sleep(1100)
        Accounts.signIn(Accounts.signUp("Kenji", 0))
        // five users of a region of their own, the home page's search set to it
        (1..5).forEach { Accounts.signUp("Nana$it", 1, region = 46) }
        // The search region matches the five sign-ups' region, so the home list holds exactly
        // those five, and the await below waits until its count is 5.
        AppPrefs.get().setMeetPeopleSetting(MeetPeopleSetting(distance = 2, region = "46"))
        val main = AppRun.start()
        val list = Screens.await(main) { main.findViewById<RecyclerView>(R.id.listMeetPeople)?.takeIf { it.adapter?.itemCount == 5 } }
        // the first of the five (those signed up in the same second come in any order)
        val shown = tapItem(main, list, 0)
        val profile = AppRun.topFragment(shown) as UserProfileAlvevelFragment
        // The pager holds all five users of the home list, not just the one tapped.
        assertEquals(5, profile.adapter.count)
        // a visit to the profile shown only, not to the next one
        assertEquals(1, Screens.backend("lst_my_footprint", "token" to UserPrefs.get().token)!!.asJsonArray.size())
        // Swiping on from the fifth user has to fetch beyond the five already loaded.
        page(shown).findViewById<View>(R.id.imNextProfile).performClick()
        // the users after the first five (Older and those of the other tests) appended
        Screens.await(shown) { profile.adapter.count.takeIf { it > 5 } }
    }

    /**
     * Reporting and blocking both open from the same options popup, so the options button is
     * tapped again before the block step.
     */
    @Test
    fun blockingFromTheOptionsGoesBackHomeAndReportingIsConfirmed() {
        Accounts.reviewMode(false)
        val mika = Accounts.signUp("Mika", 1)
        Accounts.signIn(Accounts.signUp("Kenji", 0))
        var shown = tapPerson(AppRun.start(), "Mika")

        page(shown).findViewById<View>(R.id.btnOptions).performClick()
        AppRun.follow(shown)
        // The report entry lives in the popup window, reached through panel rather than the
        // activity's views.
        panel().findViewById<View>(R.id.reportUser).performClick()
        val reasons = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Picks the reason at position 3 with id 3; the test needs only some reason so that the
        // confirmation follows.
        reasons.performItemClick(null, 3, 3)
        AppRun.follow(shown)
        assertEquals(shown.getString(R.string.dialog_confirm_report_user_content), Screens.alert())
        Screens.answer(shown, DialogInterface.BUTTON_POSITIVE)

        page(shown).findViewById<View>(R.id.btnOptions).performClick()
        AppRun.follow(shown)
        panel().findViewById<View>(R.id.tvBlockUser).performClick()
        // Confirming the block returns the app to the home page, and answer hands back the
        // activity then shown.
        shown = Screens.answer(shown, DialogInterface.BUTTON_POSITIVE)
        assertTrue(AppRun.describe(shown), AppRun.topFragment(shown) is MeetPeopleAlvevelFragment)
        // The block list is checked for the id in quotes, as the stored value writes it, so an id
        // that merely contains this one as a substring cannot match.
        assertTrue(BlockPref.get().blockUsers!!.contains("\"${mika.id}\""))
    }

    /** The options panel of the profile, a popup window. */
    private fun panel(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    /** The account posts a photo (uploaded with img_cat 1) through the app's Api; returns the post's id. */
    private fun postPhoto(account: Accounts.Account): String {
        val image = Accounts.uploadImage(account, 1)
        // check throws IllegalStateException unless the Api call succeeds, so a failed post stops
        // the test here rather than at a later empty list.
        check(Accounts.call<AddBuzzResponse>(account) { e, s -> MyApplication.get().api.addBuzz("post", AddBuzzRequest(image, 1, null), e, s) }.isSuccess)
        // Reads only the first item of a one-item page of the account's posts; the callers use
        // this id as the newest post.
        return Screens.backend("get_buzz", "token" to account.token, "buzz_kind" to 0, "skip" to 0, "take" to 1)!!.asJsonArray[0].asJsonObject["buzz_id"].asString
    }

    /** Taps the item of the list at the position and follows what the app does. */
    private fun tapItem(shown: Activity, list: RecyclerView, position: Int): Activity {
        // Waits for the view holder because the item may not be bound yet when the list first
        // appears.
        Screens.await(shown) { list.findViewHolderForAdapterPosition(position) }.itemView.performClick()
        return AppRun.follow(shown)
    }

    /** Opens Mika's profile from Kenji's home page (normal mode), Mika with two photos posted. */
    private fun mikasProfile(): Pair<Activity, String> {
        Accounts.reviewMode(false)
        val mika = Accounts.signUp("Mika", 1)
        postPhoto(mika)
        val latest = postPhoto(mika)
        Accounts.signIn(Accounts.signUp("Kenji", 0))
        return tapPerson(AppRun.start(), "Mika") to latest
    }

    @Test
    fun pictureOfAProfileIsLikedAndReportedInTheViewer() {
        // The like is checked on the later post's id.
        val (profile, buzz) = mikasProfile()
        var shown = tapItem(profile, page(profile).findViewById(R.id.listPublicPicture), 0)
        assertTrue(AppRun.describe(shown), AppRun.topFragment(shown) is DetailPictureAlvevelFragment)

        shown = Screens.tap(shown, R.id.button_like)
        // is_like is read for the signed-in viewer's token, so 1 means this account's like was
        // stored.
        assertEquals(1, Screens.backend("get_buzz_detail", "token" to UserPrefs.get().token, "buzz_id" to buzz)!!.asJsonObject["is_like"].asInt)
        // After a like, the same button shows the unlike text.
        assertEquals(shown.getString(R.string.panel_bottom_detail_unlike), Screens.view<TextView>(shown, R.id.button_like).text.toString())

        shown = Screens.tap(shown, R.id.button_report)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        shown = Screens.answer(AppRun.follow(shown), DialogInterface.BUTTON_POSITIVE)
        // reported: the viewer closes
        assertTrue(AppRun.describe(shown), AppRun.topFragment(shown) is UserProfileAlvevelFragment)
    }

    @Test
    fun seeAllOfThePictureViewerOpensTheGalleryOfTheUsersPictures() {
        val (profile, _) = mikasProfile()
        var shown = tapItem(profile, page(profile).findViewById(R.id.listPublicPicture), 0)
        // The action bar's right button is the viewer's see-all entry.
        shown = Screens.tap(shown, R.id.actionbarRight)
        assertTrue(AppRun.describe(shown), AppRun.topFragment(shown) is GalleryAlvevelFragment)
        // The title is compared exactly, trailing space included.
        assertEquals("Photos ", (AppRun.topFragment(shown) as GalleryAlvevelFragment).setTitle())
        // both of lst_pbimg
        assertEquals(2, Screens.view<RecyclerView>(shown, R.id.arvGalleryPhoto).adapter!!.itemCount)
    }

    /**
     * The images are uploaded with the second argument 2, which puts them in the backstage list,
     * unlike the posted photos that use 1.
     */
    @Test
    fun ownBackstageFromMyPageShowsTheUploadedPicturesAndRemovesOne() {
        Accounts.reviewMode(false)
        val kenji = Accounts.signUp("Kenji", 0)
        Accounts.uploadImage(kenji, 2)
        Accounts.uploadImage(kenji, 2)
        Accounts.signIn(kenji)
        var shown = AppRun.start()
        Accounts.tapBottom(shown, BottomBarTop.ItemBottomBar.MY_PAGE)
        // My Page has to be followed after the bottom-bar tap before its backstage row can be
        // found.
        shown = Screens.tap(AppRun.follow(shown), R.id.lnlBackStage)
        assertTrue(AppRun.describe(shown), AppRun.topFragment(shown) is BackstageManagementAlvevelFragment)
        val grid = Screens.view<RecyclerView>(shown, R.id.arvManageBackstageListImage)
        // the add button and the two pictures
        assertEquals(3, grid.adapter!!.itemCount)

        // Opens the item at position 1, one of the pictures, in a viewer that offers delete.
        shown = tapItem(shown, grid, 1)
        shown = Screens.tap(shown, R.id.button_delete)
        shown = Screens.answer(shown, DialogInterface.BUTTON_POSITIVE)
        assertTrue(AppRun.describe(shown), AppRun.topFragment(shown) is BackstageManagementAlvevelFragment)
        // The grid drops from 3 to 2 items, and the backend keeps 1 picture of the 2.
        assertEquals(2, Screens.view<RecyclerView>(shown, R.id.arvManageBackstageListImage).adapter!!.itemCount)
        assertEquals(1, Screens.backend("lst_bckstg", "token" to UserPrefs.get().token)!!.asJsonArray.size())
    }

    @Test
    fun anotherUsersBackstageFromTheProfileIsUnlockedForPoints() {
        Accounts.reviewMode(false)
        val mika = Accounts.signUp("Mika", 1)
        Accounts.uploadImage(mika, 2)
        Accounts.signIn(Accounts.signUp("Kenji", 0))
        val profile = tapPerson(AppRun.start(), "Mika")
        page(profile).findViewById<View>(R.id.tvBackstageProfile).performClick()
        var shown = AppRun.follow(profile)
        assertTrue(AppRun.describe(shown), AppRun.topFragment(shown) is BackstageManagementAlvevelFragment)

        // Tapping the price unlocks at once; the dialog path below is taken only when points are
        // short.
        shown = Screens.tap(shown, R.id.tvManageBackstageUnlockPrice)
        // the price of the backend's settings taken from the 100 points of a new user
        assertEquals(50, UserPrefs.get().numberPoint)
        assertEquals(1, Screens.backend("chk_unlck_version_3", "token" to UserPrefs.get().token, "req_user_id" to mika.id)!!.asJsonObject["is_unlck"].asInt)
        // After unlocking, the grid shows the single uploaded picture.
        assertEquals(1, Screens.view<RecyclerView>(shown, R.id.arvManageBackstageListImage).adapter!!.itemCount)
    }

    @Test
    fun unlockingABackstageWithTooFewPointsShowsTheNotEnoughPointDialog() {
        Accounts.reviewMode(false)
        val taro = Accounts.signUp("Taro", 0)
        Accounts.uploadImage(taro, 2)
        val hana = Accounts.signUp("Hana", 1)
        // two other backstages unlocked before (50 points each of her 100)
        repeat(2) { Screens.backend("unlck_version_3", "token" to hana.token, "req_user_id" to Accounts.signUp("Jiro$it", 0).id) }
        Accounts.signIn(hana)
        val profile = tapPerson(AppRun.start(), "Taro")
        page(profile).findViewById<View>(R.id.tvBackstageProfile).performClick()
        val shown = Screens.tap(AppRun.follow(profile), R.id.tvManageBackstageUnlockPrice)
        assertEquals(shown.getString(R.string.not_enough_point_msg_not_pay_point), Screens.alert())
        // The refused unlock is not recorded: is_unlck stays 0.
        assertEquals(0, Screens.backend("chk_unlck_version_3", "token" to UserPrefs.get().token, "req_user_id" to taro.id)!!.asJsonObject["is_unlck"].asInt)
    }

    @Test
    fun giftBannerOfTheProfileOpensTheGiftBox() {
        Accounts.reviewMode(false)
        Accounts.signUp("Mika", 1)
        Accounts.signIn(Accounts.signUp("Kenji", 0))
        val profile = tapPerson(AppRun.start(), "Mika")
        // The gift banner is a view on the profile page, so it is clicked there rather than
        // through Screens.tap.
        page(profile).findViewById<View>(R.id.tvFakeSendGiftUserProfile).performClick()
        val shown = AppRun.follow(profile)
        assertTrue(AppRun.describe(shown), AppRun.topFragment(shown) is CargoGiftAlvevelFragment)
    }

    /** Kenji, with a photo posted, opens it in the viewer from his own profile of My Page. */
    private fun myPictureInTheViewer(): Activity {
        Accounts.reviewMode(false)
        val kenji = Accounts.signUp("Kenji", 0)
        postPhoto(kenji)
        Accounts.signIn(kenji)
        var shown = AppRun.start()
        Accounts.tapBottom(shown, BottomBarTop.ItemBottomBar.MY_PAGE)
        // Reaches the own profile through My Page, so the viewer opened from it offers owner
        // actions such as delete and set-as-avatar.
        shown = Screens.tap(AppRun.follow(shown), R.id.tvMyProfile)
        assertTrue(AppRun.describe(shown), AppRun.topFragment(shown) is UserProfileAlvevelFragment)
        return tapItem(shown, page(shown).findViewById(R.id.listPublicPicture), 0)
    }

    @Test
    fun ownPictureIsDeletedInTheViewerOfMyProfile() {
        var shown = Screens.tap(myPictureInTheViewer(), R.id.button_delete)
        shown = Screens.answer(shown, DialogInterface.BUTTON_POSITIVE)
        assertTrue(AppRun.describe(shown), AppRun.topFragment(shown) is UserProfileAlvevelFragment)
        // A page of up to 10 posts comes back empty, so the only post was removed on the backend,
        // not just from the screen.
        assertEquals(0, Screens.backend("get_buzz", "token" to UserPrefs.get().token, "buzz_kind" to 0, "skip" to 0, "take" to 10)!!.asJsonArray.size())
    }

    @Test
    fun ownPictureIsSetAsTheAvatarInTheViewerOfMyProfile() {
        var shown = myPictureInTheViewer()
        // The set-avatar button is shown while the picture is not yet the avatar.
        assertEquals(View.VISIBLE, Screens.view<View>(shown, R.id.button_set_avatar).visibility)
        shown = Screens.answer(Screens.tap(shown, R.id.button_set_avatar), DialogInterface.BUTTON_POSITIVE)
        val picture = Screens.backend("lst_pbimg", "token" to UserPrefs.get().token)!!.asJsonArray[0].asJsonObject["img_id"].asString
        // The avatar id now equals the first public image's id, the only image this account
        // uploaded.
        assertEquals(picture, Screens.backend("get_user_inf", "token" to UserPrefs.get().token)!!.asJsonObject["ava_id"].asString)
        // now the avatar: it can be changed
        assertEquals(View.VISIBLE, Screens.view<View>(shown, R.id.button_change_avatar).visibility)
    }

    /**
     * Mika sends Kenji a photo in the chat; Kenji, with the points left after spending some, opens the gallery of
     * their chat's photos from her chat (as its panel does) and the photo from it. Returns the viewer shown, Mika and the photo.
     */
    private fun receivedPhotoFromTheGallery(spent: Int): Triple<Activity, Accounts.Account, String> {
        Accounts.reviewMode(false)
        val mika = Accounts.signUp("Mika", 1)
        val kenji = Accounts.signUp("Kenji", 0)
        // the backstages of others unlocked for 50 points each
        repeat(spent / 50) { Screens.backend("unlck_version_3", "token" to kenji.token, "req_user_id" to Accounts.signUp("Jiro$it", 0).id) }
        // Sent as the other user, so the photo arrives in the signed-in account's chat; the
        // returned id is later used as image_id.
        val photo = ChatUsers.sendFile(ChatUsers.User(mika.id, mika.token), kenji.id, "p", byteArrayOf(1, 2, 3), "photo.jpg")
        Accounts.signIn(kenji)
        val profile = tapPerson(AppRun.start(), "Mika")
        page(profile).findViewById<View>(R.id.imChatInteractive).performClick()
        // The chat's add button opens a popup window, which panel reads for the previous-photos
        // entry.
        var shown = Screens.tap(AppRun.follow(profile), R.id.btnChatAdd)
        panel().findViewById<View>(R.id.chatBottomPreviousPhoto).performClick()
        shown = AppRun.follow(shown)
        assertTrue(AppRun.describe(shown), AppRun.topFragment(shown) is GalleryAlvevelFragment)
        val grid = Screens.view<RecyclerView>(shown, R.id.arvGalleryPhoto)
        // Only the one photo sent exists in this chat's gallery.
        assertEquals(1, grid.adapter!!.itemCount)
        shown = tapItem(shown, grid, 0)
        assertTrue(AppRun.describe(shown), AppRun.topFragment(shown) is DetailPictureAlvevelFragment)
        // Opening a received photo brings up the unlock prompt, which the callers read and answer.
        return Triple(shown, mika, photo)
    }

    @Test
    fun galleryOfTheChatsPhotosOpensAReceivedPhotoAndUnlocksItForPoints() {
        val (shown, mika, photo) = receivedPhotoFromTheGallery(0)
        // The prompt states the price of 50 before any points are taken.
        assertEquals(shown.getString(R.string.dialog_unlock_view_image, "50"), Screens.alert())
        Screens.answer(shown, DialogInterface.BUTTON_POSITIVE)
        // type 2 with image_id asks about this one photo rather than the sender's backstage.
        val unlocked = Screens.backend("chk_unlck_version_3", "token" to UserPrefs.get().token, "req_user_id" to mika.id,
            "type" to 2, "image_id" to photo)!!.asJsonObject
        assertEquals(1, unlocked["is_unlck"].asInt)
        // point reports the 50 charged for the photo.
        assertEquals(50, unlocked["point"].asInt)
    }

    @Test
    fun unlockingAPhotoOfTheGalleryWithTooFewPointsShowsTheNotEnoughPointDialog() {
        val (shown, mika, photo) = receivedPhotoFromTheGallery(100)
        // Accepting the price with 0 points left brings the not-enough dialog in place of an
        // unlock.
        Screens.answer(shown, DialogInterface.BUTTON_POSITIVE)
        // The message takes the price and the points left, here 50 and 0.
        assertEquals(shown.getString(R.string.not_enough_point_msg_unlock_image, "50", "0"), Screens.alert())
        // No unlock is recorded for the photo when the points fall short.
        assertEquals(0, Screens.backend("chk_unlck_version_3", "token" to UserPrefs.get().token, "req_user_id" to mika.id,
            "type" to 2, "image_id" to photo)!!.asJsonObject["is_unlck"].asInt)
    }
}
