package com.alvevel.jobs

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.ContentUris
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.alvevel.AppRun
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.chat.ChatConst
import com.alvevel.chat.listeners.IFileListener
import com.alvevel.chat.message.Message
import com.alvevel.ui.screens.chat.model.FileRequest
import com.alvevel.ui.screens.chat.passiveViews.ChatAlvevelFragment
import com.alvevel.ui.screens.chat.passiveViews.VideoViewActivity
import com.alvevel.ui.screens.chat.presenter.ChatPresenter
import com.gui.mediapicker.activities.MediaPickerActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.URL
import java.util.Date
import java.util.concurrent.LinkedBlockingQueue

/** Chat media beyond photos (ChatJobsTest): video clips from the media picker and hold-to-talk voice clips. */
@RunWith(RobolectricTestRunner::class)
class ChatMediaJobsTest {
    @After
    fun closeClients() {
        ChatUsers.closeAll()
    }

    /** The app's user (a woman) in the chat with Bob, whose chat client collects the files it receives. */
    private fun chatWithBob(files: LinkedBlockingQueue<Message>): Triple<Activity, ChatUsers.User, ChatUsers.User> {
        val me = ChatUsers.signUpAppUser(1, "Mika")
        val bob = ChatUsers.signUpPartner(0, "Bob")
        val main = AppRun.start()
        ChatUsers.mutualFavourites(bob)
        ChatUsers.send(ChatUsers.signIn(bob, object : IFileListener {
            override fun handle(message: Message) {
                files += message
            }
        }), Message.makeGenericMessage(Date(), bob.id, me.id, "Hi"))
        ChatUsers.openChat(main)
        return Triple(main, me, bob)
    }

    /** Taps a button of the "+" panel under the chat box. */
    private fun panelButton(main: Activity, id: Int): Activity {
        main.findViewById<View>(R.id.btnChatAdd).performClick()
        AppRun.follow(main)
        shadowOf(MyApplication.get()).latestPopupWindow.contentView.findViewById<View>(id).performClick()
        return AppRun.follow(main)
    }

    /** The start frame the partner received, then the finished one's fields: start id, type, file id, name or seconds. */
    private fun fileFrames(main: Activity, files: LinkedBlockingQueue<Message>, type: String): List<String> {
        val start = Screens.await(main) { files.poll() }
        assertEquals(type, start.value)
        val finished = Screens.await(main) { files.poll() }.value!!.split("|")
        assertEquals(listOf(start.id, type), finished.take(2))
        return finished
    }

    private fun load(token: String, fileId: String) =
        URL("http://server.chatapp.example:9117/api=load_file&token=$token&file_id=$fileId").readBytes()

