/*
 * Loads and saves the user's notification settings through Api and keeps the last loaded server
 * values so that edits can be detected. The view is attached by initPassiveView and cleared in
 * onDestroyView, and each callback reaches it through a null-safe reference. A load shows a
 * loading dialog, passes the server values to the view, and replaces the stored favorites. A save
 * shows the dialog, then reports success or the server error code.
 */
package com.alvevel.ui.screens.notificationsetting.presenter

import android.os.Bundle
import com.base.api.Api
import com.alvevel.prefers.FavoritePrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.services.model.RequestNotificationSetting
import com.alvevel.ui.screens.notificationsetting.models.RequestSaveNotificationSetting
import com.alvevel.ui.screens.notificationsetting.view.INotificationSettingView

class NotificationSettingPresenter(var api: Api?) : INotificationSettingPresenter {
    private var viewSetting: INotificationSettingView? = null
    private val REQUEST_NOTIFICATION_SETTING = "request.notification.setting"
    private val SAVE_NOTIFICATION_SETTING = "save.notification.setting"
    /**
     * -1 means not yet loaded, so isChange returns true for any 0 or 1 input until a load
     * succeeds.
     */
    private var alertSettingServer = -1
    private var buzzSettingServer = -1
    private var checkoutSettingServer = -1
    private var chatSettingServer = -1

    override fun initPassiveView(view: INotificationSettingView) {
        viewSetting = view
    }

    override fun onSavedInstanceState(outState: Bundle?) {}

    override fun onDestroy() {}

    override fun getNotificationSetting() {
        viewSetting?.showDialogLoading()
        val setting = RequestNotificationSetting(UserPrefs.get().token ?: "")
        api?.getNotificationSetting(REQUEST_NOTIFICATION_SETTING, setting, { tag, error -> viewSetting?.dismissDialogLoading() },
                { tag, responese ->
                    viewSetting?.dismissDialogLoading()
                    // Only code 0 applies the result; any other code or an error callback just
                    // closes the loading dialog.
                    if (responese.code == 0) {
                        // A missing data or setting object defaults to 0, which the == 1 checks
                        // below treat as off.
                        alertSettingServer = responese.data?.setting?.onlineAlertSetting ?: 0
                        buzzSettingServer = responese.data?.setting?.buzzSetting ?: 0
                        checkoutSettingServer = responese.data?.setting?.checkoutSetting ?: 0
                        chatSettingServer = responese.data?.setting?.chatSetting ?: 0
                        viewSetting?.saveSettingToClient(alertSettingServer, buzzSettingServer, checkoutSettingServer, chatSettingServer)

                        viewSetting?.settingMode(getPositionInAdapter(chatSettingServer))
                        viewSetting?.fillAlertSetting(alertSettingServer == 1)
                        viewSetting?.fillBuzzSetting(buzzSettingServer == 1)

                        // Favorites are replaced only when the response has a list; an exception
                        // here is printed and does not undo the settings already applied.
                        try {
                            val favoritePrefs = FavoritePrefs.get()
                            responese.data?.listFavorite?.let {
                                favoritePrefs.clearAll()
                                favoritePrefs.saveListFavorite(it)
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                })
    }

    /**
     * Compares against the last loaded values; a successful save does not update them.
     */
    override fun isChange(alert: Int, buzz: Int, checkout: Int, chat: Int): Boolean = (alertSettingServer != alert || buzzSettingServer != buzz || checkoutSettingServer != checkout || chatSettingServer != chat)

    override fun saveSettingToServer(alert: Int, buzz: Int, checkout: Int, chat: Int) {
        viewSetting?.showDialogLoading()
        val setting = RequestSaveNotificationSetting(alert, buzz, checkout, chat)
        api?.saveNotificationSetting(SAVE_NOTIFICATION_SETTING, setting,
                { tag, error -> viewSetting?.dismissDialogLoading() },
                { tag, response ->
                    viewSetting?.dismissDialogLoading()
                    if (response.code != 0) viewSetting?.showErrorDialog(response.code) else viewSetting?.savePreferenceSuccess()
                })
    }

    override fun onDestroyView() {
        viewSetting = null
    }

    // Adapter positions are the server values shifted by one.
    override fun getPositionInAdapter(value: Int) = value + 1

    /**
     * Inverse of getPositionInAdapter: position 1 gives server value 0.
     */
    override fun getValueInServer(position: Int) = position - 1

    override fun onCreate(bundle: Bundle?) {}
}
