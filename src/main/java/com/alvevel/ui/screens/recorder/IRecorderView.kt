/*
 * Recorder view contract: report or stop recording, start it at a file path, signal a finished
 * send, toggle drag text.
 */
package com.alvevel.ui.screens.recorder

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.recorder.presenter.IRecorderPresenter

interface IRecorderView : IView<IRecorderPresenter> {
    fun isRecording(): Boolean
    fun stopRecordMic()
    fun stopRecord()
    fun stopRecordProcess()
    fun startRecord(filePath: String)
    fun sendRecordDone()
    fun changeTextMove(enable: Boolean)
}
