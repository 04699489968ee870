/*
 * Declares the presenter and view pair for a notification list screen. The presenter receives view
 * lifecycle calls, scroll positions, the first load and item clicks. The view exposes adapter data
 * operations, loading, empty and error states, and a set of navigation targets, most of which take
 * the clicked NotificationItem.
 */
package com.alvevel.ui.screens.notification

import android.os.Bundle
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.notification.adapter.NotificationAdapter
import com.alvevel.ui.screens.notification.model.NotificationItem
import java.util.ArrayList

interface NotificationContract {
    interface Presenter : IPresenter<View> {

        fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?)

        fun onDestroyView()

        /**
         * Receives the first and last visible item positions together with the total item count,
         * so the presenter can compare the visible end of the list against its size.
         */
        fun onScroll(firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int)

        fun loadListNotificationFirst()

        fun performClickNotificationView(notificationMessage: NotificationItem)

    }

    interface View : IView<Presenter> {

        fun setStateSwipeLayout(isSwipe: Boolean = false)

        /**
         * The adapter is nullable, so callers must handle the case where no adapter is available.
         */
        fun getAdapterNotification(): NotificationAdapter?

        fun showDialogLoading(isShowProgress: Boolean)

        fun showEmptyText()

        fun hideEmptyText()

        fun showDialogError()

        fun showNotiWarningVideo(notificationMessage: NotificationItem)

        fun getCountFromAdapter(): Int

        fun appendData(listData: ArrayList<NotificationItem>)

        fun clearAllDataAdapter()

        /**
         * Takes a plain string rather than a NotificationItem, so the caller must extract the
         * target before calling it.
         */
        fun openGooglePlay(urlTemp: String)

        fun showChatWithUserId(notificationMessage: NotificationItem)

        fun goBuyPointActivity()

        fun goDetailPictureScreen(notificationMessage: NotificationItem)

        fun showBuzzDetail(notificationMessage: NotificationItem, isBuzz: Boolean)

        fun showProfile(notificationMessage: NotificationItem)

        fun showMyPage()

        fun showMyPost(notificationMessage: NotificationItem)

        fun showListBackstage(notificationMessage: NotificationItem)

        fun showWebViewWithLink(notificationMessage: NotificationItem)
    }
}
