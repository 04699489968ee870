package com.alvevel.ui.screens.recorder.presenter

import com.alvevel.ui.screens.recorder.RecorderTopContract

/**
 * Navigation is skipped while no view is attached.
 */
class RecorderTopPresenter : RecorderTopContract.Presenter {
    override var view: RecorderTopContract.View? = null

    override fun navigateToRecorder() {
        view?.navigateToRecorderScreen()
    }
}
