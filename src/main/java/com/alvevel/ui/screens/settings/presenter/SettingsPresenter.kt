/*
 * Drives the settings screen from stored preferences and one server call. initPassiveView stores
 * the view. onViewCreated and onResume then read UserPrefs, AppPrefs and ReviewPrefs to set menu
 * visibility, the switch state and labels. updateParticipationRanking sends the new flag, saves it
 * only when the server accepts it, and otherwise flips the switch back. Every view call goes
 * through a nullable reference that onDestroyView clears, so results that arrive later are
 * dropped.
 */
package com.alvevel.ui.screens.settings.presenter

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.base.api.Api
import com.base.utils.DialogUtil
import com.base.utils.Utilities
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.settings.model.UpdateParticipationRankingRequest
import com.alvevel.ui.screens.settings.view.ISettingsView

/**
 * Serves as the request's api name and as the key passed to Api for the same call.
 */
const val UPDATE_PARTICIPATION_RANKING = "update_participation_ranking"

class SettingsPresenter(val api: Api?) : ISettingsPresenter {

    override fun onCreate(savedInstanceState: Bundle?) {
        TODO("not implemented")
    }

    override fun onSavedInstanceState(outState: Bundle?) {
        TODO("not implemented")
    }

    override fun onDestroy() {
        TODO("not implemented")
    }

    /**
     * Set by initPassiveView and cleared by onDestroyView; it stays null until a view attaches.
     */
    private var settingsView: ISettingsView? = null

    override fun initPassiveView(view: ISettingsView) {
        settingsView = view
    }

    override fun setServerVersionName(packageInfo: PackageInfo) {
        // The resource is a format string whose placeholder receives the version name.
        var setFormat = MyApplication.get().getString(R.string.settings_terms_of_service_version)
        // Build flavor check; the product build shows the app's own version name
        val versionName = if ("PRODUCT" == "PRODUCT") {
            String.format(setFormat, Utilities.getAppVersionName(MyApplication.get()))
        } else {
            String.format(setFormat, packageInfo.versionName)
        }
        settingsView?.setServerVersionName(versionName)
    }

    override fun rateApp(packageName: String) {
        try {
            // Builds a Play Store market URI for the given package, and the view is left to launch
            // it.
            val uri = Uri.parse("market://details?id=$packageName")
            val packageIntent = Intent(Intent.ACTION_VIEW, uri)
            settingsView?.goToGoogleStore(packageIntent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val userPrefs = UserPrefs.get()
        val appPrefs = AppPrefs.get()
        val isTurnOff = appPrefs.isTurnOffShowRanking
        // When the stored flag is null, the ranking menu visibility is left untouched. When it is
        // false, the menu shows only for female users, so a male user still gets false.
        isTurnOff?.let {
            val isDisplayRanking = !it
            settingsView?.setUpMenuRankingVisibility(
                UserPrefs.get().isFemale && isDisplayRanking)
        }
        userPrefs.isParticipationRanking?.let { settingsView?.checkSettingRanking(it) }

        // The rating entry is hidden once ReviewPrefs records the pass review as true.
        settingsView?.setShowRatingMenu(!ReviewPrefs.get().isAlvevelPassReview)
    }

    override fun onResume() {
        val userPrefs = UserPrefs.get()
        // The value is compared with false explicitly, so a null stored value falls through to the
        // account-exists text.
        if (userPrefs.isUpdateEmail == false) {
            settingsView?.showTextViewCheckAcountNotExist()
        } else {
            settingsView?.showTextViewCheckAcountExist()
        }
    }

    override fun updateParticipationRanking(isParticipation: Boolean) {
        settingsView?.showProgressDialog()
        val request =
            UpdateParticipationRankingRequest(isParticipation)
        // The first callback handles a failed call: the user has already toggled the switch, so it
        // is set back to the opposite of the requested value.
        api?.updateParticipationRanking(UPDATE_PARTICIPATION_RANKING, request, { _, _ ->
            settingsView?.hideProgressDialog()
            settingsView?.checkSettingRanking(!isParticipation)
        }, { _, response ->
            settingsView?.hideProgressDialog()
            // Only code 0 saves the new value locally. For example, with isParticipation true and
            // code 60, the blocked dialog shows, the preference keeps its old value and the check
            // below resets the switch to false.
            when {
                // 60: the user is blocked from the ranking
                response.code == 60 -> settingsView?.showDialogError(R.string.ranking_error_is_blocked,
                    DialogUtil.getMesageFromCode(response.code))
                response.code == 0 -> UserPrefs.get().isParticipationRanking = isParticipation
                else -> settingsView?.showDialogError(R.string.common_error,
                    DialogUtil.getMesageFromCode(response.code))
            }
            if (response.code != 0) settingsView?.checkSettingRanking(!isParticipation)
        })
    }

    override fun onDestroyView() {
        // Dropping the reference lets pending API callbacks run without touching a destroyed view.
        settingsView = null
    }
}
