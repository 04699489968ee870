/*
 * Contract the settings screen calls into, forwarding lifecycle points and user actions such as
 * toggling ranking participation, rating the app and showing the version text.
 */
package com.alvevel.ui.screens.settings.presenter

import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.View
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.settings.view.ISettingsView

interface ISettingsPresenter : IPresenter<ISettingsView> {
    fun updateParticipationRanking(isParticipation: Boolean)
    fun setServerVersionName(packageInfo: PackageInfo)
    fun rateApp(packageName: String)
    fun onDestroyView()
    fun onViewCreated(view: View, savedInstanceState: Bundle?)
    fun onResume()
}
