package com.alvevel.ui.screens.listconversation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.base.api.Api
import com.base.utils.DialogUtil
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.chat.ChatConst
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.listconversation.model.request.ConversationRequest
import com.alvevel.ui.screens.listconversation.model.request.DeleteConversationRequest
import com.alvevel.ui.screens.listconversation.model.request.GetTotalUnreadMesageRequest
import com.alvevel.ui.screens.listconversation.model.request.MarkReadsRequest
import com.alvevel.ui.screens.listconversation.model.response.ConversationItem

import java.util.ArrayList

/**
 * Loads the conversation list page by page (list_conversation), deletes conversations
 * (del_conversations), marks them read (mark_reads) and keeps the unread total (total_unread) in
 * UserPrefs. While the view lives it reloads the list whenever a chat message arrives, and clears a
 * partner's unread count when their chat is opened.
 */
class ListConversationPresenter(val api: Api?, private val context: Context?) : ListConversationContract.Presenter {

    /**
     * These tags are passed as the first argument of each Api call.
     */
    private val LOAD_LIST_CONVERSATION = "load_list_conversation"
    private val DELETE_CONVERSATION = "delete_conversation"
    private val MARK_READS = "mark_reads"
    private val TOTAL_UNREAD = "total_unread"

    /** Rows asked for per page. */
    private val TAKE = 24
    /** A page is loaded ahead once the last visible row is this close to the end. */
    private val LOAD_MORE_THRESHOLD = 5

    private var conversationView: ListConversationContract.View? = null
    private var isLoading = false
    private var canLoadMore = true
    private var filter = FILTER_ALL
    private var messageReceiver: BroadcastReceiver? = null

    override fun initPassiveView(view: ListConversationContract.View) {
        conversationView = view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        registerMessageReceiver()
    }

    override fun onResume() {
        requestConversationFirstTime(filter)
    }

    override fun onSavedInstanceState(outState: Bundle?) {
    }

    override fun onDestroy() {
        messageReceiver?.let {
            LocalBroadcastManager.getInstance(MyApplication.get()).unregisterReceiver(it)
        }
        messageReceiver = null
        conversationView = null
    }

    override fun requestConversationFirstTime(filter: String, isGetTotalUnread: Boolean) {
        this.filter = filter
        canLoadMore = true
        requestConversation(ConversationRequest(TAKE, filter, ReviewPrefs.get().isAlvevelPassReview()), true)
        if (isGetTotalUnread) {
            getTotalNumberUnreadMessage()
        }
    }

    override fun requestConversationLoadMore(timSpan: String) {
        if (isLoading || !canLoadMore) {
            return
        }
        requestConversation(ConversationRequest(timSpan, TAKE, filter, ReviewPrefs.get().isAlvevelPassReview()), false)
    }

    private fun requestConversation(request: ConversationRequest, isFirstPage: Boolean) {
        isLoading = true
        conversationView?.setStateSwipeLayout(true)
        api?.getListConversation(LOAD_LIST_CONVERSATION, request,
                { _, _ ->
                    isLoading = false
                    conversationView?.setStateSwipeLayout(false)
                },
                { _, apiResponse ->
                    isLoading = false
                    conversationView?.setStateSwipeLayout(false)
                    val data = apiResponse.data
                    if (apiResponse.isSuccess && data != null) {
                        // A short page is the last one.
                        canLoadMore = data.size >= TAKE
                        if (isFirstPage) {
                            conversationView?.clearAllDataAdapter()
                        }
                        conversationView?.appendData(data)
                        if (conversationView?.getCountFromAdapter() == 0) {
                            context?.let { conversationView?.setTextEmty(it.getString(R.string.list_conversation_empty)) }
                        }
                        conversationView?.disableOrEnableDelete(conversationView?.getCountFromAdapter() == 0)
                    } else {
                        showError(apiResponse.code)
                    }
                })
    }

    override fun requestDeleteAllConversation(listIdDeletel: ArrayList<ConversationItem>) {
        if (listIdDeletel.isEmpty()) {
            return
        }
        val ids = ArrayList(listIdDeletel.map { it.friendId })
        conversationView?.showDialogLoading(true)
        api?.deleteConversation(DELETE_CONVERSATION, DeleteConversationRequest(ids),
                { _, _ -> conversationView?.showDialogLoading(false) },
                { _, apiResponse ->
                    conversationView?.showDialogLoading(false)
                    if (apiResponse.isSuccess) {
                        conversationView?.handleDeleteAllMessage()
                        getTotalNumberUnreadMessage()
                    } else {
                        showError(apiResponse.code)
                    }
                })
    }

