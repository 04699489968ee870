/*
 * Presenter contract for the recorder screen: touch down, move and up drive recording, while the
 * other calls fetch a recipient, manage the stop listener, check permissions and react to
 * lifecycle events.
 */
package com.alvevel.ui.screens.recorder.presenter

import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.recorder.IRecorderView

interface IRecorderPresenter : IPresenter<IRecorderView> {
    fun touchDown(v: View?, event: MotionEvent)
    fun touchUp(v: View?, event: MotionEvent)
    fun touchMove(v: View?, event: MotionEvent)
    fun onDestroyView()
    fun deleteFileRecord()
    fun startRecord()
    fun getUserRandom()
    fun registerLocalBroadcast(context: Context)
    fun registerRecordListener()
    fun unRegisterRecordListener()
    fun arePermissionsGranted(context: Context): Boolean
    fun onStop()
    fun onStopAudio()
}
