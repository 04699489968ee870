/*
 * Minimal presenter that holds one view and forwards navigateToRecorder to it, doing nothing while
 * no view is set.
 */
package com.alvevel.ui.screens.recorder.presenter

import com.alvevel.ui.screens.recorder.RecorderTopContract

class RecorderTopPresenter : RecorderTopContract.Presenter {
    private var view: RecorderTopContract.View? = null
    override fun getView() = view
    override fun setView(view: RecorderTopContract.View?) {
        this.view = view
    }

    override fun navigateToRecorder() {
        view?.navigateToRecorderScreen()
    }
}
