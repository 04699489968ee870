/*
 * Shows the blocked-user list and lets the user block or unblock a listed user after a
 * confirmation dialog. onCreate builds the presenter from api, which must happen first because
 * onViewCreated uses the lateinit mPresenter to bind this view, and scroll and pull-to-refresh
 * hand work to it. The adapter's two row callbacks open the dialogs, and a confirmed choice goes
 * to the presenter. The presenter answers through the View methods here: list data goes into the
 * adapter, an empty result swaps the list for a message, and a finished block or unblock is sent
 * out over the chat service.
 */
package com.alvevel.ui.screens.footprint

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.base.actionBar.AppActionBarController
import com.base.utils.DialogUtil
import com.base.views.pullrefreshview.OnAppRecyclerScrollListener
import com.alvevel.R
import com.alvevel.fragment.BaseAppChatFragment
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.screens.footprint.adapter.ListBlockUserAdapter
import com.alvevel.ui.screens.footprint.model.response.BlockedUserItem

class ListBlockUserAlvevelFragment : BaseAppChatFragment(), ListBlockUserContract.View, AppActionBarLayout, ActionBarActionHandle {

    private var blockUserAdapter: ListBlockUserAdapter? = null
    private lateinit var mPresenter: ListBlockUserContract.Presenter
    /**
     * Built when the fragment is constructed, with this fragment as its owner, and returned as the
     * action bar controller.
     */
    private val controller: ActionBarOnlyBackController = ActionBarOnlyBackController(this)
    override fun getActionBarController(): AppActionBarController {
        return controller
    }

    override fun doBack(): Boolean {
        navigationManager?.goBack()
        // Navigation is asked to go back, and false is returned regardless of whether it did.
        return false
    }

    override fun doAction(actionCode: Int) {

    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_foot_print_main
    }

    override fun setTitle(): String {
        return resources.getString(R.string.settings_account_block_users)
    }

    override fun setRemoveBlockUserStatus(userId: String) {
        // The unblock message goes to the chat service before the adapter is updated, which is the
        // reverse of the order used for blocking below.
        sendMessageUnBlockUser(userId)
        blockUserAdapter?.addStatusUserBlock(false)
    }

    override fun setAddBlockUserStatus(userId: String) {
        blockUserAdapter?.addStatusUserBlock(true)
        sendMessageBlockUser(userId)

        // send broadcast
        val intent = Intent("action_blocked")
        // Other receivers learn of the block from this intent, which carries the blocked user's id
        // under the "profile.data" extra.
        intent.putExtra("profile.data", userId)
        // The !! throws if the fragment is no longer attached to an activity.
        activity!!.sendBroadcast(intent)
    }

    override fun handleBlockUserWhenRecieverFrBroadcast(userId: String, isBlockUser: Boolean) {

    }

    private fun sendMessageBlockUser(userId: String) {
        chatService?.sendBlockMessage(userId)
    }

    private fun sendMessageUnBlockUser(userId: String) {
        chatService?.sendUnblockMessage(userId)
    }

    override fun setStateSwipeLayout(isSwipe: Boolean) {
        // The cast to a nullable type plus the safe call leave the spinner untouched if the layout
        // has no such view; requireView still throws once the view is destroyed.
        val layout = requireView().findViewById(R.id.swipeLayoutListBlockUser) as SwipeRefreshLayout?
        layout?.setRefreshing(isSwipe)
    }

    override fun getPresenter(): ListBlockUserContract.Presenter {
        return mPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = ListBlockUserPresenter(api)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireView().findViewById<View>(R.id.recycleViewListBlockUser) as RecyclerView).layoutManager = LinearLayoutManager(lifecycleActivity)
        // The view is attached to the presenter before its onCreate, so the presenter can call
        // back into this fragment from then on.
        mPresenter.initPassiveView(this)
        mPresenter.onCreate(savedInstanceState)

