/*
 * Drives the list through a ListConversationPresenter. The fragment forwards lifecycle, scroll,
 * refresh and button events to the presenter, which answers through the View methods here, such as
 * appendData, handleDeleteAllMessage and setStateSwipeLayout. The ConversationAdapter's list is
 * the shared state. getTimeSpan takes the paging point from its last row,
 * getCurrentListConversation hands out that live list, and the empty text and the two bulk buttons
 * follow its count. The presenter is created in onCreate and must be given this view before it
 * starts in onViewCreated.
 */
package com.alvevel.ui.screens.listconversation

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.base.actionBar.AppActionBarController
import com.base.fragments.TrackingBlockUserFragment
import com.base.utils.DialogUtil
import com.base.utils.SoundUtils
import com.base.utils.VibrationUtils
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.ui.ApplicationNotificationManager
import com.alvevel.ui.actionbars.ActionBarTitleOnlyController
import com.alvevel.ui.models.NotificationMessage
import com.alvevel.ui.screens.chat.passiveViews.ChatAlvevelFragment
import com.alvevel.ui.screens.listconversation.adapter.ConversationAdapter
import com.alvevel.ui.screens.listconversation.model.response.ConversationItem
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity

import java.util.ArrayList

/**
 * The CONVERSATION tab of the main screen: the user's conversations, newest first. A row opens
 * the chat with that partner, a long press deletes the conversation; "Read all" marks every
 * conversation read and "Delete all" deletes them all. Pulling down reloads the list, scrolling
 * to the end loads the next page.
 */
