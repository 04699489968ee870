/*
 * Drives the app's call features end to end under Robolectric. The app's user is signed up through
 * ChatUsers, and a partner's side of each call runs on a second VoIPEngine. Calls start either
 * from the chat's call menu or from the partner's requestCall, and the tests follow the app
 * through the outgoing, incoming, in-call and rating screens with AppRun.follow. The partner's
 * engine reports to a States listener, which tests poll with ChatUsers.waitFor. Outcomes are also
 * read back from the server as call logs, call-waiting settings and screenshot records.
 */
package com.alvevel.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.ViewRootImpl
import android.widget.CheckBox
import android.widget.TextView
import com.alvevel.ui.screens.callsetting.view.CallSettingAlvevelFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alvevel.customview.BottomBarTop
import com.alvevel.ui.screens.calllog.view.CallLogAlvevelFragment
import android.widget.EditText
import com.alvevel.AppRun
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.chat.message.Message
import com.alvevel.fcm.FCMMessageService
import com.alvevel.newcall.incoming.InComingVoiceCallActivity
import com.alvevel.newcall.ongoing.InVideoCallActivity
import com.alvevel.newcall.incoming.InComingVideoCallActivity
import com.alvevel.prefers.UserPrefs
import com.app.voipengine.VoIPViewSource
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.SurfaceView
import org.robolectric.shadows.ShadowCamera
import com.alvevel.newcall.outgoing.OutgoingVideoCallActivity
import com.alvevel.ui.screens.callrating.view.CallRatingActivity
import com.app.voipengine.CallState
import com.app.voipengine.VoIPEngine
import com.app.voipengine.VoIPStateChangeListener
import com.willy.ratingbar.BaseRatingBar
import com.alvevel.ui.screens.buypoint.view.BuyPointAlvevelDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class CallJobsTest {
    /**
     * Runs after every test, including failed ones. Nothing here resets review mode, so the two
     * tests that turn it off restore it in their own finally blocks.
     */
    @After
    fun close() = ChatUsers.closeAll()

    /** The states a partner's engine went through. */
    private class States(engine: VoIPEngine) : VoIPStateChangeListener {
        // Copy-on-write lists, so the test can iterate them in waitFor while the listener appends.
        val states = CopyOnWriteArrayList<CallState>()
        // One reason is appended for each state, so reasons[i] belongs to states[i]. The timeout
        // test relies on this pairing.
        val reasons = CopyOnWriteArrayList<String?>()

        init {
            // Registering in init means a States must be built before the call starts, or early
            // states are missed.
            engine.addVoIPStateChangeListener(this)
        }

        override fun onStateChange(callState: CallState, code: Int, reason: String?) {
            reasons += reason
            states += callState
        }
    }

    /** A man signed up in the app on its main shell, with a woman as mutual favourite who has written to him. */
    private fun start(): Triple<Activity, ChatUsers.User, ChatUsers.User> {
        // Both accounts exist before the app starts. Favourites are made mutual afterwards, and
        // callers then open the chat with Hana.
        val me = ChatUsers.signUpAppUser(0, "Taro")
        val hana = ChatUsers.signUpPartner(1, "Hana")
        val main = AppRun.start()
        ChatUsers.mutualFavourites(hana)
        return Triple(main, me, hana)
    }

    /**
     * Android shows the window of the activity on top; Robolectric leaves windows hidden, and the call's clock (a
     * Chronometer) runs only in a shown window.
     */
    private fun shown(activity: Activity): Activity {
        (activity.window.decorView.parent as ViewRootImpl).dispatchAppVisibility(true)
        // The decor view's parent is the window's ViewRootImpl. Marking it visible lets the
        // Chronometer tick when the looper is advanced.
        return activity
    }

    /**
     * Hana (her phone's call states recorded) writes to the app's user, who opens her chat, lets the app use the camera
     * and the microphone, taps the call menu's button and confirms. Returns the app's screen then, with her phone and
     * its states.
     */
    private fun callFromTheChat(main: Activity, me: ChatUsers.User, hana: ChatUsers.User, button: Int): Triple<Activity, VoIPEngine, States> {
        // Hana signs in and her States listener is attached before anything else happens, so her
        // ring is recorded.
        val hanaClient = ChatUsers.signIn(hana)
        val hanaPhone = ChatUsers.engine(hanaClient)
        val hanaStates = States(hanaPhone)
        // Her message gives the app a chat with her that openChat can open.
        ChatUsers.send(hanaClient, Message.makeGenericMessage(Date(), hana.id, me.id, "Call me"))
        val chat = ChatUsers.openChat(main)
        // Permissions are granted before the call button is tapped, so the app meets no permission
        // request.
        shadowOf(MyApplication.get()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH_CONNECT)
        chat.requireView().findViewById<View>(R.id.imgCallChat).performClick()
        AppRun.follow(main)
        // The call menu is a PopupWindow, and button picks the voice or video entry in it.
        // ChatUsers.confirm then accepts the confirmation and returns the screen shown.
        shadowOf(MyApplication.get()).latestPopupWindow.contentView.findViewById<View>(button).performClick()
        AppRun.follow(main)
        return Triple(ChatUsers.confirm(main), hanaPhone, hanaStates)
    }

    /** The video call of callFromTheChat, once Hana's phone rings. */
    private fun videoCallFromTheChat(main: Activity, me: ChatUsers.User, hana: ChatUsers.User): Triple<Activity, VoIPEngine, States> =
        callFromTheChat(main, me, hana, R.id.btnVideoCallMore).also { (_, _, hanaStates) ->
            ChatUsers.waitFor("Hana's ring") { CallState.INCOMING_RECEIVED in hanaStates.states }
        }

    @Test
    fun aVoiceCallToAPartnerWhoTurnedVoiceCallsOffOffersToAskHerInstead() {
        val (main, me, hana) = start()
        // Hana turns voice call waiting off on the server before the call. The app must then show
        // the call-off message with her name, and her states must never include INCOMING_RECEIVED.
        ChatUsers.call(hana, "set_call_waiting", "voice_call_waiting" to false)
        val (_, _, hanaStates) = callFromTheChat(main, me, hana, R.id.btnVoiceCallMore)
        assertEquals(main.getString(R.string.message_voice_call_off, "Hana"), Screens.alert())
        assertTrue(hanaStates.states.toString(), CallState.INCOMING_RECEIVED !in hanaStates.states)
    }

    @Test
    fun videoCallFromTheChatConnectsEndsAndIsRated() {
        val (main, me, hana) = start()
        val (outgoing, hanaPhone, hanaStates) = videoCallFromTheChat(main, me, hana)
        assertTrue(outgoing.toString(), outgoing is OutgoingVideoCallActivity)
        // callerId on Hana's engine is the app user's id, showing that the call came from the app.
        assertEquals(me.id, hanaPhone.callerId)

        hanaPhone.answerCall()
        // Once she answers, the outgoing screen gives way to the in-call screen, and her side must
        // report STREAM_READY.
        val inCall = AppRun.follow(outgoing)
        assertTrue(inCall.toString(), inCall is InVideoCallActivity)
        assertTrue(CallState.STREAM_READY in hanaStates.states)

        inCall.findViewById<View>(R.id.btnEnd).performClick()
        val rating = AppRun.follow(inCall)
        // Ending on the app's side opens the rating screen. The wait covers Hana's engine reaching
        // STREAM_END later.
        ChatUsers.waitFor("the end on Hana's side") { CallState.STREAM_END in hanaStates.states }
        assertTrue(rating.toString(), rating is CallRatingActivity)

        // A four-star rating with a comment is submitted, after which the rating screen must be
        // finishing.
        rating.findViewById<BaseRatingBar>(R.id.ratingBar).rating = 4f
        rating.findViewById<EditText>(R.id.etComment).setText("Nice talk")
        rating.findViewById<View>(R.id.btnSubmit).performClick()
        AppRun.follow(rating)
        assertTrue(rating.isFinishing)

        val log = ChatUsers.callLog(ChatUsers.appUser(), 1)
        // The app user's call log lists Hana first, with response 0 for this completed call.
        assertEquals(hana.id, log[0].asJsonObject["user_id"].asString)
        assertEquals(0, log[0].asJsonObject["response"].asInt)
    }

    @Test
    fun aCallerShortOfPointsIsOfferedPointsWhenHisCallTimeRunsOut() {
        val (main, me, hana) = start()
        // the app's user has points for two minutes of video call (25): the buy-points popup is due after one
        val post = ChatUsers.call(hana, "add_buzz", "buzz_val" to "hello", "buzz_type" to 0)["buzz_id"].asString
        // Fifteen comments on Hana's post spend the app user's points before the call.
        repeat(15) { ChatUsers.call(ChatUsers.appUser(), "add_cmt_version_2", "buzz_id" to post, "cmt_val" to "hi") }
        val (outgoing, hanaPhone, hanaStates) = videoCallFromTheChat(main, me, hana)
        hanaPhone.answerCall()
        // shown makes the window visible so that the in-call clock runs while the looper is
        // advanced.
        val inCall = shown(AppRun.follow(outgoing)) as InVideoCallActivity
        val popup = { inCall.supportFragmentManager.fragments.any { it is BuyPointAlvevelDialog } }

        // the call's clock goes on: nothing in the first minute, then the popup
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50))
        assertFalse(popup())
        // 50 seconds plus 11 more brings the call to 61 seconds, just past one minute. The dialog
        // must be absent at 50 and present afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        AppRun.follow(inCall)
        assertTrue(inCall.supportFragmentManager.fragments.toString(), popup())

        // Ends the call from the app and waits for Hana's engine to report STREAM_END.
        inCall.findViewById<View>(R.id.btnEnd).performClick()
        AppRun.follow(inCall)
        ChatUsers.waitFor("the end on Hana's side") { CallState.STREAM_END in hanaStates.states }
    }

    @Test
    fun inAVideoCallTheSwitchesWorkThePointsAreCheckedAndAScreenshotIsLogged() {
        val (main, me, hana) = start()
        // a phone with a back and a front camera; the app's user has points for one more minute only
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        val post = ChatUsers.call(hana, "add_buzz", "buzz_val" to "hello", "buzz_type" to 0)["buzz_id"].asString
        // Nineteen comments, four more than in the previous test, leave points for one minute
        // only.
        repeat(19) { ChatUsers.call(ChatUsers.appUser(), "add_cmt_version_2", "buzz_id" to post, "cmt_val" to "hi") }
        shadowOf(MyApplication.get()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH_CONNECT)
        val hanaPhone = ChatUsers.engine(ChatUsers.signIn(hana))
        val hanaStates = States(hanaPhone)
        var remoteVideo: Boolean? = null
        // Only the remote-status callback is used: it records whether the app's video is on, as
        // Hana's engine sees it.
        hanaPhone.setVoIPViewSource(object : VoIPViewSource {
            override fun onReceiveLocalView(localView: SurfaceView) {}
            override fun onReceiveRemoteView(remoteView: SurfaceView) {}
            override fun onRemoteStatusChange(isOn: Boolean) { remoteVideo = isOn }
        })

        // Hana calls by video; the app's user answers
        hanaPhone.requestCall(hana.id, me.id, "Hana", "Taro", true)
        // The lateinit var is assigned inside the wait block each round, so once the wait ends it
        // holds the incoming video screen.
        lateinit var incoming: Activity
        ChatUsers.waitFor("the incoming screen") { incoming = AppRun.follow(main); incoming is InComingVideoCallActivity }
        incoming.findViewById<View>(R.id.btnCallAnswer).performClick()
        val inCall = shown(AppRun.follow(incoming))
        assertTrue(inCall.toString(), inCall is InVideoCallActivity)

        // microphone off, camera off (Hana's screen hears of it), the other camera
        inCall.findViewById<View>(R.id.ivOnOffMic).performClick()
        // isActivated on the microphone button marks the microphone as muted.
        assertTrue(inCall.findViewById<View>(R.id.ivOnOffMic).isActivated)
        inCall.findViewById<View>(R.id.ivOnOffVideo).performClick()
        // The follow inside the wait keeps the app's looper running, so the camera-off status can
        // reach Hana's engine.
        ChatUsers.waitFor("Hana's remote video off") { AppRun.follow(inCall); remoteVideo == false }
        val camera = ShadowCamera.getLastOpenedCameraId()
        inCall.findViewById<View>(R.id.ivCameraSwitcher).performClick()
        // 1 - camera turns 0 into 1 and 1 into 0, so the switcher must have opened the other
        // registered camera.
        assertEquals(1 - camera, ShadowCamera.getLastOpenedCameraId())

        // a screenshot: logged with the partner
        MyApplication.get().contentResolver.notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), null)
        AppRun.follow(inCall)
        assertEquals(hana.id, Screens.backend("standin_screenshots", "token" to UserPrefs.get().token)!!.asJsonArray[0].asJsonObject["friend_id"].asString)

        // the points check of the call (check_call_version_2): one minute left, so the buy-points popup shows at once
        assertTrue((inCall as InVideoCallActivity).supportFragmentManager.fragments.any { it is BuyPointAlvevelDialog })

        inCall.findViewById<View>(R.id.btnEnd).performClick()
        AppRun.follow(inCall)
        ChatUsers.waitFor("the end on Hana's side") { CallState.STREAM_END in hanaStates.states }
    }

    /** The partner calls the app's user by voice; returns the incoming screen the app shows. */
    private fun incomingVoiceCall(main: Activity, me: ChatUsers.User, hana: ChatUsers.User, hanaPhone: VoIPEngine): Activity {
        // Hana requests the call with false as the last argument, where the video test passes
        // true. The wait assigns the followed screen each round until it is the incoming voice
        // screen, whose texts must include the caller's name.
        hanaPhone.requestCall(hana.id, me.id, "Hana", "Taro", false)
        lateinit var shown: Activity
        ChatUsers.waitFor("the incoming screen") { shown = AppRun.follow(main); shown is InComingVoiceCallActivity }
        assertTrue(AppRun.texts(shown).toString(), "Hana" in AppRun.texts(shown))
        return shown
    }

    @Test
    fun incomingVoiceCallIsAnsweredThenEndedByTheCaller() {
        val (main, me, hana) = start()
        val hanaPhone = ChatUsers.engine(ChatUsers.signIn(hana))
        val hanaStates = States(hanaPhone)
        val incoming = incomingVoiceCall(main, me, hana, hanaPhone)

        // After answering, the incoming screen stays in front and shows its end button, while
        // Hana's side reaches STREAM_READY.
        incoming.findViewById<View>(R.id.btnCallAnswer).performClick()
        AppRun.follow(incoming)
        ChatUsers.waitFor("the call on Hana's side") { CallState.STREAM_READY in hanaStates.states }
        assertTrue(incoming.findViewById<View>(R.id.btnCallEnd).isShown)

        // The caller ends the call. The app's screen must finish, and the log's latest entry must
        // have response 0.
        hanaPhone.endCall()
        ChatUsers.waitFor("the end on the app's side") { AppRun.follow(incoming); incoming.isFinishing }
        assertEquals(0, ChatUsers.callLog(ChatUsers.appUser(), 2)[0].asJsonObject["response"].asInt)
    }

    @Test
    fun incomingVoiceCallDeclinedEndsTheCallersCall() {
        val (main, me, hana) = start()
        val hanaPhone = ChatUsers.engine(ChatUsers.signIn(hana))
        val hanaStates = States(hanaPhone)
        val incoming = incomingVoiceCall(main, me, hana, hanaPhone)

        // Declining must end Hana's call, finish the incoming screen, and log response 2.
        incoming.findViewById<View>(R.id.btnCallDecline).performClick()
        AppRun.follow(incoming)
        ChatUsers.waitFor("the end on Hana's side") { CallState.STREAM_END in hanaStates.states }
        assertTrue(incoming.isFinishing)
        assertEquals(2, ChatUsers.callLog(ChatUsers.appUser(), 2)[0].asJsonObject["response"].asInt)
    }

    @Test
    fun callByPushToAUserOutOfTheChatRingsOnTheIncomingScreen() {
        val me = ChatUsers.signUpAppUser(0, "Taro")
        val hana = ChatUsers.signUpPartner(1, "Hana")
        // The app is started only after the push exists, so the call reaches it only through the
        // push.
        ChatUsers.mutualFavourites(hana)
        val hanaPhone = ChatUsers.engine(ChatUsers.signIn(hana))
        val hanaStates = States(hanaPhone)
        // Hana calls while the app is not in the chat: the chat server pushes the call
        hanaPhone.requestCall(hana.id, me.id, "Hana", "Taro", false)
        lateinit var pushes: com.google.gson.JsonArray
        // Polls the backend's push records for the app user until exactly one is there.
        ChatUsers.waitFor("the push") { pushes = Screens.backend("standin_pushes", "token" to me.token)!!.asJsonArray; pushes.size() == 1 }
        val main = AppRun.start()

        // Firebase hands the push to the app
        val app = MyApplication.get()
        // Starts FCMMessageService directly, with the push's aps string as an extra, to hand the
        // push to the app.
        app.startService(Intent(app, FCMMessageService::class.java).putExtra("aps", pushes[0].asJsonObject["aps"].asString))
        lateinit var incoming: Activity
        ChatUsers.waitFor("the incoming screen") { incoming = AppRun.follow(main); incoming is InComingVoiceCallActivity }
        assertTrue(AppRun.texts(incoming).toString(), "Hana" in AppRun.texts(incoming))
        // Hana's engine must reach OUTGOING_RINGING once the app's incoming screen is up.
        ChatUsers.waitFor("the ringing on Hana's side") { CallState.OUTGOING_RINGING in hanaStates.states }

        hanaPhone.endCall()
        ChatUsers.waitFor("the end on the app's side") { AppRun.follow(incoming); incoming.isFinishing }
    }

    @Test
    fun incomingVoiceCallLeftUnansweredTimesOutAndEndsTheCallersCall() {
        val (main, me, hana) = start()
        val hanaPhone = ChatUsers.engine(ChatUsers.signIn(hana))
        val hanaStates = States(hanaPhone)
        val incoming = incomingVoiceCall(main, me, hana, hanaPhone)

        // nobody answers for the chat server's no-answer time (receiverNoAnswer, 60 s)
        Thread.sleep(60_000)
        // Real time passes during the sleep while the chat server times out the call. The reason
        // paired with STREAM_END must then be APP_RECEIVER_NO_ANSWER, and the log response must be
        // 1.
        ChatUsers.waitFor("the end on Hana's side") { AppRun.follow(incoming); CallState.STREAM_END in hanaStates.states }
        assertEquals("APP_RECEIVER_NO_ANSWER", hanaStates.reasons[hanaStates.states.indexOf(CallState.STREAM_END)])
        assertTrue(incoming.isFinishing)
        assertEquals(1, ChatUsers.callLog(ChatUsers.appUser(), 2)[0].asJsonObject["response"].asInt)
    }

    /** Taps the row of my page that shows the label. */
    private fun myPageRow(main: Activity, label: Int) {
        // Switches to my page and clicks the llMyPage view of the first attached row whose texts
        // include the label. Rows without llMyPage are skipped, and first throws if no row
        // matches.
        ChatUsers.tab(main, BottomBarTop.ItemBottomBar.MY_PAGE)
        val rows = main.findViewById<RecyclerView>(R.id.rcvMyPage)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { row -> AppRun.texts(main).isNotEmpty() && (row as ViewGroup).findViewById<View>(R.id.llMyPage) != null && main.getString(label) in textsOf(row) }
            .findViewById<View>(R.id.llMyPage).performClick()
        AppRun.follow(main)
    }

    /**
     * Collects texts depth first. TextView subclasses such as EditText and CheckBox count, and
     * other leaf views give nothing.
     */
    private fun textsOf(view: View): List<String> =
        if (view is TextView) listOf(view.text.toString()) else if (view is ViewGroup) (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) } else emptyList()

    @Test
    fun callLogShowsReceivedAndSentCallsInTheirTabs() {
        // Review mode is off only for this test, and finally restores it even when an assertion
        // fails.
        ChatUsers.reviewMode(false)
        try {
            val (main, me, hana) = start()
            val hanaPhone = ChatUsers.engine(ChatUsers.signIn(hana))
            val hanaStates = States(hanaPhone)
            // Hana calls and the app declines, so the log gets a single received call.
            incomingVoiceCall(main, me, hana, hanaPhone).findViewById<View>(R.id.btnCallDecline).performClick()
            ChatUsers.waitFor("the end on Hana's side") { AppRun.follow(main); CallState.STREAM_END in hanaStates.states }

            myPageRow(main, R.string.mypage_call_waiting)
            val log = AppRun.topFragment(main) as CallLogAlvevelFragment
            val pager = log.requireView().findViewById<ViewPager>(R.id.vpCallLog)
            // The pager starts on page 0, which must list Hana as the caller.
            assertEquals(0, pager.currentItem)
            assertTrue(textsOf(log.requireView()).toString(), "Hana" in textsOf(log.requireView()))
            pager.currentItem = 1
            AppRun.follow(main)
            // The views of every page fragment the pager holds are read. Hana must appear exactly
            // once across them, so the call is not also listed as sent.
            val sent = log.childFragmentManager.fragments.map { it.requireView() }
            assertTrue(sent.flatMap { textsOf(it) }.count { it == "Hana" } == 1)
        } finally {
            ChatUsers.reviewMode(true)
        }
    }

    @Test
    fun callSettingsSwitchVoiceWaitingOffAndKeepTheAppealComment() {
        ChatUsers.reviewMode(false)
        try {
            val (main, _, _) = start()
            myPageRow(main, R.string.mypage_call_setting)
            val settings = AppRun.topFragment(main) as CallSettingAlvevelFragment
            // The voice checkbox starts checked. One click turns it off, and the action bar's
            // right button then saves it along with the comment.
            val voice = settings.requireView().findViewById<CheckBox>(R.id.checkboxVoiceSetting)
            assertTrue(voice.isChecked)
            voice.performClick()
            settings.requireView().findViewById<EditText>(R.id.inputTextAppearComment).setText("Evenings are best")
            main.findViewById<View>(R.id.actionbarRight).performClick()
            AppRun.follow(main)

            // Reading back from the server must show voice waiting off, video waiting still on,
            // and the appeal comment stored.
            val waiting = ChatUsers.call(ChatUsers.appUser(), "get_call_waiting")
            assertEquals(false, waiting["voice_call_waiting"].asBoolean)
            assertEquals(true, waiting["video_call_waiting"].asBoolean)
            assertEquals("Evenings are best", ChatUsers.call(ChatUsers.appUser(), "get_appeal_comment")["appeal_comment"].asString)
        } finally {
            ChatUsers.reviewMode(true)
        }
    }
}
