/*
 * Declares the calls a notification-setting presenter makes on its screen: setting the switches
 * and the chat-mode label, showing loading and error dialogs, and passing loaded values back to
 * the view.
 */
package com.alvevel.ui.screens.notificationsetting.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.notificationsetting.presenter.INotificationSettingPresenter

interface INotificationSettingView : IView<INotificationSettingPresenter> {
    fun settingMode(value: Int)
    fun showErrorDialog(code: Int)
    fun fillAlertSetting(isCheck: Boolean)
    fun fillBuzzSetting(isCheck: Boolean)
    fun showDialogLoading()
    fun dismissDialogLoading()
    fun savePreferenceSuccess()
    fun saveSettingToClient(alert: Int, buzz: Int, checkout: Int, chat: Int)
}
