/*
 * Runs a paged name search. The keyboard search action stores the trimmed text and starts a fresh
 * search, and scrolling near the end fetches the next page of 20; results are added both to the
 * view and to mUserList. While a fetch is pending, mIsLoading blocks another scroll-triggered
 * fetch. The view reference is nulled on pause and on view destruction, so late callbacks pass
 * through the safe calls, and mUserList is kept so it can be replayed when a view is attached
 * again.
 */
package com.alvevel.ui.screens.searchbyname.presenter

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.base.api.Api
import com.base.api.ApiResponse
import com.base.api.errors.BaseError
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.meetpeople.model.response.MeetPeople
import com.alvevel.ui.screens.searchbyname.model.request.SearchByNameRequest
import com.alvevel.ui.screens.searchbyname.view.ISearchByNameView

class SearchByNamePresenter(val api: Api?) : ISearchByNamePresenter {

    private var searchByNameView: ISearchByNameView? = null
    private var mSearchText = ""
    private val mUserList: ArrayList<MeetPeople> = ArrayList<MeetPeople>()

    private val SEARCH_BY_NAME = "search_by_name"
    private val TAKE = 20
    var mCurrentUserCount: Int = 0
    var mIsLoading: Boolean = false

    override fun initPassiveView(view: ISearchByNameView) {
        searchByNameView = view
        mCurrentUserCount = 0

        // re-display users loaded before the view was attached
        if (!mUserList.isEmpty()) {
            // The list is copied out and cleared first because handleData appends to mUserList;
            // replaying it directly would double every entry.
            val list = ArrayList<MeetPeople>()
            list.addAll(mUserList)
            mUserList.clear()

            handleData(list)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {}

    override fun onPause() {
        searchByNameView = null
    }

    override fun onTextChanged(count: Int) {
        if (count > 0) {
            searchByNameView?.showClearButton()
        } else {
            searchByNameView?.hideClearButton()
        }
    }

    override fun onEditAction(v: TextView?, actionId: Int): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Ideographic spaces (U+3000) become plain spaces before trimming, so input made only
            // of them counts as empty.
            val text = v?.text.toString().replace("\u3000", " ").trim()
            if (text.isNotEmpty()) {
                mSearchText = text
                search(true)
            } else {
                searchByNameView?.showWrongInputDialog()
            }

            // hide keyboard
            searchByNameView?.hideKeyboard()
            // Only the search action is consumed; other IME actions return false.
            return true
        }
        return false
    }

    override fun clearSearch() {
        searchByNameView?.clearSearchText()
    }

    override fun search(isRefresh: Boolean, isFromPullToRefresh: Boolean) {
        if (isRefresh) {
            // A refresh drops the cached rows, cancels any request pending under the same tag and
            // resets the offset, so paging restarts at skip 0.
            mUserList.clear()
            api?.cancelRequest(SEARCH_BY_NAME)
            searchByNameView?.clearUserList()
            mCurrentUserCount = 0

            // show loading
            searchByNameView?.showLoadingDialog()

            // if text is empty -> don't call api
            if (mSearchText.isEmpty()) {
                searchByNameView?.hideLoadingDialog()
                return
            }
        }

        val token = UserPrefs.get().token
        // skip is the number of rows already shown, so with 40 displayed the request asks for skip
        // 40, take 20; a missing token is sent as an empty string.
        val requestApi = SearchByNameRequest(if (token != null) token else "", mSearchText, mCurrentUserCount, TAKE)
        mIsLoading = true
        api?.searchUserByName(SEARCH_BY_NAME, requestApi, { _: String, _: BaseError ->
            //request failed
            mIsLoading = false
            searchByNameView?.hideLoadingDialog()
            // Transport failures show error code 100, while API-level failures pass the response's
            // own code.
            searchByNameView?.showErrorDialog(100)

        }, { _: String, apiResponse: ApiResponse<ArrayList<MeetPeople>> ->
            //request success
            mIsLoading = false
            searchByNameView?.hideLoadingDialog()
            if (apiResponse.isSuccess) {
                handleData(apiResponse.data)
            } else {
                searchByNameView?.showErrorDialog(apiResponse.code)
            }
        })
    }

    private fun handleData(data: ArrayList<MeetPeople>?) {
        if (data != null) {
            mUserList.addAll(data)
            searchByNameView?.updateUserList(data)
            // The offset comes from the view's row count rather than this batch's size; with no
            // view attached it resets to 0.
            mCurrentUserCount = searchByNameView?.getListCount() ?: 0

            if (mCurrentUserCount > 0) {
                searchByNameView?.hideNotFoundText()
            } else {
                searchByNameView?.showNotFoundText()
            }
        }
    }

    override fun onScroll(firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int) {
        val loadMoreThreshold = 10
        // More rows load only when there are over 10 and the last visible index is within 10 of
        // the end; with 30 rows, index 20 triggers a load and index 19 does not.
        if (!mIsLoading && lastVisibleItemPosition >= totalItemCount - loadMoreThreshold && totalItemCount > loadMoreThreshold) {
            search(false)
        }
    }

    override fun onSavedInstanceState(outState: Bundle?) {

    }

    override fun onDestroy() {

    }

    override fun onDestroyView() {
        searchByNameView = null
    }
}
