/*
 * Loads the blocked-users list from the Api in pages, blocks or unblocks a user, and pushes each
 * result into an attached view. The view is set by initPassiveView and cleared in onDestroyView,
 * and every view call is null-safe, so callbacks that arrive after that are dropped. onCreate sets
 * the page size and starts the first load. Scrolling near the end asks for the next page, gated by
 * isLoading. Block and unblock successes refresh the friend counts in UserPrefs and the stored set
 * in BlockPref.
 */
package com.alvevel.ui.screens.footprint

import android.os.Bundle
import android.view.View

import com.base.api.Api
import com.base.api.ApiResponse
import com.base.api.errors.BaseError
import com.alvevel.R
import com.alvevel.prefers.BlockPref
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.footprint.adapter.ListBlockUserAdapter
import com.alvevel.ui.screens.footprint.model.request.AddBlockUserRequest
import com.alvevel.ui.screens.footprint.model.request.BlockedUsersListRequest
import com.alvevel.ui.screens.footprint.model.request.RemoveBlockUserRequest
import com.alvevel.ui.screens.footprint.model.response.BlockedUserItem
import com.alvevel.ui.screens.footprint.model.response.RemoveBlockUserResponse

class ListBlockUserPresenter constructor(
        val api: Api?) : ListBlockUserContract.Presenter {
    private val LOADER_LIST_BLOCK_USER = "loader_list_block_user"
    private val LOADER_ADD_BLOCK_USER = "loader_add_block_user"
    private val LOADER_REMOVE_BLOCK_USER = "loader_remove_block_user"
    private var listBlockUserView: ListBlockUserContract.View? = null

    /**
     * Page size passed as take on every list request; it stays 0 until onCreate sets it to 24.
     */
    private var mTake: Int = 0
    /**
     * Set when a list request starts and cleared by either callback; onScroll returns early while
     * it is true.
     */
    private var isLoading: Boolean = false

    /**
     * The skip value comes from the adapter's timSpan, and take is always mTake.
     */
    override fun requestConversationLoadMore(timSpan: Int) {
        startRequestServer(timSpan, mTake)
    }

    override fun requestConversationFirstTime() {
        // Cancels any pending list request and resets the flag so the first page can be requested.
        // The view is cleared so that page replaces the old rows instead of being appended to
        // them.
        api?.cancelRequest(LOADER_LIST_BLOCK_USER)
        isLoading = false
        listBlockUserView?.clearAllDataAdapter()
        startRequestServer(0, mTake)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        mTake = 24
        requestConversationFirstTime()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

    }

    override fun initPassiveView(view: ListBlockUserContract.View) {
        listBlockUserView = view
    }

    private fun getRequestParams(skip: Int, take: Int): BlockedUsersListRequest {
        val request = BlockedUsersListRequest(skip, take)
        return request
    }

    /**
     * Marks loading before sending; the request is sent whether or not the flag was already set.
     */
    private fun startRequestServer(skip: Int, take: Int) {
        if (!isLoading) {
            isLoading = true
        }
        api?.getListBlockUser(
                LOADER_LIST_BLOCK_USER,
                getRequestParams(skip, take),
                { errorMessage: String, error: BaseError ->
                    isLoading = false
                    // On error the flag and swipe refresh are cleared and the list is left
                    // unchanged.
                    listBlockUserView?.setStateSwipeLayout(false)
                },
                { isSuccess: String
                  , apiResponse: ApiResponse<ArrayList<BlockedUserItem>> ->
                    isLoading = false
                    listBlockUserView?.setStateSwipeLayout(false)
                    handListUserLock(apiResponse)
                }
        )
    }

    /**
     * A null data field is ignored. Otherwise the page is appended and the empty text is chosen
     * from the view's total count after the append. For example, an empty page with 5 rows already
     * shown keeps the text hidden.
     */
    private fun handListUserLock(apiResponse: ApiResponse<ArrayList<BlockedUserItem>>) {
        val data = apiResponse.data

        if (data != null) {
            listBlockUserView?.appendData(data)

            // The elvis operator binds tighter than ==, so a detached view counts as 0.
            if (listBlockUserView?.getListCount() ?: 0 == 0) {
                listBlockUserView?.showNotFoundText(R.string.settings_account_block_users_list_is_empty)
            } else {
                listBlockUserView?.hideNotFoundText()
            }
        }
    }

    override fun requestAddBlockUser(userID: String) {
        listBlockUserView?.showDialogLoading(true)

        val request = AddBlockUserRequest(userID)

        api?.addBlockUser(
                LOADER_ADD_BLOCK_USER,
                request,
                { errorMessage: String, error: BaseError ->
                    listBlockUserView?.showDialogLoading(false)
                    listBlockUserView?.setStateSwipeLayout(false)
                },
                { isSuccess: String, apiResponse: ApiResponse<RemoveBlockUserResponse> ->
                    listBlockUserView?.showDialogLoading(false)
                    handleAddBlockUser(apiResponse, userID)
                }
        )
    }

    /**
     * Counts are copied only when data is present. The view status and the BlockPref entry are
     * updated even when data is null.
     */
    private fun handleAddBlockUser(apiResponse: ApiResponse<RemoveBlockUserResponse>, userId: String) {
        val userPrefs = UserPrefs.get()
        if (apiResponse.data != null) {
            userPrefs.numberFriend = apiResponse.data!!.friendsNum
            userPrefs.numberFavorite = apiResponse.data!!.favouriteFriendsNum
        }

        listBlockUserView?.setAddBlockUserStatus(userId)

        //Add a userID to set block
        BlockPref.get().insertBlockedUser(userId)
    }

    override fun requestRemoveBlockUser(userID: String) {
        listBlockUserView?.showDialogLoading(true)

        val request = RemoveBlockUserRequest(userID)

        api?.removeBlockUser(
                LOADER_REMOVE_BLOCK_USER,
                request,
                { errorMessage: String, error: BaseError ->
                    listBlockUserView?.showDialogLoading(false)
                    listBlockUserView?.setStateSwipeLayout(false)
                },
                { isSuccess: String, apiResponse: ApiResponse<RemoveBlockUserResponse> ->
                    listBlockUserView?.showDialogLoading(false)
                    handleRemoveBlockUser(apiResponse, userID)
                }
        )
    }

    private fun handleRemoveBlockUser(apiResponse: ApiResponse<RemoveBlockUserResponse>, userId: String) {
        val userPrefs = UserPrefs.get()
        if (apiResponse.data != null) {
            userPrefs.numberFriend = apiResponse.data!!.friendsNum
            userPrefs.numberFavorite = apiResponse.data!!.favouriteFriendsNum
        }
        listBlockUserView?.setRemoveBlockUserStatus(userId)

        //Remove the userID from set block
        BlockPref.get().removeBlockedUser(userId)
    }

    /**
     * Only the list request is cancelled; add and remove calls still finish, but their view
     * updates then do nothing.
     */
    override fun onDestroyView() {
        api?.cancelRequest(LOADER_LIST_BLOCK_USER)
        listBlockUserView = null
    }

    override fun onDestroy() {
    }

    override fun onSavedInstanceState(outState: Bundle?) {

    }

    override fun onScroll(firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int) {
        if (isLoading) return
        if (isCanAutoLoadMore(lastVisibleItemPosition, totalItemCount)) {
            val adapterBlockUser: ListBlockUserAdapter? = listBlockUserView?.getAdapterBlockUser()
            if (adapterBlockUser != null) {
                // A null timSpan falls back to skip 0.
                requestConversationLoadMore(adapterBlockUser.timSpan ?: 0)
            }
        }
    }

    /**
     * Returns false when the adapter holds no row past the last visible position. Otherwise it is
     * true within 10 rows of the end. With 30 adapter rows, last visible 25 and total 30: 30 > 25
     * and 30 - 25 = 5 ≤ 10, so it loads. With last visible 15, 30 - 15 = 15 > 10, so it does not.
     */
    private fun isCanAutoLoadMore(lastVisibleItemPosition: Int, totalItemCount: Int): Boolean {
        if ((listBlockUserView?.getCountFromAdapter() ?: 0) <= lastVisibleItemPosition) {
            return false
        }
        return totalItemCount - lastVisibleItemPosition <= 10
    }
}
