/*
 * Runs the notification-settings screen, in which a presenter loads the current values and pushes
 * them into this fragment through the view callbacks. The fragment keeps the working values in
 * four fields. It updates them from the two switches and the chat-mode picker, and passes them
 * back to the presenter when the action-bar save button is pressed. After a save succeeds, it
 * writes the chat and alert values to UserPrefs and navigates back.
 */
package com.alvevel.ui.screens.notificationsetting.view

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.kyleduo.switchbutton.SwitchButton
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.actionbars.ActionBarRightButtonController
import com.alvevel.ui.screens.notificationsetting.presenter.INotificationSettingPresenter
import com.alvevel.ui.screens.notificationsetting.presenter.NotificationSettingPresenter

class NotificationSettingsAlvevelFragment : BaseAppFragment(),
        CompoundButton.OnCheckedChangeListener,
        INotificationSettingView,
        View.OnClickListener,
        AppActionBarLayout,
        ActionBarActionHandle {

    private lateinit var listOptions: ArrayAdapter<String>
    private lateinit var notificationSettingPresenter: INotificationSettingPresenter
    private val controller = ActionBarRightButtonController(this)

    /**
     * Each value stays -1 until saveSettingToClient fills it; onSave reads -1 in
     * alertSettingClient as "never loaded" and goes back without saving.
     */
    private var alertSettingClient = -1
    private var buzzSettingClient = -1
    private var checkoutSettingClient = -1
    private var chatSettingClient = -1
    private lateinit var progressDialog: ProgressDialog

    override fun getActionBarController(): AppActionBarController {
        return controller
    }

    /**
     * The back press is always delegated to the navigation manager, and false is returned to the
     * caller.
     */
    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun setTitle(): String {
        return getString(R.string.notification_setting_title)
    }

    override fun doAction(actionCode: Int) {
        // 2 is the right-button (save) action
        if (actionCode == 2) {
            onSave()
        }
    }

    private fun onSave() {
        // Unchanged values skip the server call but still go through savePreferenceSuccess, which
        // stores them locally and navigates back; values never loaded are not stored.
        if (presenter.isChange(alertSettingClient, buzzSettingClient, checkoutSettingClient, chatSettingClient)) {
            presenter.saveSettingToServer(alertSettingClient, buzzSettingClient, checkoutSettingClient, chatSettingClient)
        } else if (alertSettingClient == -1) {
            navigationManager?.goBack()
        } else {
            savePreferenceSuccess()
        }
    }

    override fun savePreferenceSuccess() {
        UserPrefs.get().chatNotificationType = chatSettingClient
        UserPrefs.get().notifyFromAlvevel = alertSettingClient
        navigationManager?.goBack()
    }

    override fun getPresenter(): INotificationSettingPresenter
        = notificationSettingPresenter

    override fun getLayoutRes(): Int = R.layout.fragment_notification_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listOptions = ArrayAdapter(activity as Context, android.R.layout.select_dialog_singlechoice,
                resources.getStringArray(R.array.option_notify))
        // The presenter is created here, before the view exists, so getPresenter is only valid
        // from onCreate onward.
        notificationSettingPresenter = NotificationSettingPresenter(api)
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        controller.setRightButtonText(getString(R.string.common_done))
        // The view is attached before any listeners or loading, so the presenter's callbacks from
        // getNotificationSetting have a screen to fill.
        presenter.initPassiveView(this)
        registerListener()
        presenter.getNotificationSetting()
    }

    private fun registerListener() {
        view!!.findViewById<RelativeLayout>(R.id.settingChatMessage).setOnClickListener(this)
        view!!.findViewById<SwitchButton>(R.id.alertSetting).setOnCheckedChangeListener(this)
        view!!.findViewById<SwitchButton>(R.id.buzzSetting).setOnCheckedChangeListener(this)
    }

    /**
     * Only the two switches are handled; each maps checked to 1 and unchecked to 0 in its field,
     * and any other button is ignored.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val id = buttonView?.id
        when {
            id == view!!.findViewById<SwitchButton>(R.id.alertSetting).id -> alertSettingClient = if (isChecked) 1 else 0
            id == view!!.findViewById<SwitchButton>(R.id.buzzSetting).id -> buzzSettingClient = if (isChecked) 1 else 0
        }
    }

    /**
     * The value is a position in listOptions, not a server value, and must lie within the
     * option_notify array or getItem fails.
     */
    override fun settingMode(value: Int) {
        val textView = view!!.findViewById<TextView>(R.id.notificationSettingName)
        textView.text = listOptions.getItem(value)
    }

    override fun fillAlertSetting(isCheck: Boolean) {
        view!!.findViewById<SwitchButton>(R.id.alertSetting).isChecked = isCheck
    }

    override fun fillBuzzSetting(isCheck: Boolean) {
        view!!.findViewById<SwitchButton>(R.id.buzzSetting).isChecked = isCheck
    }

    /**
     * These fields become the values that onSave passes to the presenter's isChange and
     * saveSettingToServer checks.
     */
    override fun saveSettingToClient(alert: Int, buzz: Int, checkout: Int, chat: Int) {
        this.alertSettingClient = alert
        this.buzzSettingClient = buzz
        this.checkoutSettingClient = checkout
        this.chatSettingClient = chat
    }

    override fun onClick(v: View?) {
        if (v == view!!.findViewById<RelativeLayout>(R.id.settingChatMessage))
            showDialogPickerOptionsChatMessage()
    }

    /**
     * The picker opens on the adapter position of the current chat value. Choosing an item only
     * updates the local index; OK converts that index back to a server value and refreshes the
     * label, while cancelling leaves chatSettingClient unchanged.
     */
    private fun showDialogPickerOptionsChatMessage() {
        val builder = AlertDialog.Builder(activity as Context)
        var index = presenter.getPositionInAdapter(chatSettingClient)
        builder.setSingleChoiceItems(listOptions, index) { dialog, which -> index = which }
        builder.setPositiveButton(getString(R.string.common_ok)) { dialog, which ->
            chatSettingClient = presenter.getValueInServer(index)
            settingMode(index)
        }
        builder.setCancelable(true)
        builder.show()
    }

    override fun showErrorDialog(code: Int) {
        DialogUtil.showAlert(activity as Context, R.string.common_error, code)
    }

    override fun showDialogLoading() {
        progressDialog = ProgressDialog.show(activity as Context, "",
                getString(R.string.loading), true, false)
    }

    /**
     * progressDialog is lateinit, so this must follow a showDialogLoading call or it throws.
     */
    override fun dismissDialogLoading() {
        progressDialog.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is told the view is gone after the base class has torn it down.
        presenter.onDestroyView()
    }
}
