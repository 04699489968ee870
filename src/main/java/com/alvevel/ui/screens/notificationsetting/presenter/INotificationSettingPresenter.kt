/*
 * Declares what a notification settings view asks of its presenter: loading settings, detecting
 * unsaved edits against the loaded values, saving, detaching the view, and converting between
 * server values and adapter positions.
 */
package com.alvevel.ui.screens.notificationsetting.presenter

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.notificationsetting.view.INotificationSettingView

interface INotificationSettingPresenter : IPresenter<INotificationSettingView> {
    fun getNotificationSetting()
    fun isChange(alert: Int, buzz: Int, checkout: Int, chat: Int): Boolean
    fun saveSettingToServer(aler: Int, buzz: Int, checkout: Int, chat: Int)
    fun onDestroyView()
    fun getPositionInAdapter(value: Int): Int
    fun getValueInServer(position: Int): Int
}
