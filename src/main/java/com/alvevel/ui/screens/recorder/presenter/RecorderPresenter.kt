/*
 * Runs hold-to-record voice messages: a press schedules recording after a short delay, dragging
 * far enough upward switches release from send to discard, and release stops the recorder and
 * hands the file to the chat service addressed to a randomly fetched user. The touch handlers, the
 * delayed runnable, the network callback and the file observer share filePath, isSendAudio,
 * isDragToDelete and receiverId. initPassiveView must run before any touch or startRecord because
 * it creates the Handler, and registerLocalBroadcast must run before the stop listener is
 * registered. A local stop.record broadcast ends a recording the same way a release does.
 */
package com.alvevel.ui.screens.recorder.presenter

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Bundle
import android.os.FileObserver
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.base.api.Api
import com.base.api.ApiResponse
import com.base.utils.DateUtil
import com.base.utils.PermissionGrantUtils
import com.base.utils.StorageUtil
import com.base.utils.Utilities
import com.alvevel.database.ChatDBManager
import com.alvevel.prefers.UserPrefs
import com.alvevel.services.ChatService
import com.alvevel.ui.screens.chat.models.ChatMessage
import com.alvevel.ui.screens.recorder.IRecorderView
import com.alvevel.ui.screens.recorder.model.request.RandomUserRequest
import com.alvevel.ui.screens.recorder.model.response.RandomUserResponse
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.io.File

