/*
 * Runs the call-settings screen as a passive view. Every widget event (spinner pick, checkbox
 * toggle, comment edit, done button) goes to an ICallSettingPresenter, and the presenter pushes
 * state back through the ICallSettingView methods implemented here. The presenter is built in
 * onCreate, so it exists for onViewCreated, onActivityCreated and every later callback. onResume
 * reattaches the view with initPassiveView before calling the presenter's onResume, and onPause
 * and onDestroyView pass their lifecycle on too. Touches inside the settings panel hide the
 * keyboard, and a back press closes the tutorial overlay before it leaves the screen.
 */
package com.alvevel.ui.screens.callsetting.view

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.base.actionBar.AppActionBarController
import com.base.custom.view.DispatchTouchLayout
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.utils.Utilities
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.ui.actionbars.ActionBarRightButtonController
import com.alvevel.ui.screens.callsetting.presenter.CallSettingPresenter
import com.alvevel.ui.screens.callsetting.presenter.ICallSettingPresenter
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.webview.view.WebViewAlvevelFragment
import kotlinx.android.synthetic.main.fragment_call_setting.*
import java.util.ArrayList

class CallSettingAlvevelFragment : BaseAppFragment(), DispatchTouchLayout.OnDispatchListener,
        AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, TextWatcher, View.OnClickListener, ICallSettingView, AppActionBarLayout, ActionBarActionHandle {

    companion object {
        /**
         * Tags which checkable control changed when onCheckableViewChanged is called; VOICE, VIDEO
         * and APPEND come from onCheckedChanged, ALL_TIME from onClick.
         */
        enum class VIEW_TYPE {
            VOICE,
            VIDEO,
            APPEND,
            ALL_TIME
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_call_setting

    override fun getActionBarController(): AppActionBarController {
        return controller
    }
    /**
     * Initialised when the fragment is constructed, so it already exists when
     * getActionBarController is called or onViewCreated sets the right button text.
     */
    private val controller = ActionBarRightButtonController(this)

    override fun doBack(): Boolean {
        // While the activity's tutorial frame is shown, back closes it through updateAccessPage
        // and returns true without navigating; otherwise it pops this screen and returns false.
        return if((activity?.findViewById(com.alvevel.alvevel.R.id.frameTutorial) as FrameLayout).isShown) {
            updateAccessPage()
            true
        } else {
            navigationManager?.goBack()
            false
        }
    }

    override fun setTitle(): String {
        return getString(R.string.call_setting_title)
    }

    override fun doAction(actionCode: Int) {
        // 2 is the right action bar button
        if(actionCode == 2) {
            done()
        }
    }

    private fun done() {
        // Only the comment text is passed here, because the checkbox, spinner and grid states were
        // already forwarded to the presenter as they changed.
        presenter.save(inputTextAppearComment.text.toString(), activity)
    }

    private lateinit var mCallSettingPresenter: ICallSettingPresenter

    override fun getPresenter(): ICallSettingPresenter = mCallSettingPresenter

    private var mAvailableTimeAdapter: AppealAvailableAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here rather than in onViewCreated so getPresenter works for every later
        // lifecycle callback; activity!! throws if the fragment is not attached.
        mCallSettingPresenter = CallSettingPresenter(api, activity!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        controller.setRightButtonText(getString(R.string.common_done))
        // Spinner positions run from 0 to 7 over these eight labels. Only the position reaches the
        // presenter, and position 0 is where disableAppealTime resets it.
        spinner_appeal_time.adapter = ArrayAdapter<String>(activity as Context, R.layout.item_appeal_time,
                arrayOf("設定しない", "30分", "1時間", "2時間", "3時間", "4時間", "5時間", "6時間"))
        spinner_appeal_time.onItemSelectedListener = this
        checkboxVoiceSetting.setOnCheckedChangeListener(this)
        checkboxVideoSetting.setOnCheckedChangeListener(this)
        text_call_available_append.setOnCheckedChangeListener(this)
        // The all-time box uses a click listener rather than a checked-change listener, so setting
        // isChecked from updateAllTimeAvailableState does not echo back to the presenter. The
        // three boxes above do echo back.
        checkbox_appeal_available_all_time.setOnClickListener(this)
        inputTextAppearComment.addTextChangedListener(this)
        setAppealCommentHint()

        callSettingFragmentRoot.setDispatchListener(this)
    }

    private fun setAppealCommentHint() {
        // The hint resource is chosen from a flag stored in ReviewPrefs.
        val hintStringResource = if (ReviewPrefs.get().isTurnOffReviewMode()) {
            R.string.appeal_comment_hint_setting_call
        } else {
            R.string.appeal_comment_hint_account_google
        }
        inputTextAppearComment.setHint(hintStringResource)
    }

    override fun onResume() {
        super.onResume()
        // initPassiveView runs on every resume, before onResume, so the view is attached whenever
        // the presenter starts pushing state.
        presenter.initPassiveView(this)
        presenter.onResume()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.onActivityCreated(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Can also fire when a setSelection call from enableAppealTime, disableAppealTime or
        // updateAppealTimeSelection changes the position, so the presenter sees its own updates.
        presenter.onAppealTimeSelected(position)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Only the three checkboxes registered in onViewCreated are mapped, and any other id is
        // ignored. Programmatic changes from showIsCallWaiting and showIsVideoWaiting also arrive
        // here.
        if (buttonView != null)
            when (buttonView.id) {
                com.alvevel.alvevel.R.id.checkboxVoiceSetting -> presenter.onCheckableViewChanged(VIEW_TYPE.VOICE, isChecked)
                com.alvevel.alvevel.R.id.checkboxVideoSetting -> presenter.onCheckableViewChanged(VIEW_TYPE.VIDEO, isChecked)
                com.alvevel.alvevel.R.id.text_call_available_append -> presenter.onCheckableViewChanged(VIEW_TYPE.APPEND, isChecked)
            }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Sends only the new length. For example, typing a fifth character sends 5, and a null
        // sequence counts as 0. The visible counter changes only when the presenter calls
        // updateAppealCommentCount.
        presenter.onAppealCommentChanged(s?.length ?: 0)
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun onClick(v: View?) {
        if (v != null) {
            if (v.id == com.alvevel.alvevel.R.id.checkbox_appeal_available_all_time) {
                // The click has already toggled the box, so isChecked gives its new state.
                presenter.onCheckableViewChanged(VIEW_TYPE.ALL_TIME, checkbox_appeal_available_all_time.isChecked)
            }
        }
    }

    override fun onTouchDown(x: Float, y: Float) {
        // The keyboard is hidden only when the touch falls inside llCallSetting, tested against
        // callSettingFragmentRoot; the null check skips this once the fragment is detached.
        if (Utilities.isViewContains(this.callSettingFragmentRoot, this.llCallSetting, x.toInt(), y.toInt())) {
            if (context != null) Utilities.hideSoftKeyboard(context!!)
        }
    }

    override fun enableAppealTime(selection: Int) {
        spinner_appeal_time.isEnabled = true
        spinner_appeal_time.setSelection(selection)
    }

    override fun disableAppealTime() {
        // This also resets the spinner to position 0, which can fire onItemSelected with 0.
        spinner_appeal_time.isEnabled = false
        spinner_appeal_time.setSelection(0)
    }

    override fun showIsCallWaiting(isChecked: Boolean) {
        checkboxVoiceSetting.isChecked = isChecked
    }

    override fun showIsVideoWaiting(isChecked: Boolean) {
        checkboxVideoSetting.isChecked = isChecked
    }

    override fun expandAvailableTime() {
        layout_call_available_expand.visibility = View.VISIBLE
    }

    override fun collapseAvailableTime() {
        layout_call_available_expand.visibility = View.GONE
    }

    override fun updateAcceptIncomingCallText(textId: Int, colorId: Int) {
        text_call_available_state.setText(textId)
        text_call_available_state.setTextColor(ContextCompat.getColor(activity as Context, colorId))
    }

    override fun updateAppealComment(text: String) {
        // Leading and trailing whitespace is trimmed first; setText triggers onTextChanged, so the
        // length reported is that of the trimmed text.
        inputTextAppearComment.setText(text.trim())
    }

    override fun updateAppealCommentCount(count: Int) {
        textAppearCommentCount.text = count.toString()
    }

    override fun showDataLoading() {
        showProgressDialog()
    }

    override fun hideDataLoading() {
        hideProgressDialog()
    }

    override fun updateAvailableTimeList(list: ArrayList<Boolean>) {

        // The adapter and its presenter callback are created on the first call only; later calls
        // just replace its list.
        if (mAvailableTimeAdapter == null) {
            mAvailableTimeAdapter = AppealAvailableAdapter(activity as Context) { key, value -> presenter.onAppealAvailableChecked(key, value) }
            grid_appeal_available.adapter = mAvailableTimeAdapter
        }

        mAvailableTimeAdapter?.updateList(list)
    }

    override fun updateAllTimeAvailableState(isChecked: Boolean) {
        checkbox_appeal_available_all_time.isChecked = isChecked
    }

    override fun updateAppealTimeSelection(position: Int) {
        spinner_appeal_time.setSelection(position)
    }

    override fun changeCallWaitingTime(text: String) {
        tvAvailableTime.text = text
    }

    override fun showCallWaitingTime() {
        tvAvailableTime.visibility = View.VISIBLE
    }

    override fun hideCallWaitingTime() {
        tvAvailableTime.visibility = View.GONE
    }



    override fun showVerifiedAgeDialog() {
        // Confirming opens a WebViewAlvevelFragment page; the second callback does nothing.
        DialogUtil.showDialogVerifiedAge(activity as Context, {
            navigationManager?.showPage(WebViewAlvevelFragment.newInstance(6))
        }, {})
    }

    override fun hideSoftKeyboard() {
        (activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(inputTextAppearComment.windowToken, 0)
    }

    override fun back() {
        navigationManager?.goBack()
    }

    override fun onDone(isApprove: Boolean) {
        Utilities.hideSoftKeyboard(activity as Context)
        // When isApprove is true, navigation back waits until the confirm dialog is dismissed;
        // otherwise the screen closes at once.
        if (isApprove) {
            DialogUtil.showConfirmDialog(activity as Context, "", getString(R.string.appeal_comment_update_dialog_review), false) {
                navigationManager?.goBack()
            }
        } else {
            navigationManager?.goBack()
        }

    }

    override fun showToolTip() {
        (activity as MainAlvevelActivity).startTutorial(4)
    }

    override fun setIsShowDisableView(isShowDisableView: Boolean) {
        // view!! throws if this is called before onCreateView or after onDestroyView.
        view!!.findViewById<View>(R.id.disable_view).visibility = if (isShowDisableView) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun updateAccessPage() {
        // Called by doBack while the tutorial frame is showing.
        presenter.updateAccessPage()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The keyboard is hidden before the presenter is told the view is gone, so it does not
        // stay open after leaving.
        Utilities.hideSoftKeyboard(activity as Context)
        presenter.onDestroyView()
    }
}
