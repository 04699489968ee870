/*
 * Drives a two-tab connection list for one of two groups (groupId 0 or 1), loading pages from the
 * Api into an IConnectionView and keeping tab-title counters in UserPrefs. onResume selects the
 * current tab and calls the private changeTab, which picks the request name and then refreshes the
 * list. Each successful page goes through handleData and then triggers loadNumberAttention, whose
 * result updates the stored counts and the tab titles. loadList, handleData and onScroll share the
 * paging state mItemCount, mIsLoadFull and mIsLoading. Call actions first check for a mutual
 * favorite, and makeVoiceCall and makeVideoCall hand the call to MyCallManager.
 */
package com.alvevel.ui.screens.connection.presenter

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.base.api.Api
import com.base.navigation.NavigationManager
import com.alvevel.R
import com.alvevel.extensions.appContext
import com.alvevel.newcall.base.MyCallManager
import com.alvevel.prefers.FavoritePrefs
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.connection.model.request.ConnectionRequest
import com.alvevel.ui.screens.connection.model.request.GetAttentionNumberRequest
import com.alvevel.ui.screens.connection.model.response.GetAttentionNumberResponse
import com.alvevel.ui.screens.connection.model.response.PeopleConnection
import com.alvevel.ui.screens.connection.view.IConnectionView
import com.alvevel.ui.screens.recorder.model.request.CheckMutualFavoriteRequest

/**
 * isLeft is only the starting tab; onCreate copies it into mIsLeft, which is what the rest of the
 * class reads.
 */
