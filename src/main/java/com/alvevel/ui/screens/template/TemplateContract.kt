/*
 * Defines the two sides of the template screen: the presenter takes the user's list, delete and
 * default actions, and the view receives the results as list, title, dialog and notification
 * updates. The fragment implements View and drives Presenter.
 */
package com.alvevel.ui.screens.template

import com.alvevel.ui.ApplicationNotificationManager
import com.alvevel.ui.models.NotificationMessage
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.template.model.response.Template

interface TemplateContract {
    /**
     * Requests arrive from view callbacks, such as swipe refresh, delete confirmation and default
     * selection.
     */
    interface Presenter : IPresenter<View> {
        fun requestDeleteTemplate(template: Template?)
        fun updateDefaultTemplate(template: Template?)
        fun updateAccessPages()
        fun requestListTemplateFirstTime()
        fun onDestroyView()
    }

    interface View : IView<Presenter> {
        fun clearAllDataAdapter()
        fun appendData(listData: ArrayList<Template>)
        fun setTextEmty(message: String?)
        fun updateDefaultTemplate(tempId: String)
        /**
         * Called without an argument, it shows the progress dialog.
         */
        fun showDialogLoading(isShowProgress: Boolean = true)
        fun setStateSwipeLayout(b: Boolean)
        fun showDialogError(title: String?, message: String?)
        fun handleDeleteTemplate(tempId: String)
        fun showToolTip()
        fun nextToolTip()
        /**
         * Lets the presenter read how many rows are displayed; the value is null before the
         * adapter exists.
         */
        fun getCountFromAdapter(): Int?
        fun getDefaultName(): String
        fun removeTemplate(templateId: String)

        /**
         * Hooks for sending notification broadcasts, sound and vibration, and for getting the
         * notification manager.
         */
        fun sendGCMBroadcastReceive(notiMessage: NotificationMessage)
        fun playSoundAndVibrateNotification()
        fun getNotificationManager(): ApplicationNotificationManager
    }
}