class RecorderPresenter(
        var context: Context,
        var api: Api?,
        private var chatService: ChatService?,
        var senderId: String) : IRecorderPresenter {

    private var viewRecorder: IRecorderView? = null
    private lateinit var handler: Handler
    private var recordReceiver: BroadcastReceiver? = null
    /**
     * Set by touchMove once the finger enters the discard zone; touchUp then deletes the file.
     */
    private var isDragToDelete = false
    private var receiverId: String? = null
    private var mediaPlayer: MediaPlayer? = null
    private lateinit var localBroadcast: LocalBroadcastManager
    private val chatDB = ChatDBManager()
    /**
     * Path of the latest recording, set when the delayed runnable fires and read when stopping,
     * sending and deleting.
     */
    private var filePath = ""
    /**
     * Gate for sendRecordAudio: armed by touchDown and touchMove, cleared by discard and by the
     * first send, so one gesture sends at most once.
     */
    private var isSendAudio: Boolean = false
    private var currentAudioMessage: ChatMessage? = null
    private var isTracking = true

    /**
     * sendRecordAudio needs receiverId: a recording made before this succeeded is dropped.
     * Failures are ignored.
     */
    override fun getUserRandom() {
        val request = RandomUserRequest()
        api?.getRandomUser(GET_RANDOM_USER, request, { _, _ -> },
                { _, apiResponse: ApiResponse<RandomUserResponse> ->
                    if (apiResponse.isSuccess) {
                        receiverId = apiResponse.data!!.randomAppleUserId
                    }
                }
        )
    }

    override fun touchMove(v: View?, event: MotionEvent) {
        // event.y is relative to the touched view, so -30 still sends while -80, more than 50
        // pixels above its top, arms discard.
        if (event.y > -50) {
            viewRecorder?.changeTextMove(true)
            isDragToDelete = false
            isSendAudio = true
        } else {
            viewRecorder?.changeTextMove(false)
            isDragToDelete = true
            isSendAudio = false
        }
    }

    override fun deleteFileRecord() {
        if (filePath.isEmpty()) {
            return
        }
        val file = File(filePath)
        if (file.exists()) {
            file.delete()
        }
    }

    override fun touchUp(v: View?, event: MotionEvent) {
        // Discard also clears isSendAudio so the stopRecord below, which may try to send, drops
        // the file instead.
        if (isDragToDelete) {
            deleteFileRecord()
            isSendAudio = false
        }
        viewRecorder?.let {
            if (it.isRecording()) {
                stopRecord()
            }
        }
        // Cancels a start still pending, so a release within the delay never begins recording.
        handler.removeCallbacks(runnable)
    }

    override fun touchDown(v: View?, event: MotionEvent) {
        isSendAudio = true
        isDragToDelete = false
        handler.removeCallbacks(runnable)
        startRecord()
    }

    override fun registerRecordListener() {
        recordReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null) {
                    // The broadcast ends a recording like a release: the view first, then the same
                    // send-or-watch logic.
                    if (intent.action == "stop.record") {
                        viewRecorder?.stopRecordProcess()
                        stopRecord()
                    }
                }
            }
        }
        val filter = IntentFilter("stop.record")
        // localBroadcast is lateinit, so registerLocalBroadcast must have run first.
        recordReceiver?.let { localBroadcast.registerReceiver(it, filter) }
    }

    override fun unRegisterRecordListener() {
        recordReceiver?.let { localBroadcast.unregisterReceiver(it) }
    }

    override fun onStop() {
        isTracking = true
    }

    override fun onDestroyView() {
        val friendId = receiverId
        if (friendId != null) {
            val myId = UserPrefs.get().userId
            if (myId != null) {
                // Deletes the local conversation with the fetched user on an IO thread; errors are
                // only printed.
                Completable.fromAction { chatDB.deleteConversation(friendId, myId) }
                        .subscribeOn(Schedulers.io())
                        .subscribe({}) { e: Throwable -> e.printStackTrace() }
            }
        }
    }

    override fun onStopAudio() {
        // Acts only while an audio message is set; the player is stopped, reset, released and then
        // dropped so it is not reused.
        currentAudioMessage?.let { _ ->
            mediaPlayer?.let {
                if (it.isPlaying) {
                    it.pause()
                }
                it.stop()
                it.reset()
                it.release()
                mediaPlayer = null
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {}
    override fun initPassiveView(view: IRecorderView) {
        viewRecorder = view
        // The Handler is created here, so touch events and startRecord depend on this running
        // first.
        handler = Handler()
    }

    override fun onSavedInstanceState(outState: Bundle?) {}
    override fun onDestroy() {}

    override fun startRecord() {
        // Recording begins only after RECORD_DELAY_TIME (500 ms); touchUp or the next touchDown
        // can cancel it.
        handler.postDelayed(runnable, RECORD_DELAY_TIME)
    }

    private fun stopRecord() {
        // While the recorder is still writing, sending waits for CLOSE_WRITE so the file is sent
        // only once the recorder has closed it.
        if (viewRecorder != null && viewRecorder!!.isRecording()) {
            // send the audio once the recorder has finished writing the file
            val recordFileObser = object : FileObserver(filePath) {
                override fun onEvent(event: Int, file: String?) {
                    when (event) {
                        CLOSE_WRITE -> {
                            sendRecordAudio()
                        }
                    }
                }
            }
            // Watching starts before the mic is stopped so the close event cannot be missed.
            recordFileObser.startWatching()
            viewRecorder?.stopRecordMic()
        } else {
            // Not recording: send whatever the file holds now; sendRecordAudio drops it if empty.
            sendRecordAudio()
        }
        // Clears the recording flag and any pending start whichever branch ran.
        UserPrefs.get().setRecordingProcess(false)
        handler.removeCallbacks(runnable)
        viewRecorder?.stopRecord()
    }

    private fun parseLongTimeToInt(audioTime: Long): Int {
        // Rounds milliseconds to the nearest second, half up: 1499 gives 1, 1500 gives 2, 499
        // gives 0.
        val mSec = audioTime.toInt() / 1000
        val mod = audioTime % 1000
        return if (mod >= 500) (mSec + 1) else mSec
    }

    private fun sendRecordAudio() {
        if (!isSendAudio) return
        // Cleared first so a later call from the observer or another path does not send again.
        isSendAudio = false
        val file = File(filePath)
        // an empty recording, or no random user to send it to, is dropped
        if (file.length() <= 0 || receiverId == null) {
            if (file.exists()) {
                file.delete()
            }
        } else {
            val timeLongPlaying = Utilities.getAudioDurationTimeLong(file.absolutePath)
            val timePlaying = parseLongTimeToInt(timeLongPlaying)
            // Clips under 500 ms round to 0 seconds and are not sent.
            if (timePlaying <= 0) return
            viewRecorder?.sendRecordDone()
            val localDateTime = DateUtil.getDateTimeInGMT()
            val timeStampParse = DateUtil.getTimeStampToString(localDateTime)
            val timePlayingParse = timePlaying.toString()
            // Joins sender, receiver and timestamp with '&', e.g. u1&u2&<timestamp>.
            val chatId = "$senderId&$receiverId&$timeStampParse"

            chatService?.sendFirstMessage(chatId, senderId, receiverId!!, file.path, timePlayingParse, "a", timeLongPlaying)
        }
    }

    private val RECORD_DELAY_TIME = 500L

    private var runnable: Runnable = Runnable {
        // Marks recording in progress, makes a new file path and tells the view to record there;
        // stopRecord clears the flag.
        UserPrefs.get().setRecordingProcess(true)
        filePath = StorageUtil.getAudioRecord(context).absolutePath
        viewRecorder?.startRecord(filePath)
    }

    override fun registerLocalBroadcast(context: Context) {
        localBroadcast = LocalBroadcastManager.getInstance(context)
    }

    override fun arePermissionsGranted(context: Context): Boolean {
        val permission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        return PermissionGrantUtils.checkSelfPermission(context, permission)
    }

    companion object {
        // key api response
        const val GET_RANDOM_USER = "get.random.user"
    }
}
