/*
 * Drives the people-finding screens end to end: the home list, search by age, name and region,
 * favourites, ranking, blocking, footprints and the review-mode recorder. Each test begins from
 * newInstall, and reviewModeBack turns review mode back on afterwards. Most tests sign accounts up
 * through Accounts, sign one in and start the app. They then move with Screens.tap and
 * AppRun.follow and check the top fragment or the visible texts. The private helpers chain taps
 * into fixed paths and return the activity shown at the end, so a test can continue from it.
 */
package com.alvevel.jobs

import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.alvevel.AppRun
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.customview.BottomBarTop
import com.alvevel.ui.models.AddFavoriteRequest
import com.alvevel.ui.models.AddFavoriteResponse
import com.alvevel.ui.screens.backstage.models.UserInfoResponse
import com.alvevel.ui.screens.connection.view.ConnectionAlvevelFragment
import com.alvevel.ui.screens.footprint.ListBlockUserAlvevelFragment
import com.alvevel.ui.screens.footprint.model.request.AddBlockUserRequest
import com.alvevel.ui.screens.footprint.model.response.RemoveBlockUserResponse
import com.alvevel.ui.screens.meetpeople.MeetPeopleAlvevelFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alvevel.chat.ChatConst
import com.alvevel.database.ChatDBManager
import com.alvevel.prefers.BlockPref
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.chat.model.FileRequest
import com.alvevel.ui.screens.recorder.presenter.RecorderPresenter
import com.alvevel.ui.screens.recorder.view.RecorderFragment
import com.alvevel.ui.screens.recorder.view.RecorderTopFragment
import com.alvevel.ui.screens.region.view.ChooseRegionAlvevelFragment
import com.alvevel.ui.screens.searchsetting.view.SearchSettingAlvevelFragment
import com.alvevel.ui.screens.user.profile.model.UserInfoV2Request
import com.alvevel.ui.screens.user.profile.view.UserProfileAlvevelFragment
import com.base.utils.Utilities
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PeopleJobsTest {
    /**
     * Read from MyApplication on each use rather than kept, so every test gets the current
     * application's api.
     */
    private val api get() = MyApplication.get().api

    @Before
    fun newInstall() = AppRun.newInstall()

    @After
    fun reviewModeBack() = Accounts.reviewMode(true)

    /** A user born on the given day (yyyyMMdd), signed up on another device. */
    private fun signUpBorn(name: String, birthday: String) {
        // Registers straight on the backend, not through the app's Api, so the session stored in
        // UserPrefs stays as it was.
        val token = Screens.backend("reg", "bir" to birthday, "gender" to 1)!!.asJsonObject["token"].asString
        Screens.backend("upd_user_inf", "token" to token, "user_name" to name, "region" to 1)
    }

    /** The home page's search settings, the age range set in its dialog. */
    private fun searchSettingsWithAges(home: android.app.Activity, min: Int, max: Int): android.app.Activity {
        var shown = Screens.tap(home, R.id.actionbarRight)
        assertTrue(AppRun.describe(shown), AppRun.topFragment(shown) is SearchSettingAlvevelFragment)
        shown = Screens.tap(shown, R.id.range_age)
        // The age range opens as the latest dialog, holding the two number pickers.
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        dialog.findViewById<NumberPicker>(R.id.age_min).value = min
        // The values are set straight on the pickers, so min may exceed max, which the refusal
        // test relies on.
        dialog.findViewById<NumberPicker>(R.id.age_max).value = max
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return AppRun.follow(shown)
    }

    @Test
    fun searchSettingsAgeRangeIsKeptAndNarrowsTheHomeList() {
        Accounts.reviewMode(false)
        // The test expects Rin, born 20060101, inside 18 to 25 and Mika outside it.
        signUpBorn("Rin", "20060101")
        Accounts.signUp("Mika", 1)
        Accounts.signIn(Accounts.signUp("Kenji", 0))
        var shown = searchSettingsWithAges(AppRun.start(), 18, 25)
        assertEquals("Age", Screens.view<TextView>(shown, R.id.search_age).text.toString())
        assertEquals("18 to 25", Screens.view<TextView>(shown, R.id.range_age).text.toString())
        shown = Screens.tap(shown, R.id.search_btn)
        assertTrue(AppRun.topFragment(shown) is MeetPeopleAlvevelFragment)
        var texts = AppRun.texts(shown)
        assertTrue(AppRun.describe(shown), "Rin" in texts && "Mika" !in texts)
        // kept for the next start
        texts = AppRun.texts(AppRun.restart())
        assertTrue("Rin" in texts && "Mika" !in texts)
    }

    @Test
    fun searchSettingsRefuseALowerAgeAboveTheUpper() {
        Accounts.reviewMode(false)
        Accounts.signIn(Accounts.signUp("Kenji", 0))
        // 40 above 30 must be refused with the error alert.
        searchSettingsWithAges(AppRun.start(), 40, 30)
        assertEquals(MyApplication.get().getString(R.string.error_age_min_bigger_max), Screens.alert())
    }

    @Test
    fun favouritesTabListsWhoFavouritedMeAndWhomIFavourited() {
        val hana = Accounts.signUp("Hana", 1)
        val taro = Accounts.signUp("Taro", 0)
        // Accounts.call runs with Hana's session, so Hana favourites Taro.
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

    /** Search by name, from the home page's search settings: the name typed and searched for. */
    private fun searchByName(name: String): android.app.Activity {
        var shown = Screens.tap(AppRun.start(), R.id.actionbarRight)
        shown = Screens.tap(shown, R.id.search_by_name_txt)
        Screens.type(shown, R.id.edit_search_by_name, name)
        // Searching starts from the keyboard's search action, sent through onEditorAction.
        Screens.view<EditText>(shown, R.id.edit_search_by_name).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return AppRun.follow(shown)
    }

    @Test
    fun searchByNameListsTheUsersWhoseNameHoldsIt() {
        Accounts.reviewMode(false)
        Accounts.signUp("Natsuki", 1)
        Accounts.signUp("Mika", 1)
        Accounts.signIn(Accounts.signUp("Kenji", 0))
        // The lower-case "natsu" must find "Natsuki", so the match ignores case.
        val texts = AppRun.texts(searchByName("natsu"))
        assertTrue(texts.toString(), "Natsuki" in texts && "Mika" !in texts)
    }

    @Test
    fun searchByNameRefusesAnEmptyName() {
        Accounts.reviewMode(false)
        Accounts.signIn(Accounts.signUp("Kenji", 0))
        // An ideographic space with an ASCII space must count as an empty name.
        searchByName("\u3000 ")
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals(MyApplication.get().getString(R.string.search_by_name_dialog_message),
            dialog.findViewById<android.widget.TextView>(android.R.id.message).text.toString())
    }

    /** Taps the shown text view of that text and follows what the app does. */
    private fun tapText(activity: android.app.Activity, text: String): android.app.Activity {
        // The first shown TextView with exactly that text; first throws if there is none.
        Accounts.find<android.widget.TextView>(activity.window.decorView).first { it.isShown && it.text.toString() == text }.performClick()
        return AppRun.follow(activity)
    }

    /** The region choice of the search settings, its "regions" entry opened. */
    private fun chooseRegions(): android.app.Activity {
        // The gear opens the search settings, then the region line opens the region choice.
        val shown = Screens.tap(Screens.tap(AppRun.start(), R.id.actionbarRight), R.id.state_txt)
        assertTrue(AppRun.describe(shown), AppRun.topFragment(shown) is ChooseRegionAlvevelFragment)
        return tapText(shown, MyApplication.get().getString(R.string.region_search_setting_all_region_text))
    }

    @Test
    fun regionsChosenInSearchSettingsNarrowTheHomeList() {
        Accounts.reviewMode(false)
        Accounts.signUp("Aoi", 1, region = 2)
        Accounts.signUp("Mika", 1, region = 1)
        Accounts.signIn(Accounts.signUp("Kenji", 0))
        // Only Aomori is chosen in the regions list.
        var shown = tapText(chooseRegions(), "Aomori")
        shown = Screens.tap(shown, R.id.actionbarLeft)   // the regions kept, back to the big choice
        shown = Screens.tap(shown, R.id.actionbarRight)  // done: handed back to the search settings
        // The settings line names the chosen region.
        assertEquals("Regions: (Aomori)", Screens.view<android.widget.TextView>(shown, R.id.state_txt).text.toString())
        shown = Screens.tap(shown, R.id.search_btn)
        val texts = AppRun.texts(shown)
        assertTrue(AppRun.describe(shown), "Aoi" in texts && "Mika" !in texts)
    }

    @Test
    fun regionChoiceRefusesNoRegion() {
        Accounts.reviewMode(false)
        Accounts.signIn(Accounts.signUp("Kenji", 0))
        // Nothing was chosen, so done must be refused with an alert while the region screen stays
        // on top.
        var shown = Screens.tap(chooseRegions(), R.id.actionbarLeft)
        shown = Screens.tap(shown, R.id.actionbarRight)
        assertEquals(MyApplication.get().getString(R.string.dialog_select_regions_message), Screens.alert())
        assertTrue(AppRun.topFragment(shown) is ChooseRegionAlvevelFragment)
    }

    @Test
    fun rankingTabListsTheUsersFavouritedMost() {
        Accounts.reviewMode(false)
        val ranko = Accounts.signUp("Ranko", 1)
        Accounts.signUp("Nobuko", 1)
        val kenji = Accounts.signUp("Kenji", 0)
        // Kenji favourites Ranko once; Nobuko gets no favourites.
        check(Accounts.call<AddFavoriteResponse>(kenji) { e, s -> api.addFavorite("fav", AddFavoriteRequest(ranko.id), e, s) }.isSuccess)
        Accounts.signIn(kenji)
        val shown = Screens.tap(AppRun.start(), R.id.tvTabRanking)
        val texts = AppRun.texts(shown)
        // startsWith, because a ranking row may add more after the name.
        assertTrue(AppRun.describe(shown), texts.any { it.startsWith("Ranko") } && texts.none { it.startsWith("Nobuko") })
    }

    @Test
    fun rankingOfAUserBarredFromItShowsOneError() {
        Accounts.reviewMode(false)
        val kenji = Accounts.signUp("Kenji", 0)
        Screens.backend("standin_ranking_bar", "user_id" to kenji.id)
        Accounts.signIn(kenji)
        val home = AppRun.start()
        // toList copies the dialogs shown so far, so the ones opened by the tap can be told apart.
        val before = ShadowDialog.getShownDialogs().toList()
        Screens.tap(home, R.id.tvTabRanking)
        val titles = ShadowDialog.getShownDialogs().filter { it.isShowing && it !in before }
            .map { it.findViewById<android.widget.TextView>(R.id.alertTitle)?.text?.toString() }
        // Exactly one new dialog, titled with the blocked-ranking error, so the error is not shown
        // twice.
        assertEquals(listOf(MyApplication.get().getString(R.string.ranking_error_is_blocked)), titles)
    }

    /** My page → settings → blocked users. */
    private fun blockList(shown: android.app.Activity): android.app.Activity {
        Accounts.tapBottom(shown, BottomBarTop.ItemBottomBar.MY_PAGE)
        // From my page: the settings gear, then the blocked-users entry.
        val list = Screens.tap(Screens.tap(AppRun.follow(shown), R.id.imvSetting), R.id.settingBlockUser)
        assertTrue(AppRun.describe(list), AppRun.topFragment(list) is ListBlockUserAlvevelFragment)
        return list
    }

    @Test
    fun blockListShowsTheBlockedUserGoneFromTheHomeListAndUnblocks() {
        Accounts.reviewMode(false)
        val tsubaki = Accounts.signUp("Tsubaki", 1)
        Accounts.signUp("Momiji", 1)
        val kenji = Accounts.signUp("Kenji", 0)
        // Kenji blocks Tsubaki before the app starts, so the home list already leaves her out.
        check(Accounts.call<RemoveBlockUserResponse>(kenji) { e, s -> api.addBlockUser("blk", AddBlockUserRequest(tsubaki.id), e, s) }.isSuccess)
        Accounts.signIn(kenji)
        var shown = AppRun.start()
        var texts = AppRun.texts(shown)
        assertTrue(AppRun.describe(shown), "Momiji" in texts && "Tsubaki" !in texts)

        shown = blockList(shown)
        assertTrue(AppRun.describe(shown), "Tsubaki" in AppRun.texts(shown))
        shown = Screens.tap(shown, R.id.btnAction)
        // btnAction unblocks after a confirmation, answered yes here.
        shown = Screens.answer(shown, DialogInterface.BUTTON_POSITIVE)
        // unblocked: the list is empty when shown again
        shown = Screens.tap(shown, R.id.actionbarLeft)
        shown = Screens.tap(shown, R.id.settingBlockUser)
        texts = AppRun.texts(shown)
        assertTrue(AppRun.describe(shown), "Tsubaki" !in texts && MyApplication.get().getString(R.string.settings_account_block_users_list_is_empty) in texts)
    }

    @Test
    fun blockingTellsApartIdsThatHoldOneAnother() {
        assertTrue(BlockPref.get().insertBlockedUser("12"))
        assertTrue(BlockPref.get().insertBlockedUser("1"))
        // Removing "1" must leave "12" blocked, so ids are matched whole, not as parts of one
        // another.
        BlockPref.get().removeBlockedUser("1")
        assertTrue(Utilities.isBlockedWithUser("12"))
        assertFalse(Utilities.isBlockedWithUser("1"))
    }

    @Test
    fun footprintsListWhoVisitedMeAndWhomIVisitedWithTheirCounts() {
        Accounts.reviewMode(false)
        val ayame = Accounts.signUp("Ayame", 1)
        val kenji = Accounts.signUp("Kenji", 0)
        // Ayame looks at Kenji's profile
        check(Accounts.call<UserInfoResponse>(ayame) { e, s -> api.userInfoV2("info", UserInfoV2Request(kenji.id), e, s) }.isSuccess)
        Accounts.signIn(kenji)
        var shown = AppRun.start()
        // Kenji opens Ayame's profile from the home list
        var tile: View = Accounts.find<android.widget.TextView>(shown.window.decorView).first { it.isShown && it.text.toString() == "Ayame" }
        // Climbs to the view that is the RecyclerView's direct child, whose click opens the
        // profile.
        while (tile.parent !is androidx.recyclerview.widget.RecyclerView) tile = tile.parent as View
        tile.performClick()
        shown = AppRun.follow(shown)
        assertTrue(AppRun.describe(shown), AppRun.topFragment(shown) is UserProfileAlvevelFragment)

        Accounts.tapBottom(shown, BottomBarTop.ItemBottomBar.FOOT_PRINT)
        shown = AppRun.follow(shown)
        assertTrue(AppRun.topFragment(shown) is ConnectionAlvevelFragment)
        val visitors = MyApplication.get().getString(R.string.footprints_title_who_footprint)
        var texts = AppRun.texts(shown)
        // The visitors tab title carries the count, "1" for Ayame's single visit.
        assertTrue(AppRun.describe(shown), "Ayame" in texts && "$visitors 1" in texts)
        // The right tab lists whom Kenji visited, Ayame by the profile opened above.
        shown = Screens.tap(shown, R.id.tabRight)
        texts = AppRun.texts(shown)
        assertTrue(AppRun.describe(shown), "Ayame" in texts)
    }

    /** The review-mode home page (a woman signed up beside Kenji), its recorder opened, on a device with storage and leave to record. */
    private fun recorder(): Pair<android.app.Activity, RecorderFragment> {
        Accounts.signUp("Hikari", 1)
        Accounts.signIn(Accounts.signUp("Kenji", 0))
        // Screens.recordingDevice prepares storage and the right to record before the start.
        Screens.recordingDevice()
        val home = AppRun.start()
        // In review mode the home page is the recorder screen.
        assertTrue(AppRun.describe(home), AppRun.topFragment(home) is RecorderTopFragment)
        val shown = Screens.tap(home, R.id.tvSpeakToSomeone)
        return shown to AppRun.topFragment(shown) as RecorderFragment
    }

    /** Presses the record button or lets it go, at that time of the gesture. */
    private fun press(shown: android.app.Activity, action: Int, time: Long) {
        // The event starts at time 0 and happens at the given time, at point (10, 10) of the
        // record button.
        Screens.view<View>(shown, R.id.recorder).dispatchTouchEvent(MotionEvent.obtain(0, time, action, 10f, 10f, 0))
        AppRun.follow(shown)
    }

    /**
     * Ends the recording held, then lets the button go. The release sends only a recording in progress, whose end
     * the app learns from the file's CLOSE_WRITE: with no encoder nothing records here, and Robolectric's
     * FileObserver never reports CLOSE_WRITE. So it is ended as another component ends it, by the app's stop.record
     * broadcast, which takes the same send path.
     */
    private fun endRecording(shown: android.app.Activity) {
        LocalBroadcastManager.getInstance(shown).sendBroadcast(android.content.Intent(ChatConst.ACTION_STOP_RECORD))
        // The release comes 2600 ms after the press at 0.
        press(shown, MotionEvent.ACTION_UP, 2600)
    }

    @Test
    fun reviewModeHomeRecorderDropsAnEmptyRecording() {
        val (shown, recorder) = recorder()
        // held and ended with nothing written (RecMicToMp3 needs native LAME, not on this JVM)
        press(shown, MotionEvent.ACTION_DOWN, 0)
        endRecording(shown)
        // No send dialog opens, because nothing was recorded.
        assertTrue(recorder.childFragmentManager.findFragmentByTag("DialogSendVoice") == null)
        // The button's label is back to "hold to talk".
        assertEquals(MyApplication.get().getString(R.string.recorder_hold_to_talk), Screens.view<android.widget.TextView>(shown, R.id.recorderText).text.toString())
    }

    @Test
    fun reviewModeHomeRecorderSendsTheVoiceToTheRandomUserThroughTheChat() {
        val (shown, recorder) = recorder()
        press(shown, MotionEvent.ACTION_DOWN, 0)
        // what the device's recorder (RecMicToMp3: native LAME, not on this JVM) writes at the path it was handed
        // (the device's player reads one second from it: AppRun.start)
        val path = RecorderPresenter::class.java.getDeclaredField("filePath").apply { isAccessible = true }.get(recorder.presenter) as String
        // A fixed 144-byte body: 4 bytes and then 140 zeros.
        val voice = byteArrayOf(0xFF.toByte(), 0xE3.toByte(), 0x18, 0xC4.toByte()) + ByteArray(140)
        File(path).writeBytes(voice)
        endRecording(shown)
        assertTrue(recorder.childFragmentManager.findFragmentByTag("DialogSendVoice") != null)

        // kept in the chat database (read off the main thread, as Room asks), once uploaded: the voice to the random user, with its file id
        val kept = Screens.await(shown) {
            // Room refuses queries on the main thread, so the read runs on the io scheduler and
            // blockingGet waits for it. The message only matches once its fileId is set, after the
            // upload.
            io.reactivex.Single.fromCallable { ChatDBManager().getAllDbMessage() }.subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingGet().firstOrNull { it.fileId != null }
        }
        // Kept as a FILE message of type "a", one second long, which is 1000 ms.
        assertEquals(listOf("FILE", "a", 1000L), listOf(kept.type, kept.fileType, kept.timeAudio))
        // the chat server delivered its start frame, then the finished one, to the random user (a woman); the history lists the newest first
        val history = Screens.backend("get_chat_history", "token" to UserPrefs.get().token, "frd_id" to kept.receiverId)!!.asJsonArray
        // The history lists the newest first: the finished frame carrying the file id, then the
        // start frame.
        assertEquals(listOf("a|${kept.fileId}|1", "a"), history.map { it.asJsonObject["content"].asString.substringAfter("|") })
        // The receiver's gender is 1, the woman signed up as Hikari.
        assertEquals(1, Screens.backend("get_user_inf", "token" to UserPrefs.get().token, "req_user_id" to kept.receiverId)!!.asJsonObject["gender"].asInt)
        // The uploaded file downloads as exactly the 144 bytes written above.
        assertTrue(voice.contentEquals(URL(FileRequest(kept.fileId!!).toUrl()).readBytes()))
    }
}
