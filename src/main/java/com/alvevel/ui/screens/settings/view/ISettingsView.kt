/*
 * Callbacks the settings presenter uses to update the screen: progress and error dialogs, the
 * version text, ranking menu visibility and switch state, the account status label, the rating
 * entry and the store intent to launch.
 */
package com.alvevel.ui.screens.settings.view

import android.content.Intent
import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.settings.presenter.ISettingsPresenter

interface ISettingsView : IView<ISettingsPresenter> {
    fun setServerVersionName(name: String)
    fun showDialogError(titleRes: Int, messageRes: Int)
    fun showProgressDialog()
    fun hideProgressDialog()
    fun goToGoogleStore(intent: Intent)
    fun showTextViewCheckAcountNotExist()
    fun showTextViewCheckAcountExist()
    fun setUpMenuRankingVisibility(isVisible: Boolean)
    fun checkSettingRanking(isChecked: Boolean)
    fun setShowRatingMenu(isShown: Boolean)
}
