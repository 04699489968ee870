/*
 * Shows a paginated, month-filtered gallery of buzz items by fetching pages from the api and
 * pushing the results into an attached passive view. A reload starts at offset zero and replaces
 * the list. Scroll events request further pages at the current item count, together with the first
 * buzz id kept from the last reload. A generation counter discards responses from superseded
 * requests, and isLoading and hasMoreData decide whether a load-more may start. Likes update the
 * view before the request and revert on failure, while deletes remove an item only after a
 * successful response; once onDestroyView clears the view, later callbacks change nothing on
 * screen.
 */
package com.alvevel.ui.screens.buzz.presenter

import android.os.Bundle
import com.base.api.Api
import com.base.api.ApiResponse
import com.base.api.errors.BaseError
import com.alvevel.ui.screens.buzz.model.BuzzItem
import com.alvevel.ui.screens.buzz.model.BuzzItemResponse
import com.alvevel.ui.screens.buzz.model.BuzzListResponse
import com.alvevel.ui.screens.buzz.model.DeleteBuzzRequest
import com.alvevel.ui.screens.buzz.model.GetAllAlbumRequest
import com.alvevel.ui.screens.buzz.model.LikeBuzzRequest
import com.alvevel.ui.screens.buzz.view.IBuzzGalleryView

class BuzzGalleryPresenter(private val api: Api?) : IBuzzGalleryPresenter {
    private var view: IBuzzGalleryView? = null
    /**
     * True from the moment a list request is sent until the latest-generation request reports
     * back; responses from older generations never clear it.
     */
    private var isLoading = false
    /**
     * Cleared when a successful response carries an empty buzz list. A null list leaves it
     * unchanged, and so does an unsuccessful response.
     */
    private var hasMoreData = true
    /**
     * First buzz id of the latest successful reload, sent with every load-more request; set to
     * empty when the reload returned no buzzes.
     */
    private var topBuzzId = ""
    /**
     * Incremented for each list request that is sent; callbacks compare their captured value with
     * it.
     */
    private var requestGeneration = 0

    override fun initPassiveView(view: IBuzzGalleryView) {
        this.view = view
    }

    override fun onDestroyView() {
        view = null
    }

    override fun onCreate(state: Bundle?) {
        // No need to init anything here
    }

    override fun onSavedInstanceState(state: Bundle?) {
        // No need to save anything here
    }

    override fun onDestroy() {
        // No need to do anything here
    }

    override fun reloadBuzzGallery(year: Int, month: Int, filterType: Int) {
        // A full reload fetches twice the regular page size
        internalLoadBuzzGallery(year, month, filterType, 48)
    }

    private fun internalLoadBuzzGallery(
        year: Int,
        month: Int,
        filterType: Int,
        take: Int = BUZZ_TAKE,
        skip: Int = 0,
        topBuzzId: String = ""
    ) {
        // Only one load-more request runs at a time, so overlapping scroll events while a page is in
        // flight are dropped. A reload always runs, and responses of older requests are ignored.
        if (!isLoading || skip == 0) {
            isLoading = true
            // If a load-more holds generation 5 and a reload then takes 6, the late response for 5
            // returns early and leaves the list and the flags alone.
            val generation = ++requestGeneration
            if (skip == 0) {
                view?.showRefreshing(true)
            }
            // Converts the UI filter to the request value: 2 becomes 1, 3 becomes 2, and any other
            // value, including 0 and 1, becomes 0.
            val requestFilterType = when (filterType) {
                2 -> 1
                3 -> 2
                else -> 0
            }
            // The month is padded to two digits and appended to the year, so year 123 and month 4
            // give "12304".
            val time = String.format(TIME_REQUEST_FORMAT, year, month)
            val buzzListRequest = GetAllAlbumRequest(time, skip, take, requestFilterType, topBuzzId)
            api?.getAllAlbum(
                GET_BUZZ_LIST_REQUEST_ID,
                param = buzzListRequest,
                apiError = error@{ _: String, _: BaseError ->
                    if (generation != requestGeneration) return@error
                    isLoading = false
                    view?.showRefreshing(false)
                },
                apiSuccess = success@{ _: String, response: ApiResponse<BuzzListResponse> ->
                    if (generation != requestGeneration) return@success
                    val isLoadMore = skip != 0
                    if (response.isSuccess) {
                        response.data?.buzzes?.let {
                            hasMoreData = it.isNotEmpty()
                            if (!isLoadMore) {
                                // Only a reload resets the pinned id; load-more pages keep the one
                                // from the last reload.
                                this@BuzzGalleryPresenter.topBuzzId = it.firstOrNull()?.buzzId ?: ""
                            }
                            handleBuzzListResponse(it, isLoadMore)
                        }
                    } else {
                        // An unsuccessful reload clears the list and shows the empty state, while
                        // an unsuccessful load-more adds nothing.
                        handleBuzzItems(listOf(), isLoadMore)
                    }
                    // This runs even when data or buzzes is null, in which case the list stays as
                    // it was.
                    isLoading = false
                    view?.showRefreshing(false)
                })
        }
    }

