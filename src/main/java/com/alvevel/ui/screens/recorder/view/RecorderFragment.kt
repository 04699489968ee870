/*
 * Runs a hold-to-talk voice recorder screen. Touches on the record button go to the presenter, and
 * the presenter calls back into this view to start or stop the microphone-to-MP3 recorder and to
 * reset the button's look. The presenter is built in onCreate, and onStart and onViewCreated then
 * use it through the presenter property. isTouchRecordAllowed is shared by the touch handler and
 * stopRecordProcess: once the presenter ends a recording, the rest of that gesture is ignored
 * until the next press down. Back navigation and action code 6 go through the navigation manager.
 */
package com.alvevel.ui.screens.recorder.view

import android.Manifest
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.base.actionBar.AppActionBarController
import com.base.utils.Utilities
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener
import com.alvevel.R
import com.alvevel.RecMicToMp3
import com.alvevel.fragment.BaseAppChatFragment
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.screens.recorder.IRecorderView
import com.alvevel.ui.screens.recorder.presenter.IRecorderPresenter
import com.alvevel.ui.screens.recorder.presenter.RecorderPresenter
import com.alvevel.ui.screens.settings.view.SettingsAlvevelFragment
import kotlinx.android.synthetic.main.fragment_recorder.*

class RecorderFragment : BaseAppChatFragment(), IRecorderView, AppActionBarLayout, ActionBarActionHandle, View.OnTouchListener {
    override var hasBottomBar= false
    private lateinit var  recMicToMp3: RecMicToMp3
    private lateinit var recorderPresenter: IRecorderPresenter
    // Set again on each press down and cleared by stopRecordProcess or by a press down with no SD
    // card. While it is false, move, up and cancel events return before reaching the presenter.
    private var isTouchRecordAllowed = true
    private val controller = ActionBarOnlyBackController(this)
    override fun getActionBarController(): AppActionBarController {
        return controller as AppActionBarController
    }
    // Navigates back itself and still returns false.
    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun setTitle(): String {
        return getString(R.string.recorder_top_title)
    }
    override fun doAction(actionCode: Int) {
        // action 6 opens the settings screen
        if (actionCode == 6) {
            navigationManager?.showPage(SettingsAlvevelFragment(), true)
        }
    }

    override fun getPresenter(): IRecorderPresenter {
        return recorderPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter is created only when both the stored user id and a context are non-null.
        // registerLocalBroadcast gets that same context.
        val userId = UserPrefs.get().userId
        userId?.let {
            context?.let { contex ->
                recorderPresenter =  RecorderPresenter(contex, api, chatService, it)
                presenter.registerLocalBroadcast(contex)
            }
        }
        // The recorder is created whether or not a user id exists, before onViewCreated links it
        // to the views.
        initialAudio()

    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and paired with unRegisterRecordListener in onStop, so the
        // listener is active only while the fragment is started.
        presenter.registerRecordListener()
    }

    private fun initialAudio() {
        recMicToMp3 =  RecMicToMp3(8000,)

    }
    override fun stopRecordMic(){
        recMicToMp3.stop()
    }
    override fun stopRecord() {
        // Returns the button to its idle look and empties the waveform. invalidate makes the
        // cleared view redraw.
        changeToStatusPress()
        viewRecord.clear()
        viewRecord.invalidate()
    }

    override fun sendRecordDone() {
        // Posts to the UI thread so the dialog can be shown even when this is called from another
        // thread.
        activity!!.runOnUiThread{
            showPopUpSendDone()
        }
    }

    override fun stopRecordProcess() {
        // Clearing the flag makes the rest of the current gesture do nothing, so a later release
        // does not call touchUp a second time.
        stopProgressRecord()
        isTouchRecordAllowed = false
    }

    private fun showPopUpSendDone() {
        DialogSendVoiceSuccessFragment.newInstance().show(childFragmentManager, "DialogSendVoice")
    }

    override fun isRecording(): Boolean {
        return recMicToMp3.isRecording
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.initPassiveView(this)
        presenter.getUserRandom()
        registerListener()
        initView()
        initEvent()
    }

    private fun initView() {
        // Wires the waveform view and timer text into the recorder so it can update them while it
        // records.
        recMicToMp3.linkToVisualizer(viewRecord)
        recMicToMp3.setTxtRecorderTime(timeRecorded)

    }