        // The first lambda handles a block tap and the second an unblock tap; each opens its own
        // confirmation dialog, and the second callback argument is ignored.
        blockUserAdapter = ListBlockUserAdapter(activity, { conversationItem, e ->
            addBlockUser(conversationItem)
        }, { conversationItem, e ->
            removeBlockUser(conversationItem)
        })
        (requireView().findViewById<View>(R.id.recycleViewListBlockUser) as RecyclerView).adapter = blockUserAdapter
        (requireView().findViewById<View>(R.id.recycleViewListBlockUser) as RecyclerView).addOnScrollListener(object : OnAppRecyclerScrollListener() {
            override fun onScroll(recyclerView: RecyclerView, firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int) {
                super.onScroll(recyclerView, firstVisibleItemPosition, lastVisibleItemPosition, totalItemCount)
                // Each scroll passes the visible range and total count to the presenter, which
                // decides whether more items are needed.
                getPresenter().onScroll(firstVisibleItemPosition, lastVisibleItemPosition, totalItemCount)
            }
        })
        val layout = requireView().findViewById(R.id.swipeLayoutListBlockUser) as SwipeRefreshLayout?
        layout?.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            // Pulling to refresh asks the presenter for the first-time load again.
            mPresenter.requestConversationFirstTime()
        })
    }

    override fun getCountFromAdapter(): Int {
        // Returns 0 when the adapter has not been created yet.
        return blockUserAdapter?.getCountFromAdapter() ?: 0
    }

    /**
     * The message and the list are shown one at a time: this hides the list, and hideNotFoundText
     * below reverses it.
     */
    override fun showNotFoundText(textId: Int) {
        requireView().findViewById<TextView>(R.id.tvNotFoundBlockUser).setText(textId)
        requireView().findViewById<TextView>(R.id.tvNotFoundBlockUser).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recycleViewListBlockUser).visibility = View.GONE
    }

    override fun hideNotFoundText() {
        requireView().findViewById<TextView>(R.id.tvNotFoundBlockUser).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recycleViewListBlockUser).visibility = View.VISIBLE
    }

    /**
     * Remove user from block list
     */
    private fun removeBlockUser(conversationItem: BlockedUserItem) {
        val title: String = getString(R.string.chat_screen_unblock_dialog_title)
        val message = String.format(getString(R.string.chat_screen_unblock_dialog_message), conversationItem.user_name)
        // OK confirms, cancel leaves the dialog; for an item with a null user_id, confirming sends no
        // request.
        DialogUtil.showAlertDialog(activity, title, message, getString(R.string.common_ok), { dialog, whichButton ->
            conversationItem.user_id?.let { mPresenter.requestRemoveBlockUser(it) }
        }, getString(R.string.cancel), null, null, true)
    }

    /**
     * Works like removeBlockUser but calls requestAddBlockUser; an item with a null user_id again
     * sends nothing.
     */
    private fun addBlockUser(conversationItem: BlockedUserItem) {
        val title = getString(R.string.chat_screen_block_dialog_title)
        val message = String.format(getString(R.string.chat_screen_block_dialog_message), conversationItem.user_name)
        DialogUtil.showAlertDialog(activity, title, message, getString(R.string.common_ok), { dialog, whichButton ->
            conversationItem.user_id?.let { mPresenter.requestAddBlockUser(it) }
        }, getString(R.string.cancel), null, null, true)
    }

    override fun getAdapterBlockUser(): ListBlockUserAdapter? {
        return blockUserAdapter
    }

    override fun clearAllDataAdapter() {
        blockUserAdapter?.removeAllConverstation()
    }

    override fun appendData(listData: java.util.ArrayList<BlockedUserItem>) {
        blockUserAdapter?.appendList(listData)
    }

    override fun getListCount(): Int? {
        // Unlike getCountFromAdapter, this gives null rather than 0 before the adapter exists.
        return blockUserAdapter?.itemCount
    }

    override fun showDialogError() {

    }

    override fun showDialogLoading(isShowProgress: Boolean) {
        if (isShowProgress) {
            showProgressDialog()
        } else {
            hideProgressDialog()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is told after the base class has torn down the view.
        getPresenter().onDestroyView()
    }

    companion object {
        /**
         * The arguments bundle is attached empty, and nothing is put into it.
         */
        fun newInstance(): ListBlockUserAlvevelFragment {
            val fragment = ListBlockUserAlvevelFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
