/*
 * Defines the pair of interfaces that the blocked-user screen's view and presenter talk through:
 * the presenter takes block, unblock, paging and scroll requests, and it drives the view through
 * loading, data, empty-list and status callbacks.
 */
package com.alvevel.ui.screens.footprint

import android.os.Bundle
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.footprint.adapter.ListBlockUserAdapter
import com.alvevel.ui.screens.footprint.model.response.BlockedUserItem

interface ListBlockUserContract {
    interface View : IView<Presenter> {

        fun showDialogLoading(isShowProgress: Boolean)

        /**
         * Adds items after those already shown; clearAllDataAdapter is the way to start over.
         */
        fun appendData(listData: ArrayList<BlockedUserItem>)

        /**
         * May return null, where getCountFromAdapter gives an Int.
         */
        fun getListCount(): Int?

        fun clearAllDataAdapter()

        fun showDialogError()

        fun getCountFromAdapter(): Int

        fun showNotFoundText(textId: Int)

        fun hideNotFoundText()

        fun getAdapterBlockUser(): ListBlockUserAdapter?

        fun setRemoveBlockUserStatus(userId: String)

        fun setAddBlockUserStatus(userId: String)

        /**
         * With the default of false, a call with no argument stops the refresh spinner.
         */
        fun setStateSwipeLayout(isSwipe: Boolean = false)

    }

    interface Presenter : IPresenter<View> {
        fun requestRemoveBlockUser(userID: String)
        fun requestAddBlockUser(userID: String)
        fun requestConversationLoadMore(timSpan: Int)
        fun requestConversationFirstTime()
        fun onDestroyView()
        /**
         * Takes the same three values the list's scroll listener reports, for the presenter to use
         * in deciding on paging.
         */
        fun onScroll(firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int)
        fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?)
    }
}