    // Asks for storage write and audio record permissions. The result is not acted on here, so the
    // user has to press the button again after granting.
    private fun requestPermissionsRecorder() {
        Dexter.withContext(context)
            .withPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
            )
            .withListener(object : BaseMultiplePermissionsListener() {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                }
            }).check()
    }

    private fun registerListener() {
        recorder.setOnTouchListener(this)
    }

    // The return value is true on every path. Consuming the down event keeps the rest of the
    // gesture coming to this listener.
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v === recorder) {
            // Without permissions, the touch is consumed and only the permission request runs.
            if (!presenter.arePermissionsGranted(activity)) {
                requestPermissionsRecorder()
                return true
            }
            val touchPointY = event!!.y
            // Runs for every event type, so while recording is allowed the overlay is shown again
            // on each move.
            if (isTouchRecordAllowed && Utilities.isSDCardExist) layoutRecord.visibility = View.VISIBLE

            // ACTION_MASK strips the pointer index bits, so multi-touch action codes still match
            // these cases.
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    isTouchRecordAllowed = true
                    if (!Utilities.isSDCardExist) {
                        isTouchRecordAllowed = false
                        Toast.makeText(context, R.string.must_have_sdcard_to_record, Toast.LENGTH_LONG).show()
                        return true
                    }

                    // Stops audio through the presenter, then resets the record UI, and only then
                    // passes the press to the presenter.
                    presenter.onStopAudio()
                    showRecordView()
                    presenter.touchDown(v, event)
                }
                MotionEvent.ACTION_MOVE -> {
                    if (!isTouchRecordAllowed) {
                        return true
                    }
                    presenter.touchMove(v, event)
                }
                MotionEvent.ACTION_UP -> {
                    if (!isTouchRecordAllowed) {
                        return true
                    }
                    stopProgressRecord()
                    presenter.touchUp(v, event)
                }
                MotionEvent.ACTION_CANCEL -> {
                    // Cancel is handled like up, so an interrupted gesture still ends through
                    // touchUp.
                    if (!isTouchRecordAllowed) {
                        return true
                    }
                    stopProgressRecord()
                    presenter.touchUp(v, event)
                }
            }
        }
        return true
    }

    private fun stopProgressRecord() {
        // The hint is switched to its release-to-delete text only when the overlay was visible.
        // The button is reset to its idle look in every case.
        if (layoutRecord.visibility == View.VISIBLE) {
            layoutRecord.visibility = View.INVISIBLE
            changeTextMove(false)
        }
        changeToStatusPress()
    }

    private fun changeToStatusPress() {
        recorderText.text = getString(R.string.recorder_hold_to_talk)
        recorder.setBackgroundResource(R.drawable.bg_record_audio_before_press)
        recorderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_in_btn_record_before_press_record_audio, 0, 0, 0)
        recorderText.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
    }

    override fun changeTextMove(enable: Boolean) {
        // true shows the drag-to-delete hint with "release to send" on the button. false shows
        // "release to delete" in both places. Both branches give the button its pressed look.
        if (enable) {
            messageRecord.text = getString(R.string.recorder_drag_to_delete)
            messageRecord.setTextColor(ContextCompat.getColor (context!!, R.color.outer_space))
            imgRecycle.setImageResource(R.drawable.ic_delete_audio)
            recorderText.text = getString(R.string.recorder_release_to_send)
        } else {
            messageRecord.text = getString(R.string.recorder_release_to_delete)
            messageRecord.setTextColor(ContextCompat.getColor(context!!, R.color.outer_space))
            imgRecycle.setImageResource(R.drawable.ic_delete_audio)
            recorderText.text = getString(R.string.recorder_release_to_delete)
        }
        recorder.setBackgroundResource(R.drawable.bg_record_audio_pressing)
        recorderText.setTextColor(ContextCompat.getColor(activity!!, R.color.startColor))
        recorderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_in_btn_record_after_press_record_audio, 0, 0, 0)
    }

    private fun showRecordView() {
        changeTextMove(true)
        layoutRecord.visibility = View.VISIBLE
        // Timer and waveform are reset before presenter.startRecord, so a new recording never
        // shows the previous one's time or waveform.
        timeRecorded.text = "00:00"
        viewRecord.clear()
        viewRecord.invalidate()
        presenter.startRecord()
    }

    override fun startRecord(filePath:String) {
        // The path must be set before start so the recorder writes to the file the presenter
        // chose.
        recMicToMp3.setFilePath(filePath)
        recMicToMp3.start()
    }

    override fun onStop() {
        super.onStop()
        // Unregisters the record listener before the presenter's own onStop.
        presenter.unRegisterRecordListener()
        presenter.onStop()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroyView()
    }

    // Block-user broadcasts have no effect on this screen.
    override fun handleBlockUserWhenRecieverFrBroadcast(userId: String, isBlockUser: Boolean) {}

    fun backTop() {
        navigationManager?.goBack()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_recorder
    }

    private fun initEvent() {}


    companion object {
        fun newInstance(): RecorderFragment {
            return RecorderFragment()
        }
    }


}