class ConnectionPresenter(
    var api: Api?,
    private val groupId: Int,
    var isLeft: Boolean
) : IConnectionPresenter {
    /**
     * Null until initPassiveView and again after onPause or onDestroyView; responses arriving then
     * update no view but still change the paging fields.
     */
    private var mConnectionView: IConnectionView? = null
    /**
     * Set when a page adds no rows, which stops onScroll from requesting more; a refresh resets
     * it.
     */
    private var mIsLoadFull = false
    /**
     * Keeps onScroll from starting a second page request while one is in flight; both callbacks
     * clear it.
     */
    private var mIsLoading = false
    /**
     * Offset sent with the next ConnectionRequest, taken from the view's row count after each
     * page; with 20 rows shown, the next request starts at 20.
     */
    private var mItemCount = 0
    /**
     * If groupId is neither 0 nor 1, changeTab never sets this, and loadList sends it empty.
     */
    private var mApiName = ""
    private var mIsLeft = true

    /**
     * Each title is a label plus the count currently in UserPrefs, so it shows what
     * handleNumberData last saved; other groupIds leave the titles untouched.
     */
    private fun showTabTitle() {
        if (groupId == 0) {
            mConnectionView?.showTabTitle(
                "${appContext.getString(R.string.footprints_title_who_footprint)} ${UserPrefs.get().getNumberCheckOut()}",
                "${appContext.getString(R.string.footprints_title_my_footprint)} ${UserPrefs.get().getNumberFootPrint()}"
            )
        } else if (groupId == 1) {
            mConnectionView?.showTabTitle(
                "${appContext.getString(R.string.connection_title_who_favorites_me)} ${UserPrefs.get().getNumberFavoritedMe()}",
                "${appContext.getString(R.string.connection_title_favorites)} ${UserPrefs.get().getNumberFavorite()}"
            )
        }
    }

    override fun initPassiveView(view: IConnectionView) {
        mConnectionView = view
    }

    override fun onCreate(bundle: Bundle?) {
        // Must run before onResume, otherwise mIsLeft keeps its default of true whatever the
        // constructor was given.
        mIsLeft = this.isLeft
    }

    fun isLeftTab(): Boolean = mIsLeft

    override fun onResume() {
        mConnectionView?.choiceTab(mIsLeft)
        // Every resume reloads the list from the start, even when the tab did not change.
        this.changeTab()
    }

    override fun onPause() {
        // Cancels both tagged requests; the mutual-favorite check uses its own request id and is
        // not cancelled here.
        api?.cancelRequest(CONNECTION_REQUEST)
        api?.cancelRequest(LOAD_NUMBER_REQUEST)
        mConnectionView = null
    }

    override fun onSavedInstanceState(outState: Bundle?) {}

    override fun changeTab(isLeft: Boolean) {
        // Selecting the tab that is already active does nothing, so no duplicate refresh happens.
        if (mIsLeft != isLeft) {
            mIsLeft = isLeft
            this.changeTab()
        }
    }

    private fun changeTab() {
        if (mIsLeft) {
            if (groupId == 0) {
                mConnectionView?.showGuideText(R.string.text_guide_footprint)
                mConnectionView?.setTitleText(appContext.getString(R.string.footprints_title_who_footprint))
                mApiName = "lst_chk_out"
            } else if (groupId == 1) {
                mConnectionView?.showGuideText(R.string.text_guide_follower)
                mConnectionView?.setTitleText(appContext.getString(R.string.connection_title_who_favorites_me))
                // The review flag is read at switch time, so a change to it only takes effect on
                // the next tab change or resume.
                mApiName =
                    if (ReviewPrefs.get().isAlvevelPassReview()) "lst_fvt_alvevel" else "lst_fvt"
            }
        } else {
            if (groupId == 0) {
                mConnectionView?.showGuideText(R.string.text_guide_my_footprint)
                mConnectionView?.setTitleText(appContext.getString(R.string.footprints_title_my_footprint))
                mApiName = "lst_my_footprint"
            } else if (groupId == 1) {
                mConnectionView?.showGuideText(R.string.text_guide_favorite)
                mConnectionView?.setTitleText(appContext.getString(R.string.connection_title_favorites))
                mApiName =
                    if (ReviewPrefs.get().isAlvevelPassReview()) "lst_fav_alvevel" else "lst_fav"
            }
        }
        // Always a refresh, so paging restarts at offset 0 for the new request name.
        this.loadList(true)
    }

    override fun loadNumberAttention() {
        val request = GetAttentionNumberRequest()
        // Errors and non-success codes are only logged; the stored counts and titles keep their
        // old values.
        api?.loadNumberConnection(
            LOAD_NUMBER_REQUEST,
            request,
            { _, _ -> Log.e(TAG, "loadNumber apiError") },
            { _, response ->
                if (response.isSuccess)
                    this.handleNumberData(response.data)
                else
                    Log.e(TAG, "loadNumber apiSuccess ${response.code}")
            })
    }

    override fun checkMutualFavoriteToVideoCall(userId: String) {
        // The call opens only when the check reports a mutual favorite; otherwise nothing visible
        // happens.
        this.checkMutualFavorite(userId) {
            if (it) mConnectionView?.executeVideoCall(userId)
        }
    }

    override fun checkMutualFavoriteToVoiceCall(userId: String) {
        this.checkMutualFavorite(userId) {
            if (it) mConnectionView?.executeVoiceCall(userId)
        }
    }

    // Only checked while the review flag is set; a mutual favorite is also stored locally
    private fun checkMutualFavorite(id: String, execute: (matchFavorite: Boolean) -> Unit)  {
        // With the flag off, execute is never invoked, so neither call path opens.
        if (ReviewPrefs.get().isAlvevelPassReview()) {
            api?.checkMutualFavorite(
                requestId = "check.favorite",
                checkMutualFavoriteRequest = CheckMutualFavoriteRequest(id),
                apiError = { _, e ->
                    e.printStackTrace()
                },
                apiSuccess = { _, responseData ->
                    if (responseData.isSuccess) {
                        val favoriteResponse = responseData.data
                        // A missing data object counts as not mutual.
                        val matchFavorite = favoriteResponse?.isMutualFavorite ?: false
                        if (matchFavorite) {
                            FavoritePrefs.get().saveFavorite(id)
                        }
                        // Reached only on a success response; errors and non-success codes drop
                        // the callback.
                        execute(matchFavorite)
                    }
                }
            )
        }
    }

    private fun handleNumberData(data: GetAttentionNumberResponse?) {
        if (data != null) {
            UserPrefs.get().saveNumberFootPrint(data.myFootprintNumber, data.checkoutNumber)
            UserPrefs.get().setNumberFavoritedMe(data.favoriteMeNumber)
            UserPrefs.get().setNumberFavorite(data.favoriteNumber)
            UserPrefs.get().setNumberNewFootprint(data.newCheckoutNumber)
            this.showTabTitle()
        }
    }

    override fun loadList(isRefresh: Boolean) {
        Log.i(TAG, "load: $isRefresh")
        // A refresh cancels any pending page, resets the offset and the full flag, and clears the
        // view before asking for offset 0.
        if (isRefresh) {
            api?.cancelRequest(CONNECTION_REQUEST)
            mItemCount = 0
            mIsLoadFull = false
            mConnectionView?.hideEmptyText()
            mConnectionView?.clearList()
            mConnectionView?.showRefreshing(true)
        }
        // For a load-more, mItemCount still holds the row count after the last page, so that
        // becomes the offset.
        val connectionRequest = ConnectionRequest(mApiName, mItemCount)
        mIsLoading = true
        api?.searchConnection(
            CONNECTION_REQUEST,
            connectionRequest,
            { _, _ ->
                Log.e(TAG, "loadList apiError")
                mIsLoading = false
                mConnectionView?.showRefreshing(false)
                // A transport error shows the dialog with a fixed code, while the success branch
                // passes the server's code.
                mConnectionView?.showErrorDialog(100)
            },
            { _, response ->
                mIsLoading = false
                mConnectionView?.showRefreshing(false)
                if (response.isSuccess) {
                    handleData(response.data)
                    // Counts are refreshed after every successful page, load-more pages included.
                    this.loadNumberAttention()
                } else {
                    Log.e(TAG, "loadList apiSuccess ${response.code}")
                    mConnectionView?.showErrorDialog(response.code)
                }
            }
        )
    }

    private fun handleData(list: ArrayList<PeopleConnection>?) {
        // A null list leaves the paging fields and the empty text as they were.
        if (list != null) {
            // The page is judged by the view's row count before and after updateList: if 20 rows
            // stay 20, paging stops; if 20 become 35, the next offset is 35.
            val oldCount = mConnectionView?.getListCount() ?: 0
            mConnectionView?.updateList(list)
            mItemCount = mConnectionView?.getListCount() ?: 0
            mIsLoadFull = oldCount == mItemCount
            // The empty text depends on group and tab; groupIds other than 0 or 1 show none.
            if (mItemCount > 0) {
                mConnectionView?.hideEmptyText()
            } else {
                if (groupId == 0) {
                    if (mIsLeft) mConnectionView?.showEmptyText(R.string.empty_whochechyouout)
                    else mConnectionView?.showEmptyText(R.string.empty_my_footprints)
                } else {
                    if (groupId == 1) {
                        if (mIsLeft) mConnectionView?.showEmptyText(R.string.empty_whofavorites)
                        else mConnectionView?.showEmptyText(R.string.empty_favorites)
                    }
                }
            }
        }
    }

    override fun onScroll(firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int) {
        // No page load starts while one is in flight or after a page added no rows.
        if (!mIsLoadFull && !mIsLoading) {
            if (this.isCanAutoLoadMore(firstVisibleItemPosition, lastVisibleItemPosition, totalItemCount))
                this.loadList(false)
        }
    }

    // Load more once the end of the list is reached (or is within two items of it)
    private fun isCanAutoLoadMore(
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ): Boolean {

        // Returns false while the view holds no more rows than the second argument; with 5 rows
        // and a value of 5, it never loads.
        if ((mConnectionView?.getListCount()
                ?: 0) <= visibleItemCount
        ) return false

        // For totals up to 4 the sum must equal the total exactly; above that there is a two-item
        // margin, so total 10, first 3 and second 5 gives 8 >= 8 and loads more.
        return if (totalItemCount <= 4) {
            firstVisibleItem + visibleItemCount == totalItemCount
        } else {
            firstVisibleItem + visibleItemCount >= totalItemCount - 2
        }
    }

    override fun makeVoiceCall(userId: String, activity: Activity, navigationManager: NavigationManager?) {
        // Without a NavigationManager no call is attempted.
        navigationManager?.let {
            // A missing user name is sent as an empty caller name.
            val callerName = UserPrefs.get().getUserName() ?: ""
            // The status lambda forwards call state to the view through updateStatusCall; the
            // other three lambdas are passed as fixed values.
            MyCallManager.executeCall(
                0,
                activity,
                it,
                { id, inCall, isVoiceCallWaiting, isVideoWaiting ->
                                updateStatusCall(id,inCall,isVoiceCallWaiting,isVideoWaiting) },
                { true },
                {},
                {},
                callerName,
                userId
            )
        }
    }

    override fun makeVideoCall(userId: String, activity: Activity, navigationManager: NavigationManager?) {
        navigationManager?.let {
            val callerName = UserPrefs.get().getUserName() ?: ""
            // Identical to makeVoiceCall except for the first argument to executeCall.
            MyCallManager.executeCall(
                1,
                activity,
                it,
                { id, inCall, isVoiceCallWaiting, isVideoWaiting ->
                    updateStatusCall(id,inCall,isVoiceCallWaiting,isVideoWaiting) },
                { true },
                {},
                {},
                callerName,
                userId
            )
        }
    }

    fun updateStatusCall(userId: String, inCall: Boolean, isVoiceCallWaiting: Boolean, isVideoWaiting: Boolean) {
        // The update is dropped once the view has been detached.
        mConnectionView?.updateStatusCall(userId, inCall, isVoiceCallWaiting, isVideoWaiting)
    }

    override fun onDestroyView() {
        mConnectionView = null
    }

    override fun onDestroy() {}

    companion object {
        const val TAG = "ConnectionPresenter"
        /**
         * loadList reuses this tag for every page, so a refresh or onPause can cancel whichever
         * page is pending.
         */
        const val CONNECTION_REQUEST = "connection_request"
        const val LOAD_NUMBER_REQUEST = "load_number_request"
    }
}
