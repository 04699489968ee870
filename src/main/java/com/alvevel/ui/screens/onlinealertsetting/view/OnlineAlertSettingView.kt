/*
 * Callbacks the presenter uses to drive the online-alert screen: enabling or locking the time
 * picker, showing the user's avatar and name, restoring saved state and confirming saved or
 * removed alerts.
 */
package com.alvevel.ui.screens.onlinealertsetting.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.onlinealertsetting.presenter.IOnlineAlertSettingPresenter

interface OnlineAlertSettingView :IView<IOnlineAlertSettingPresenter> {
    fun back()
    fun enableAppealTime(position: Int)
    fun disableAppealTime(position: Int)
    fun displayUserAvatar(imgUrl: String, gender: Int)
    fun displayUserName(userName: String)
    fun updateCheckboxOnlineAlert(isChecked: Boolean)
    fun updateAppealTime(position: Int)
    fun addAlertSuccessful(mWhen: Int, userName: String)
    fun removeAlertSuccessful(userName: String)
}
