/*
 * Shows the screen where the user turns an online alert about another user on or off, picks from a
 * spinner when it fires, and saves with Done. onCreate builds the presenter and hands it the
 * fragment arguments. onViewCreated then registers this fragment as the presenter's view, sets up
 * the spinner and checkbox, and asks for user info and, if a token exists, the stored setting. The
 * presenter answers through the OnlineAlertSettingView methods. The success dialogs route their
 * confirm button to back(), which notifies the presenter about targetFragment and then leaves the
 * screen.
 */
package com.alvevel.ui.screens.onlinealertsetting.view

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton

import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.utils.ImageUtil
import com.base.utils.Utilities
import com.alvevel.CircleImageRequest
import com.alvevel.R
import com.alvevel.extensions.AppContext
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.actionbars.ActionBarRightButtonController
import com.alvevel.ui.screens.onlinealertsetting.presenter.IOnlineAlertSettingPresenter
import com.alvevel.ui.screens.onlinealertsetting.presenter.OnlineAlertSettingPresenter

import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.fragment_online_alert_setting.*

class OnlineAlertSettingAlvevelFragment : BaseAppFragment(), CompoundButton.OnCheckedChangeListener, OnlineAlertSettingView, AdapterView.OnItemSelectedListener, AppActionBarLayout, ActionBarActionHandle {
    // Assigned in onCreate, so any presenter call before onCreate throws
    // UninitializedPropertyAccessException.
    private lateinit var mOnlineElertSettingPresenter : IOnlineAlertSettingPresenter

    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun getActionBarController(): AppActionBarController {
        return controller as AppActionBarController
    }

    override fun setTitle(): String {
        return getString(R.string.fragment_manage_online_alert_title)
    }

    // Code 2 comes from the right action-bar button labelled Done and triggers the save; other
    // codes are ignored.
    override fun doAction(actionCode: Int) {
        if (actionCode == 2) {
            done()
        }
    }

