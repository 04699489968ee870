/*
 * Entry screen for the recorder tab: it shows the bottom bar and a settings action bar with the
 * back button hidden. A tap on tvSpeakToSomeone is passed to the presenter, and
 * navigateToRecorderScreen is the view side of that step that pushes RecorderFragment. Action code
 * 6 opens settings, as in RecorderFragment.
 */
package com.alvevel.ui.screens.recorder.view

import android.os.Bundle
import android.view.View

import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseMVPFragment
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.ui.actionbars.ActionBarSettingController
import com.alvevel.ui.screens.recorder.RecorderTopContract
import com.alvevel.ui.screens.recorder.presenter.RecorderTopPresenter
import com.alvevel.ui.screens.settings.view.SettingsAlvevelFragment
import kotlinx.android.synthetic.main.fragment_recorder_top.*

class RecorderTopFragment : BaseMVPFragment<RecorderTopContract.View, RecorderTopContract.Presenter>(), RecorderTopContract.View, AppActionBarLayout, ActionBarActionHandle {
    // true here but false in RecorderFragment, so the bottom bar shows only on this entry screen.
    override var hasBottomBar= true
    private val controller = ActionBarSettingController(this)
    override fun getActionBarController(): AppActionBarController {
        return controller as AppActionBarController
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
    override fun onCreatePresenter(): RecorderTopContract.Presenter {
        return RecorderTopPresenter()
    }

    override fun onCreateView(): RecorderTopContract.View {
        return this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hidden because this is the tab's first screen.
        controller.hideButtonBack()
        initEvent()
    }

    private fun initEvent() {
        // The click goes through the presenter rather than navigating directly.
        tvSpeakToSomeone.setOnClickListener { presenter.navigateToRecorder() }
    }

    override fun navigateToRecorderScreen() {
        val fragment = RecorderFragment.newInstance()
        // Called without the extra true flag that the settings navigation passes.
        navigationManager?.showPage(fragment)
    }

    override fun doBack(): Boolean {
        // Returns false without navigating, unlike RecorderFragment, which goes back first.
        return false
    }
    override fun getLayoutRes(): Int {
        return R.layout.fragment_recorder_top
    }


    companion object {
        fun newInstance(): RecorderTopFragment {
            return RecorderTopFragment()
        }
    }
}