    override fun requestDeleteConversation(listIdDeletel: ConversationItem) {
        conversationView?.showDialogLoading(true)
        api?.deleteConversation(DELETE_CONVERSATION, DeleteConversationRequest(arrayListOf(listIdDeletel.friendId)),
                { _, _ -> conversationView?.showDialogLoading(false) },
                { _, apiResponse ->
                    conversationView?.showDialogLoading(false)
                    if (apiResponse.isSuccess) {
                        conversationView?.reloadData(listIdDeletel.friendId, true)
                        conversationView?.removeConversation()
                        getTotalNumberUnreadMessage()
                    } else {
                        showError(apiResponse.code)
                    }
                })
    }

    override fun markReadAll(listConversation: ArrayList<ConversationItem>) {
        val ids = ArrayList(listConversation.filter { it.unreadNum > 0 }.map { it.friendId })
        if (ids.isEmpty()) {
            return
        }
        conversationView?.showDialogLoading(true)
        api?.loadMarkReads(MARK_READS, MarkReadsRequest(ids),
                { _, _ -> conversationView?.showDialogLoading(false) },
                { _, apiResponse ->
                    conversationView?.showDialogLoading(false)
                    if (apiResponse.isSuccess) {
                        conversationView?.handleMarkAllMessage()
                        getTotalNumberUnreadMessage()
                    } else {
                        showError(apiResponse.code)
                    }
                })
    }

    override fun getTotalNumberUnreadMessage() {
        val userId = UserPrefs.get().userId ?: return
        api?.getNumberUnread(TOTAL_UNREAD, GetTotalUnreadMesageRequest(userId),
                { _, _ -> },
                { _, apiResponse ->
                    val data = apiResponse.data
                    if (apiResponse.isSuccess && data != null) {
                        // UserPrefs only adds to the stored count, so the difference is added.
                        val stored = UserPrefs.get().numberUnreadMessage ?: 0
                        UserPrefs.get().increaseUnreadMessage(data.unreadNum - stored)
                        conversationView?.updateNumberUnReadMessage()
                    }
                })
    }

    override fun onScroll(firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int) {
        if (totalItemCount > 0 && lastVisibleItemPosition >= totalItemCount - LOAD_MORE_THRESHOLD) {
            conversationView?.getTimeSpan()?.let { requestConversationLoadMore(it) }
        }
    }

    private fun showError(code: Int) {
        context?.let {
            conversationView?.showDialogError(it.getString(R.string.login_failed_dialog_title), it.getString(DialogUtil.getMesageFromCode(code)))
        }
    }

    /**
     * A message from a partner moves their conversation up and changes its last message, so the
     * list is loaded again; opening a partner's chat (ChatPresenter sends
     * clear_notification_depend_on_user) reads their messages.
     */
    private fun registerMessageReceiver() {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    ACTION_CLEAR_NOTIFICATION_OF_USER -> {
                        intent.getStringExtra(EXTRA_FRIEND_ID)?.let { conversationView?.updateListConversation(it) }
                    }
                    else -> {
                        conversationView?.refresh()
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(ChatConst.ACTION_MESSAGE)
        filter.addAction(ChatConst.ACTION_MESSAGE_FILE)
        filter.addAction(ChatConst.ACTION_MESSAGE_GIFT)
        filter.addAction(ChatConst.ACTION_MESSAGE_STICKER)
        filter.addAction(ACTION_CLEAR_NOTIFICATION_OF_USER)
        LocalBroadcastManager.getInstance(MyApplication.get()).registerReceiver(receiver, filter)
        messageReceiver = receiver
    }

    companion object {
        /** The filter of list_conversation that lists every conversation. */
        const val FILTER_ALL = "0"
        private const val ACTION_CLEAR_NOTIFICATION_OF_USER = "clear_notification_depend_on_user"
        private const val EXTRA_FRIEND_ID = "key_id_friend_chat"
    }
}
