package com.alvevel.ui.screens.main.passiView

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.base.api.Api
import com.base.utils.UrlUtil
import com.base.utils.Utilities
import com.alvevel.Const
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.NotificationMessage
import com.alvevel.ui.screens.listconversation.model.request.GetTotalUnreadMesageRequest
import com.alvevel.ui.screens.main.ClickPushRequest

/**
 * Presenter of the main screen: the bottom tabs, the badges of the tabs, the in-app banner of
 * pushes received while the app is in front, and the page a tapped push (system notification or
 * banner) leads to.
 */
class MainActivityPresenter(
    private val api: Api?,
    private var mainView: MainActivityContract.View?
) : MainActivityContract.Presenter {

    /** Banners are shown unless a page asks for quiet (setShowNotification(false)). */
    private var isShowNotification = true

    /**
     * The push of the intent is still to be opened: true for the intent the screen starts with,
     * and for a new intent that carries a push (setIsClickPushNotification).
     */
    private var isClickPushNotification = true

    private val receiveMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val message = intent.getParcelableExtra<NotificationMessage>(Const.EXTRA_NOTIFICATION_MESSAGE) ?: return
            updateBadges()
            // No banner during a call or while a page has turned them off
            if (isShowNotification && UserPrefs.get().isCalling() != true) {
                mainView?.excuteDataViewNotitication(message)
            }
        }
    }

    companion object {
        private const val TOTAL_UNREAD = "main_total_unread"
        private const val CLICK_PUSH = "main_click_push"
        private const val KEY_SHOW_NOTIFICATION = "main.show.notification"
    }

    override fun initPassiveView(view: MainActivityContract.View) {
        mainView = view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A recreated screen has opened the push of its intent already
        if (savedInstanceState != null) {
            isClickPushNotification = false
            isShowNotification = savedInstanceState.getBoolean(KEY_SHOW_NOTIFICATION, true)
        }
        LocalBroadcastManager.getInstance(MyApplication.get())
            .registerReceiver(receiveMessageReceiver, IntentFilter(Const.ACTION_GCM_RECEIVE_MESSAGE))
    }

    /**
     * The screen is laid out: the badges show the stored counts.
     */
    override fun onViewCreated(view: android.view.View?, savedInstanceState: Bundle?) {
        updateBadges()
    }

    override fun onStart() {
        updateBadges()
    }

    override fun onResume() {
        refreshUserInfo()
    }

    override fun onSavedInstanceState(outState: Bundle?) {
        outState?.putBoolean(KEY_SHOW_NOTIFICATION, isShowNotification)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            isShowNotification = it.getBoolean(KEY_SHOW_NOTIFICATION, true)
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(MyApplication.get()).unregisterReceiver(receiveMessageReceiver)
        mainView = null
    }

    override fun actionFootSprint() {
        mainView?.openFootSprint()
    }

    override fun actionTimeLine() {
        mainView?.openTimeLine()
    }

    override fun actionChat() {
        mainView?.openChat()
    }

    override fun actionRecorder() {
        mainView?.openRecorder()
    }

    override fun actionTop() {
        mainView?.openTop()
    }

    override fun actionMyPage() {
        mainView?.openMyPage()
    }

    override fun actionFavorite() {
        mainView?.openFavorite()
    }

    override fun setIsClickPushNotification(intent: Intent) {
        isClickPushNotification = intent.hasExtra(Const.EXTRA_NOTIFICATION_MESSAGE)
    }

    /**
     * Opens the page of the push that the intent carries (a tapped system notification), once per
     * intent.
     */
    override fun checkNotification(intent: Intent) {
        if (!isClickPushNotification) return
        isClickPushNotification = false
        val message = intent.getParcelableExtra<NotificationMessage>(Const.EXTRA_NOTIFICATION_MESSAGE) ?: return
        performClickNotificationView(message)
    }

    /**
     * Opens the page a push leads to, by its type; the same table as the notification list.
     */
    override fun performClickNotificationView(notificationMessage: NotificationMessage) {
        mainView?.hideNotificationBottom()
        // Pushes are not opened during a call
        if (UserPrefs.get().isCalling() == true) {
            return
        }
        (mainView as? Activity)?.let { Utilities.hideSoftKeyboard(it) }
        val data = notificationMessage.data
        val type = data?.notiType
        // A chat message (11, 23) is counted apart from the notifications
        if (type != 11 && type != 23) {
            UserPrefs.get().decreaseNumberNotification()
            mainView?.updateNotificationNumber()
        }
        val pushId = data?.pushId
        if (!pushId.isNullOrEmpty()) {
            clickPush(UserPrefs.get().getUserId() ?: "", pushId)
        }
        val isPassReview = ReviewPrefs.get().isAlvevelPassReview()
        when (type) {
            2 -> mainView?.showProfile(notificationMessage)
            24, 15, 5, 6, 7, 8, 19 -> {
                if (isPassReview) mainView?.showProfile(notificationMessage)
                else mainView?.showBuzzDetail(notificationMessage, true)
            }
            13 -> mainView?.goBuyPointActivity()
            16 -> mainView?.goDetailPictureScreen(notificationMessage)
            18 -> handleNotiFromFreePage(notificationMessage)
            26, 27, 28, 29, 20 -> {
                if (isPassReview) mainView?.showProfile(notificationMessage)
                else mainView?.showBuzzDetail(notificationMessage, false)
            }
            21, 25 -> {
                if (isPassReview) mainView?.showProfile(notificationMessage)
                else mainView?.showMyPost(notificationMessage)
            }
            22 -> mainView?.showListBackstage(notificationMessage)
            12, 10, 9, 4, 30, 23, 31, 32 -> mainView?.showProfile(notificationMessage)
            53, 11 -> mainView?.showChatWithUserId(notificationMessage)
            33, 34 -> mainView?.showMyPage()
            37 -> mainView?.showNotiWarningVideo(notificationMessage)
        }
    }

    private fun handleNotiFromFreePage(notificationMessage: NotificationMessage) {
        val data = notificationMessage.data ?: return
        // The age-verification notification opens nothing
        if (data.content == MyApplication.get().getString(R.string.notification_verify_age)) {
            return
        }
        val url = data.url ?: return
        if (url.contains(Const.KEY_LINK_GOOGLE_PLAY_REGEX) || url.contains(Const.KEY_LINK_GOOGLE_PLAY_REGEX_2)) {
            mainView?.openGooglePlay(url)
            return
        }
        val mUrl = UrlUtil.getUrl(url) ?: return
        data.url = mUrl
        // Links that the app handles itself open their screen; mission and tutorial links nothing
        if (!UrlUtil.handleFreePage(mainView as? Activity, mUrl)
            && !mUrl.contains("mission") && !mUrl.contains("tutorial")) {
            mainView?.showWebViewWithLink(notificationMessage)
        }
    }

    private fun clickPush(userId: String, pushId: String) {
        api?.clickPush(CLICK_PUSH, ClickPushRequest(userId, pushId), { _, _ -> }, { _, _ -> })
    }

    /**
     * Fetches the number of unread messages, then refreshes every badge.
     */
    override fun refreshUserInfo() {
        updateBadges()
        val userId = UserPrefs.get().userId ?: return
        api?.getNumberUnread(TOTAL_UNREAD, GetTotalUnreadMesageRequest(userId), { _, _ -> }, { _, response ->
            val data = response.data
            if (response.isSuccess && data != null) {
                // UserPrefs only adds to the stored count, so the difference is added
                val stored = UserPrefs.get().numberUnreadMessage ?: 0
                UserPrefs.get().increaseUnreadMessage(data.unreadNum - stored)
                mainView?.updateNumberMessage()
            }
        })
    }

    override fun setShowNotification(showNotification: Boolean) {
        isShowNotification = showNotification
        if (!showNotification) {
            mainView?.hideNotificationBottom()
        }
    }

    private fun updateBadges() {
        mainView?.updateNumberMessage()
        mainView?.updateNotificationNumber()
        mainView?.updateBadgesFootSprint()
        mainView?.updateBadgesFavorite()
    }
}