    private fun handleBuzzListResponse(buzzes: List<BuzzItemResponse>, isLoadMore: Boolean) {
        val items = ArrayList<BuzzItem>(buzzes.size)
        buzzes.forEach {
            items.add(
                BuzzItem(
                    it.likeNumber,
                    it.isApprove,
                    it.commentNumber,
                    it.buzzType,
                    it.isLike,
                    it.userId,
                    it.buzzId,
                    it.buzzValue
                )
            )
        }
        handleBuzzItems(items, isLoadMore)
    }

    override fun onGalleryScroll(
        year: Int,
        month: Int,
        filterType: Int,
        firstVisibleItemPosition: Int,
        lastVisibleItemPosition: Int,
        totalItemCount: Int
    ) {
        if (canTriggerLoadMore(lastVisibleItemPosition, totalItemCount) && !isLoading && hasMoreData) {
            // The offset is the current item count, so after a 48-item reload the next page skips
            // 48 and takes 24.
            loadMoreBuzz(year, month, filterType, totalItemCount)
        }
    }

    private fun canTriggerLoadMore(lastVisibleItemPosition: Int, totalItemCount: Int): Boolean {
        // With 24 items, the check passes once the last visible position reaches 18, because 18 +
        // 6 >= 24.
        return (lastVisibleItemPosition + BUZZ_TRIGGER_LOAD_MORE_THRESHOLD) >= totalItemCount
    }

    override fun onBuzzDoubleTap(buzzId: String, likeNumber: Int, likeType: Int) {
        toggleLikeBuzz(buzzId, likeNumber, likeType, true)
    }

    override fun onLikeBuzzClicked(buzzId: String, likeNumber: Int, likeType: Int) {
        toggleLikeBuzz(buzzId, likeNumber, likeType)
    }

    override fun onBuzzClick(buzzId: String) {
        // Taps on items with an empty id are ignored.
        if (buzzId.isNotEmpty()) {
            view?.showBuzzDetail(buzzId)
        }
    }

    override fun onDeleteBuzzClicked(buzzId: String) {
        view?.showDialogConfirmDeleteBuzz(buzzId)
    }

    override fun onDeleteBuzzConfirmed(buzzId: String) {
        if (buzzId.isNotEmpty()) {
            val deleteBuzzRequest = DeleteBuzzRequest(
                buzzId
            )
            api?.deleteBuzz(
                DELETE_BUZZ_REQUEST_ID,
                params = deleteBuzzRequest,
                apiError = { _: String, _: BaseError ->
                    // Errors are ignored
                },
                apiSuccess = { _: String, response: ApiResponse<Any> ->
                    if (response.isSuccess) {
                        // The item is removed only after the server confirms; failures leave the
                        // list unchanged.
                        view?.deleteBuzz(buzzId)
                    }
                })
        }
    }

    private fun toggleLikeBuzz(buzzId: String,
                               likeNumber: Int,
                               likeType: Int,
                               isShowLikeAnimation: Boolean = false) {
        // Convert type
        // If previous like type == 1 -> turn into unlike, otherwise -> turn into like
        val requestLikeType: Int
        val requestLikeNumber: Int
        // A like type of 1 means the item is currently liked, so this sends an unlike. The count
        // is clamped at zero, so an unlike from 0 stays at 0.
        if (likeType == 1) {
            requestLikeType = 0
            requestLikeNumber = Math.max(0, likeNumber - 1)
        } else {
            requestLikeType = 1
            requestLikeNumber = Math.max(0, likeNumber + 1)
        }
        // The view is updated before the request is sent. A network error or an unsuccessful
        // response restores the original count and type without animation.
        view?.updateLikeStatus(buzzId, requestLikeNumber, requestLikeType, isShowLikeAnimation)
        api?.likeBuzz(LIKE_BUZZ_REQUEST_ID,
            param = LikeBuzzRequest(
                buzzId,
                requestLikeType
            ),
            apiError = { _: String, _: BaseError ->
                view?.updateLikeStatus(buzzId, likeNumber, likeType, false)
            },
            apiSuccess = { _: String, response: ApiResponse<Any> ->
                if (!response.isSuccess) {
                    view?.updateLikeStatus(buzzId, likeNumber, likeType, false)
                }
            })
    }

    private fun loadMoreBuzz(year: Int, month: Int, filterType: Int, totalItemCount: Int) {
        internalLoadBuzzGallery(year, month, filterType, BUZZ_TAKE, totalItemCount, topBuzzId)
    }

    private fun handleBuzzItems(items: List<BuzzItem>, isLoadMore: Boolean) {
        // A reload always replaces the list, even with an empty one, and toggles the no-data
        // state. A load-more appends only a non-empty page.
        if (!isLoadMore) {
            view?.showNoData(items.isEmpty())
            view?.updateBuzzList(items)
        } else {
            if (items.isNotEmpty()) {
                view?.addBuzzList(items)
            }
        }
    }

    companion object {
        private const val TIME_REQUEST_FORMAT = "%d%02d"
        private const val BUZZ_TAKE = 24 //number album each one request
        /**
         * Lower values start the next page later in the scroll, and higher values start it
         * earlier.
         */
        private const val BUZZ_TRIGGER_LOAD_MORE_THRESHOLD = 6 //Trigger load more when the left items is less or equal
        const val DELETE_BUZZ_REQUEST_ID: String ="delete_buzz"
        const val LIKE_BUZZ_REQUEST_ID: String ="like_buzz"
        const val GET_BUZZ_LIST_REQUEST_ID: String = "get_buzz_list"
    }
}
