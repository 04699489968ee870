/*
 * Pairs a view and fragment presenter whose only job is navigating to the recorder screen.
 */
package com.alvevel.ui.screens.recorder

import com.alvevel.ui.screens.IFragmentPresenter
import com.alvevel.ui.screens.IView

interface RecorderTopContract {
    interface View : IView<Presenter> {
        fun navigateToRecorderScreen()
    }
    interface Presenter : IFragmentPresenter<View> {
        fun navigateToRecorder()
    }
}