    private fun points(user: ChatUsers.User) = ChatUsers.call(ChatUsers.appUser(), "get_user_inf", "req_user_id" to user.id)["point"].asInt

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy mode's drawing slows with each frame of the upload's progress view
    fun aVideoPickedIsSentAndAReceivedOneIsUnlockedWithPointsAndPlays() {
        val files = LinkedBlockingQueue<Message>()
        val (main, me, bob) = chatWithBob(files)
        shadowOf(MyApplication.get()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ChatJobsTest.OneFileProvider.file = File(main.cacheDir, "beach.mp4").apply { writeBytes(byteArrayOf(0, 0, 0, 24) + "ftypmp42".toByteArray() + ByteArray(40)) }
        ChatJobsTest.OneFileProvider.type = "video/mp4"
        Robolectric.setupContentProvider(ChatJobsTest.OneFileProvider::class.java, MediaStore.AUTHORITY)
        // the length the device's decoder reads from the clip
        val uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1)
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(main, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        val picker = panelButton(main, R.id.chatBottomChooseVideo)
        assertTrue(AppRun.describe(picker), picker is MediaPickerActivity)
        picker.findViewById<GridView>(com.gui.mediapicker.R.id.grid_media).performItemClick(null, 0, 0)
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        AppRun.follow(main)
        val finished = fileFrames(main, files, "v")
        assertEquals("beach.mp4", finished[3])
        assertArrayEquals(ChatJobsTest.OneFileProvider.file.readBytes(), load(bob.token, finished[2]))

        // an MP4 whose movie header says 3 s (timescale 1000, duration 3000)
        val clip = byteArrayOf(0, 0, 0, 24) + "ftypisom".toByteArray() + ByteArray(12) + byteArrayOf(0, 0, 0, 108) + "mvhd".toByteArray() +
            ByteArray(12) + byteArrayOf(0, 0, 0x03, 0xE8.toByte(), 0, 0, 0x0B, 0xB8.toByte()) + ByteArray(80)
        ChatUsers.sendFile(bob, me.id, "v", clip, "party.mp4")
        val row = Screens.await(main) { main.findViewById<View?>(R.id.videoReceiveLayout)?.parent as View? }
        assertEquals("0:03", row.findViewById<TextView>(R.id.tvDuration).text.toString())
        row.findViewById<View>(R.id.videoReceiveLayout).performClick()
        AppRun.follow(main)
        assertEquals(main.getString(R.string.dialog_unlock_watch_video, "-50"), Screens.alert())
        val player = Screens.answer(main, DialogInterface.BUTTON_POSITIVE)
        assertTrue(AppRun.describe(player), player is VideoViewActivity)
        assertEquals(50, points(me))
        assertArrayEquals(clip, URL(player.intent.getStringExtra("key_file_url")).readBytes())
    }

    @Test
    fun aVoiceClipHeldToTalkIsSentAndAReceivedOneIsUnlockedWithPointsAndLoaded() {
        val files = LinkedBlockingQueue<Message>()
        val (main, me, bob) = chatWithBob(files)
        Screens.recordingDevice()
        panelButton(main, R.id.chatBottomChooseAudio)
        val chat = AppRun.topFragment(main) as ChatAlvevelFragment
        val hold = chat.requireView().findViewById<View>(R.id.record)
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        AppRun.follow(main)
        // what the device's recorder (RecMicToMp3: native LAME, not on this JVM) writes at the path it was handed;
        // the device's player reads one second from it (AppRun.start)
        val path = ChatPresenter::class.java.getDeclaredField("filePath").apply { isAccessible = true }.get(chat.getPresenter()) as String
        val voice = byteArrayOf(0xFF.toByte(), 0xE3.toByte(), 0x18, 0xC4.toByte()) + ByteArray(140)
        File(path).writeBytes(voice)
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 2600, MotionEvent.ACTION_UP, 10f, 10f, 0))
        AppRun.follow(main)
        // on the device the recorder ends and the chat sends the file; here no recorder ran, so the recording is ended
        // with the app's own stop.record, which the chat takes as that end
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent(ChatConst.ACTION_STOP_RECORD))
        AppRun.follow(main)
        val finished = fileFrames(main, files, "a")
        assertEquals("1", finished[3])
        assertArrayEquals(voice, load(bob.token, finished[2]))

        val clip = byteArrayOf(0xFF.toByte(), 0xE3.toByte(), 0x18, 0xC4.toByte()) + ByteArray(200)
        val fileId = ChatUsers.sendFile(bob, me.id, "a", clip, "2")
        Screens.await(main) { main.findViewById<View?>(R.id.layoutReceiverAudio) }.performClick()
        AppRun.follow(main)
        assertEquals(main.getString(R.string.dialog_unlock_listen_audio, "-50"), Screens.alert())
        Screens.answer(main, DialogInterface.BUTTON_POSITIVE)
        assertEquals(50, points(me))
        // the clip is fetched by the system's download manager from the file server
        val download = shadowOf(shadowOf(main.getSystemService(DownloadManager::class.java)).getRequest(0)).uri
        assertEquals(FileRequest(fileId).toUrl(), download.toString())
        assertArrayEquals(clip, URL(download.toString()).readBytes())
    }
}