class ListConversationAlvevelFragment : TrackingBlockUserFragment(), ListConversationContract.View,
    AppActionBarLayout, ActionBarActionHandle {

    private lateinit var mPresenter: ListConversationPresenter
    /**
     * Null until setUpView runs. Every adapter call below is null-safe, so calls made before then
     * are skipped rather than failing.
     */
    private var conversationAdapter: ConversationAdapter? = null
    private val controller = ActionBarTitleOnlyController(this)

    override fun getLayoutRes(): Int = R.layout.fragment_list_conversation

    override fun getActionBarController(): AppActionBarController {
        return controller
    }

    override fun getPresenter(): ListConversationContract.Presenter {
        return mPresenter
    }

    override fun setTitle(): String {
        return getString(R.string.list_conversation_title)
    }

    override fun doAction(actionCode: Int) {
    }

    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must exist before onViewCreated, because getPresenter reads this lateinit.
        mPresenter = ListConversationPresenter(api, activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters here. The presenter gets this view first, setUpView then builds the
        // adapter, and only after that does the presenter start, so its answers find a list to
        // fill.
        getPresenter().initPassiveView(this)
        setUpView()
        getPresenter().onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        getPresenter().onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter's onDestroy follows the view's lifetime, not the fragment's. A recreated
        // view goes through initPassiveView and onCreate again on the same presenter.
        getPresenter().onDestroy()
    }

    private fun setUpView() {
        // Both callbacks receive the ConversationItem of the row that was tapped or long-pressed.
        conversationAdapter = ConversationAdapter(requireContext(), getDefaultName(),
            { item -> openChat(item) },
            { item -> showDialogConfirmDelete(item) })
        val layoutManager = LinearLayoutManager(activity)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerViewConversation)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = conversationAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls are reported. The presenter gets the first and last
                // visible positions and the item count (for example 0, 9 and 10 when the last of
                // ten rows is on screen), and the paging decision is left to it.
                if (dy > 0) {
                    getPresenter().onScroll(layoutManager.findFirstVisibleItemPosition(),
                        layoutManager.findLastVisibleItemPosition(), layoutManager.itemCount)
                }
            }
        })
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayoutConversation)
            .setOnRefreshListener { refresh() }
        requireView().findViewById<TextView>(R.id.btnReadAll).setOnClickListener {
            // Passes the adapter's own live list, not a copy.
            getPresenter().markReadAll(getCurrentListConversation())
        }
        // The confirmed request gets a copy of the list. This way, clearing the adapter's list in
        // handleDeleteAllMessage does not empty the list the request was given.
        requireView().findViewById<TextView>(R.id.btnDeleteAll).setOnClickListener {
            DialogUtil.showAlertDialog(activity, "", getString(R.string.list_conversation_confirm_delete_all),
                getString(R.string.common_yes),
                { _, _ -> getPresenter().requestDeleteAllConversation(ArrayList(getCurrentListConversation())) },
                getString(R.string.common_no))
        }
    }

    private fun openChat(item: ConversationItem) {
        // An empty friend name is replaced by the default name before it reaches the chat screen,
        // the same fallback the rows use.
        navigationManager?.showPage(ChatAlvevelFragment.newInstance(item.friendId, item.avatarId,
            item.friendName.ifEmpty { getDefaultName() }, item.gender, item.isVoiceCallWaiting,
            item.isVideoCallWaiting, false, true))
    }

    private fun showDialogConfirmDelete(item: ConversationItem) {
        DialogUtil.showAlertDialog(activity, "", getString(R.string.list_conversation_confirm_delete),
            getString(R.string.common_yes),
            { _, _ -> getPresenter().requestDeleteConversation(item) },
            getString(R.string.common_no))
    }

    /**
     * A block-state broadcast for a partner is routed through reloadData.
     */
    override fun handleBlockUserWhenRecieverFrBroadcast(userId: String, isBlockUser: Boolean) {
        reloadData(userId, isBlockUser)
    }

    override fun disableOrEnableDelete(isDisable: Boolean) {
        // isDisable true turns both bulk buttons off together, and false turns both on.
        requireView().findViewById<TextView>(R.id.btnDeleteAll).isEnabled = !isDisable
        requireView().findViewById<TextView>(R.id.btnReadAll).isEnabled = !isDisable
    }

    override fun removeConversation() {
        // Removes no row itself; it only refreshes the buttons and the empty text from the current
        // count. If the adapter does not exist, the count is null, null == 0 is false, and the
        // buttons stay enabled.
        disableOrEnableDelete(getCountFromAdapter() == 0)
        if (getCountFromAdapter() == 0) {
            setTextEmty(getString(R.string.list_conversation_empty))
        }
    }

    override fun showDialogLoading(isShowProgress: Boolean) {
        if (isShowProgress) {
            showProgressDialog()
        } else {
            hideProgressDialog()
        }
    }

    override fun getDefaultName(): String {
        return getString(R.string.notification_username_default)
    }

    override fun getTimeSpan(): String {
        return conversationAdapter?.getLastTime() ?: ""
    }

    override fun appendData(listData: ArrayList<ConversationItem>) {
        conversationAdapter?.appendList(listData)
        // The empty text follows the count after the append. An empty first page shows it, and any
        // row hides it.
        view?.findViewById<TextView>(R.id.tvEmptyConversation)?.visibility =
            if (getCountFromAdapter() == 0) View.VISIBLE else View.GONE
    }

    override fun getCurrentListConversation(): ArrayList<ConversationItem> {
        return conversationAdapter?.getList() ?: ArrayList()
    }

    override fun handleDeleteAllMessage() {
        // The list is cleared first so removeConversation sees a count of 0, disables both buttons
        // and shows the empty text.
        clearAllDataAdapter()
        removeConversation()
    }

    override fun showDialogError(title: String, message: String) {
        DialogUtil.showAlertDialog(activity, title, message)
    }

    override fun handleMarkAllMessage() {
        conversationAdapter?.markAllRead()
    }

    override fun refresh() {
        // A pull or an unblock restarts the list from its first page with the FILTER_ALL filter.
        getPresenter().requestConversationFirstTime(ListConversationPresenter.FILTER_ALL)
    }

    override fun setTextEmty(message: String) {
        view?.findViewById<TextView>(R.id.tvEmptyConversation)?.run {
            text = message
            visibility = View.VISIBLE
        }
    }

    /**
     * A blocked partner's conversation leaves the list; an unblocked one comes back with the next
     * reload.
     */
    override fun reloadData(friendID: String, blockUser: Boolean) {
        if (blockUser) {
            // Removal is done locally with no request. Bringing a row back needs the server, so a
            // full refresh is run.
            conversationAdapter?.removeConversation(friendID)
        } else {
            refresh()
        }
    }

    override fun updateNumberUnReadMessage() {
        (activity as? MainAlvevelActivity)?.updateNumberMessage()
    }

    override fun updateNumberFootPrint(numberFootPrint: Int) {
        (activity as? MainAlvevelActivity)?.updateBadgesFootSprint()
    }

    override fun getNotificationManager(): ApplicationNotificationManager? {
        // Builds a new manager on the application context on each call.
        return ApplicationNotificationManager(MyApplication.get().applicationContext)
    }

    override fun sendGCMBroadcastReceive(notiMessage: NotificationMessage) {
        // The action and extra key must match the ones the receiving side registers for.
        val intent = Intent("action_gcm_receive_message")
        intent.putExtra("com_application_gcm_message", notiMessage)
        LocalBroadcastManager.getInstance(MyApplication.get().applicationContext).sendBroadcast(intent)
    }

    /** The partner's chat was opened, so their messages are read. */
    override fun updateListConversation(userId: String) {
        conversationAdapter?.markRead(userId)
        // Zeroes that partner's rows locally, then asks the presenter for the overall unread
        // total.
        getPresenter().getTotalNumberUnreadMessage()
    }

    override fun playSoundAndVibrateNotification() {
        SoundUtils.playNoticeSound(MyApplication.get().applicationContext)
        VibrationUtils.vibrate(MyApplication.get().applicationContext)
    }

    override fun getCountFromAdapter(): Int? {
        // Null while the adapter does not exist. Callers compare the result with 0, which null
        // never equals.
        return conversationAdapter?.itemCount
    }

    override fun clearAllDataAdapter() {
        conversationAdapter?.clear()
    }

    override fun setStateSwipeLayout(state: Boolean) {
        // Starts or stops the pull-to-refresh spinner, and does nothing when there is no view.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayoutConversation)?.isRefreshing = state
    }

    companion object {
        fun newInstance(): ListConversationAlvevelFragment {
            return ListConversationAlvevelFragment()
        }
    }
}