    // The right-button controller is built with this fragment, and getActionBarController returns
    // it through a cast.
    private var controller: ActionBarRightButtonController = ActionBarRightButtonController(this)

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView != null) {
            when (buttonView.id) {
                // Only the alert checkbox is handled; its new state goes to the presenter.
                com.alvevel.alvevel.R.id.checkboxOnlineAlertSetting -> presenter.onCheckableViewChange(isChecked)
            }
        }
    }

    override fun getPresenter(): IOnlineAlertSettingPresenter {
        return mOnlineElertSettingPresenter
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_online_alert_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mOnlineElertSettingPresenter = OnlineAlertSettingPresenter(api)
        presenter.onCreate(arguments)
    }

    override fun back() {
        presenter.goBack(targetFragment)
        navigationManager?.goBack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is given this view before the spinner listener and checkbox listener
        // exist, so callbacks they fire already have a view to update.
        controller.setRightButtonText(getString(R.string.common_done))
        presenter.initPassiveView(this)
        initSpinnerSettingTimeOnline()
        checkboxOnlineAlertSetting.setOnCheckedChangeListener(this)
        presenter.displayUserInfo()
        // Without a stored token the saved setting is never requested and the screen keeps its
        // layout defaults.
        val token = UserPrefs.get().token ?: return
        presenter.getSettingAlert(token)
    }

    // The tvWhen label mirrors the spinner text, and the presenter receives only the index.
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        spinnerAppealTime.setSelection(position)
        tvWhen.text = spinnerAppealTime.selectedItem.toString()
        presenter.positionChosedOnSpinner(position)
    }

    // The overlay is enabled along with the spinner because tapping it opens the spinner (see
    // initSpinnerSettingTimeOnline).
    override fun enableAppealTime(position: Int) {
        syncWhenTextColor(true)
        llMaskSpinnerAppealTime.isEnabled = true
        spinnerAppealTime.isEnabled = true
        spinnerAppealTime.setSelection(position)
    }

    // The position is still applied while disabled, so the locked spinner shows the stored choice.
    override fun disableAppealTime(position: Int) {
        syncWhenTextColor(false)
        llMaskSpinnerAppealTime.isEnabled = false
        spinnerAppealTime.isEnabled = false
        spinnerAppealTime.setSelection(position)
    }

    // Only the title colour changes, black when true and the disable colour when false; tvWhen
    // stays colorPrimary. API 23+ uses the theme-taking getColor overload with a null theme.
    private fun syncWhenTextColor(isChecked: Boolean) {
        if (isChecked) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvWhen.setTextColor(resources.getColor(R.color.colorPrimary, null))
                tvWhenTitle.setTextColor(resources.getColor(R.color.black, null))
            } else {
                tvWhen.setTextColor(resources.getColor(R.color.colorPrimary))
                tvWhenTitle.setTextColor(resources.getColor(R.color.black))
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvWhen.setTextColor(resources.getColor(R.color.colorPrimary, null))
                tvWhenTitle.setTextColor(resources.getColor(R.color.disable, null))
            } else {
                tvWhen.setTextColor(resources.getColor(R.color.colorPrimary))
                tvWhenTitle.setTextColor(resources.getColor(R.color.disable))
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    fun initSpinnerSettingTimeOnline() {
        // The same string array is indexed in addAlertSuccessful, so spinner positions and the
        // mWhen value share one index space.
        val arrILanguage = resources.getStringArray(R.array.online_alert_array)
        spinnerAppealTime.adapter = ArrayAdapter<Any>(activity, R.layout.item_appeal_time, arrILanguage)
        spinnerAppealTime.onItemSelectedListener = this
        llMaskSpinnerAppealTime.setOnClickListener {
            spinnerAppealTime.performClick()
        }
    }

    fun done() {
        // Saves the checkbox state at the moment Done is tapped; with no token nothing is sent.
        val token = UserPrefs.get().token ?: return
        presenter.saveSetting(token, checkboxOnlineAlertSetting.isChecked)
    }

    override fun displayUserAvatar(imgUrl: String, gender: Int) {
        ImageUtil.loadCircleAvatarImage(activity, CircleImageRequest(UserPrefs.get().token, imgUrl).toURL(), gender, ivAvatar as CircleImageView)
    }

    override fun displayUserName(userName: String) {
        // Measuring waits for layout so the view's width is known; the listener removes itself
        // after its first run.
        tvUserNameOnlineAlertSetting.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val maxWidth = tvUserNameOnlineAlertSetting.width.toFloat()
                val userNameFormat = getString(R.string.fragment_manage_online_alert_text_user)
                val textPaint = tvUserNameOnlineAlertSetting.paint
                val userNameWidth = textPaint.measureText(userName)
                // Formatting with an empty name measures only the fixed text around the name.
                val userNameFormatWidth = textPaint.measureText(String.format(userNameFormat, ""))
                var widthAvailable = maxWidth - userNameFormatWidth
                var userNameDisplay = userName
                var currentWidth = userNameWidth
                var isTruncated = false

                // Example: width 300, fixed text 100, so 200 is available. A name measuring 260
                // exceeds that, and with an ellipsis of 20 the limit drops to 180; the loop then
                // trims until the name fits within 180.
                if (userNameWidth > widthAvailable) {
                    widthAvailable -= textPaint.measureText(getString(R.string.ellipis))
                }

                // Drop trailing characters until the name fits beside the format text
                while (currentWidth > widthAvailable) {
                    isTruncated = true
                    // Stops once the name is empty, for cases where even an empty name cannot fit
                    // (a negative available width), instead of calling substring with a negative
                    // end.
                    if (userNameDisplay.length < 1) {
                        break
                    }
                    userNameDisplay = userNameDisplay.substring(0, userNameDisplay.length - 1)
                    currentWidth = textPaint.measureText(userNameDisplay)
                }
                // Trimming keeps a trailing space from sitting before the ellipsis.
                val nameText = if (isTruncated) userNameDisplay.trim() + getString(R.string.ellipis) else userNameDisplay
                tvUserNameOnlineAlertSetting.text = String.format(userNameFormat, nameText)
                removeInfoGlobalOnLayoutListener(this)
            }
        })
    }

    // removeOnGlobalLayoutListener exists only from API 16, so older devices use the deprecated
    // name, which is why the warning is suppressed.
    @Suppress("DEPRECATION")
    private fun removeInfoGlobalOnLayoutListener(onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener) {
        if (Utilities.isUpFromJellyBeanVersion) {
            tvUserNameOnlineAlertSetting.viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
        } else {
            tvUserNameOnlineAlertSetting.viewTreeObserver.removeGlobalOnLayoutListener(onGlobalLayoutListener)
        }
    }

    override fun updateCheckboxOnlineAlert(isChecked: Boolean) {
        // Colours follow the checked state, but the spinner's enabled state is left to
        // enableAppealTime or disableAppealTime.
        checkboxOnlineAlertSetting.isChecked = isChecked
        syncWhenTextColor(isChecked)
    }

    override fun updateAppealTime(position: Int) {
        spinnerAppealTime.setSelection(position)
        tvWhen.text = spinnerAppealTime.selectedItem.toString()
    }

    // mWhen must be a valid index into online_alert_array, or the lookup throws
    // ArrayIndexOutOfBoundsException.
    override fun addAlertSuccessful(mWhen: Int, userName: String) {
        val tilte = AppContext.getString(R.string.fragment_manage_online_alert_confirm_title)
        val msgFormat = resources.getString(R.string.fragment_manage_online_alert_confirm_content_other)
        val arrILanguage = resources.getStringArray(R.array.online_alert_array)
        val msg = String.format(msgFormat, arrILanguage[mWhen], userName)
        DialogUtil.showConfirmDialog(activity, tilte, msg) { back() }
    }

    // Uses the "never" message, which takes only the user name and no time.
    override fun removeAlertSuccessful(userName: String) {
        val tilte = AppContext.getString(R.string.fragment_manage_online_alert_confirm_title)
        val msgFormat = resources.getString(R.string.fragment_manage_online_alert_confirm_content_never)
        val msg = String.format(msgFormat, userName)
        DialogUtil.showConfirmDialog(activity, tilte, msg) { back() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is told after the view is gone, so it should no longer call into it.
        presenter.onDestroyView()
    }

    companion object {
        /**
         * Keys under which newInstance stores the user id and name that onCreate passes to the
         * presenter.
         */
        const val USER_ID = "user.id"
        const val USER_NAME = "user.name"

        fun newInstance(userId: String, userName: String): OnlineAlertSettingAlvevelFragment {
            val args = Bundle()
            args.putString(USER_ID, userId)
            args.putString(USER_NAME, userName)
            val fragment = OnlineAlertSettingAlvevelFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
