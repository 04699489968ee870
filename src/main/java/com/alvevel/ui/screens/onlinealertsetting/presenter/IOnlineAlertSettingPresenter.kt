/*
 * Contract for the online alert setting screen's presenter: it loads and saves the setting with a
 * token. It also maps the spinner position and checkbox state to Int values, matching the Int
 * fields of AddOnlineAlertRequest.
 */
package com.alvevel.ui.screens.onlinealertsetting.presenter

import androidx.fragment.app.Fragment
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.onlinealertsetting.view.OnlineAlertSettingView

interface IOnlineAlertSettingPresenter : IPresenter<OnlineAlertSettingView> {
    fun getSettingAlert(token: String)
    fun positionChosedOnSpinner(position: Int)
    fun saveSetting(token: String, alert: Boolean)
    fun onCheckableViewChange(isChecked: Boolean)
    fun getOnlineTimeSetting(position: Int): Int
    fun getAlertChecked(isChecked: Boolean): Int
    fun goBack(targetFragment: Fragment?)
    fun displayUserInfo()

    fun onDestroyView()
}
