package com.alvevel.ui.screens.listconversation

import com.alvevel.ui.ApplicationNotificationManager
import com.alvevel.ui.models.NotificationMessage
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.listconversation.model.response.ConversationItem

import java.util.ArrayList

interface ListConversationContract {

    interface View : IView<Presenter> {

        /**
         * disable or enable delete
         * @param isDisable: Boolean : true disables delete, false enables it
         * */
        fun disableOrEnableDelete(isDisable: Boolean = true)

        /**remove conversation from view**/
        fun removeConversation()

        /**show loading dialog
         * isShowProgress - true show progress : false otherwise*/
        fun showDialogLoading(isShowProgress: Boolean = true)

        /**return the default name **/
        fun getDefaultName(): String

        /**
         * return the time span
         * of the current conversation list.*/
        fun getTimeSpan(): String

        /**
         * append data to the current adapter*/
        fun appendData(listData: ArrayList<ConversationItem>)

        /**
         * return current list ConversationItem
         * */
        fun getCurrentListConversation(): ArrayList<ConversationItem>

        /** delete all messages
         * */
        fun handleDeleteAllMessage()

        /**
         * Show error dialog
         * - title - message
         * */
        fun showDialogError(title: String, message: String)

        /** mark all messages as read*/
        fun handleMarkAllMessage()

        /**
         * reload the conversation list*/
        fun refresh()

        /**Set text shown when the list is empty
         * */
        fun setTextEmty(message: String)
        fun reloadData(friendID: String, blockUser: Boolean)

        fun updateNumberUnReadMessage()

        fun updateNumberFootPrint(numberFootPrint: Int)

        /**
         * May return null; callers must check before using it.
         */
        fun getNotificationManager(): ApplicationNotificationManager?

        fun sendGCMBroadcastReceive(notiMessage: NotificationMessage)

        fun updateListConversation(userId: String)

        fun playSoundAndVibrateNotification()

        /**
         * Null when there is no adapter to count.
         */
        fun getCountFromAdapter(): Int?

        fun clearAllDataAdapter()

        fun setStateSwipeLayout(state: Boolean)
    }

    interface Presenter : IPresenter<View> {
        /**
         * isGetTotalUnread defaults to true, so a plain call also asks for the unread total; pass
         * false to skip it.
         */
        fun requestConversationFirstTime(filter: String, isGetTotalUnread: Boolean = true)
        /**
         * timSpan marks where the next page starts; results are meant to be added with appendData
         * rather than replacing the list.
         */
        fun requestConversationLoadMore(timSpan: String)
        fun requestDeleteAllConversation(listIdDeletel: ArrayList<ConversationItem>)

        fun onResume()
        fun getTotalNumberUnreadMessage()

        fun requestDeleteConversation(listIdDeletel: ConversationItem)
        fun markReadAll(listConversation: ArrayList<ConversationItem>)
        /**
         * Unlike the gallery, this takes both the first and last visible positions along with the
         * total count.
         */
        fun onScroll(firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int)
    }
}
