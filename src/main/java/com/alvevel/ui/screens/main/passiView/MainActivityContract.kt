/*
 * Declares the contract between the main screen's view and its presenter. The presenter takes
 * lifecycle callbacks, tab actions, notification intents and refresh requests. The view exposes
 * methods to open each tab, show dialogs and update badge counts, and many of them take a
 * NotificationMessage to act on. Neither side is implemented here, so the order of calls is set by
 * the classes that implement these interfaces.
 */
package com.alvevel.ui.screens.main.passiView

import android.content.Intent
import android.os.Bundle
import com.alvevel.ui.models.NotificationMessage
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.IView

interface MainActivityContract {
    /**
     * View is bound to Presenter through IView, and Presenter to View through IPresenter, so each
     * implementation is typed against its partner.
     */
    interface View : IView<Presenter> {

        fun hideNotificationBottom()
        fun checkActivePage()
        fun openFootSprint()
        fun openTimeLine()
        fun openRecorder()
        fun openChat()
        fun openTop()
        fun openMyPage()
        fun openFavorite()
        fun showMyPage();
        fun showMessageSystem()
        fun goBuyPointActivity()
        fun showMessageSenderAvatar(url: String)
        fun showMessageIconDefault(notificationMessage: NotificationMessage)
        fun showMyPost(notificationMessage: NotificationMessage)
        fun showWebViewWithLink(notificationMessage: NotificationMessage)
        fun showNotiWarningVideo(notificationMessage: NotificationMessage)
        fun showBuzzDetail(notificationMessage: NotificationMessage, isShowKeyBoard: Boolean)
        fun showProfile(notificationMessage: NotificationMessage)
        fun showChatWithUserId(notificationMessage: NotificationMessage)
        fun showListBackstage(notificationMessage: NotificationMessage)

        fun updateBadgesFootSprint()
        fun updateBadgesFavorite()
        fun updateNumberMessage()
        fun updateNotificationNumber()
        fun goDetailPictureScreen(notificationMessage: NotificationMessage)
        /**
         * A single flag both shows and hides the progress dialog, so one method covers both
         * states.
         */
        fun showDialogProgress(isShowOrHide: Boolean)
        fun showDialogError(title: String?, message: String?)
        fun showDialogCode(code: Int)
        fun showDialogConfirm(email: String)
        /**
         * Returns a nullable Boolean, so callers must handle null as a separate case from true and
         * false.
         */
        fun isShowTutorial(): Boolean?
        fun removeTutorial()
        fun excuteDataViewNotitication(notiMessage: NotificationMessage)
        fun openGooglePlay(urlTemp: String)
    }

    interface Presenter : IPresenter<View> {
        fun onStart()
        /**
         * The Android view and the saved state are both nullable, so implementations must cope
         * with either being absent.
         */
        fun onViewCreated(view: android.view.View?, savedInstanceState: Bundle?)
        fun actionFootSprint()
        fun actionTimeLine()
        fun actionChat()
        fun actionRecorder()
        fun actionTop()
        fun actionMyPage()
        fun actionFavorite()
        fun onResume()
        fun onRestoreInstanceState(savedInstanceState: Bundle?)
        /**
         * Both notification methods receive the raw Intent, leaving it to the presenter to read
         * its contents.
         */
        fun checkNotification(intent: Intent)
        fun performClickNotificationView(notificationMessage: NotificationMessage)
        fun setIsClickPushNotification(intent: Intent)
        fun refreshUserInfo()
        fun setShowNotification(showNotification: Boolean)
    }
}
