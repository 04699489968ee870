/*
 * Drives a buzz timeline screen as the presenter of a passive view. It fetches pages of buzz items
 * from the Api and hands them to the view, tracking paging state in isRefreshing and isMoreData.
 * It also handles like, favorite, delete and comment actions, whose success callbacks update local
 * prefs and the view. initPassiveView must run before loads for results to reach the screen.
 * setInfoComment must run before onComment. Every successful list callback also triggers a fetch
 * of the attention count.
 */
package com.alvevel.ui.screens.oldbuzz.presenter

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo

import com.base.api.Api
import com.base.utils.DateUtil
import com.base.utils.DirtyWords
import com.base.utils.Utilities
import com.alvevel.MyApplication
import com.alvevel.prefers.FavoritePrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.AddFavoriteRequest
import com.alvevel.ui.models.RemoveFavoriteRequest
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.buzz.model.AddCommentRequest
import com.alvevel.ui.screens.buzz.model.BuzzListCommentItem
import com.alvevel.ui.screens.buzz.model.BuzzListItem
import com.alvevel.ui.screens.buzz.model.BuzzListRequest
import com.alvevel.ui.screens.buzz.model.DeleteBuzzRequest
import com.alvevel.ui.screens.buzz.model.DeleteCommentRequest
import com.alvevel.ui.screens.buzz.model.LikeBuzzRequest
import com.alvevel.ui.screens.connection.model.request.GetAttentionNumberRequest
import com.alvevel.ui.screens.connection.model.response.GetAttentionNumberResponse
import com.alvevel.ui.screens.oldbuzz.model.objectholder.OldBuzzContentImage
import com.alvevel.ui.screens.oldbuzz.view.IOldBuzzContentView

import java.text.MessageFormat

/**
 * A presenter of Old Buzz Content.
 */
class OldBuzzContentPresenter : IOldBuzzContentPresenter {

    /**
     * Tags passed to each Api call; cancelRequest uses GET_BUZZ_LIST to cancel a pending list
     * fetch.
     */
    val GET_BUZZ_LIST = "get_buzz_list"
    val LIKE_BUZZ = "like.buzz"
    val REMOVE_FAVORITE = "remove.favorite"
    val ADD_FAVORITE = "add.favorite"
    val DELETE_BUZZ = "delete.buzz"
    val DELETE_COMMENT = "delete.comment"
    val ADD_COMMENT = "add.comment"
    private val LOADER_GET_ATENTION_NUMBER = "loader_get_attention_number"


    /**
     * Every view call goes through a safe call, so callbacks that arrive after onDestroyView
     * clears this do nothing.
     */
    var buzzContentView: IOldBuzzContentView? = null
    /**
     * Comment target recorded by setInfoComment: onComment posts to the buzz id and checks the
     * block list against the user id.
     */
    private var buzzIdToComment: String? = ""
    private var userIdToComment: String? = ""
    /**
     * True while a list request is in flight; loadMore will not start another page meanwhile. Both
     * the error and success callbacks clear it.
     */
    var isRefreshing = false
    /**
     * Replaced, not appended, with each page that carries data, so it holds only the latest page.
     */
    lateinit var buzzList: ArrayList<BuzzListItem>

    /**
     * Turned false by an empty page, which stops loadMore until a non-empty page arrives.
     */
    var isMoreData = true

    override fun onCreate(savedInstanceState: Bundle?) {}
    override fun onSavedInstanceState(outState: Bundle?) {}
    override fun onDestroy() {}

    override fun initPassiveView(view: IOldBuzzContentView) {
        this.buzzContentView = view
    }

    /**
     * Maps the tab index to a server timeline type: 0 to 1, 1 to 3, anything else to 0. For
     * example, tab 1 with skip 20 and take 10 builds BuzzListRequest(3, 20, 10). Load-more results
     * are appended through updateData; other results replace the list through submitData.
     */
    override fun loadListBuzz(buzzType: Int, api: Api?, skip: Int, take: Int, isLoadMore: Boolean) {
        val getBuzzListRequest: BuzzListRequest
        // Map the tab to the timeline type requested from the server
        when (buzzType) {
            0 -> getBuzzListRequest = BuzzListRequest(1, skip, take)
            1 -> getBuzzListRequest = BuzzListRequest(3, skip, take)
            else -> getBuzzListRequest = BuzzListRequest(0, skip, take)
        }
        isRefreshing = true
        // The refresh spinner is shown only for the first page, not for load-more pages.
        if (skip == 0)
            buzzContentView?.showRefreshingIcon()
        api?.getListBuzz(GET_BUZZ_LIST, getBuzzListRequest, { requestId, error ->
            buzzContentView?.hiddenRefreshingIcon()
            isRefreshing = false
        }, { requestId, response ->
            val buzz =  response.data
            if (buzz != null) {
                if (isLoadMore)
                    buzzContentView?.updateData(buzz)
                else
                    buzzContentView?.submitData(buzz)
                // Runs after the view receives the page, so the empty check sees the new item
                // count.
                updateEmptyView()
                buzzContentView?.hiddenRefreshingIcon()
                // The comment hint depends only on the first item of the page.
                if (buzz.size > 0)
                    setCommentHint(buzz[0])
                buzzList = buzz
                isRefreshing = false
                if (buzz.isEmpty()) {
                    isMoreData = false
                } else {
                    isMoreData = true
                }
            } else {
                buzzContentView?.hiddenRefreshingIcon()
                isRefreshing = false
            }
            // Runs after every successful callback, even when the response had no data.
            loadingAttentionNumber(api)
        })
    }

    /**
     * Failures are ignored; only a successful response stores and shows the count.
     */
    private fun loadingAttentionNumber(api: Api?) {
        val request = GetAttentionNumberRequest()
        api?.loadNumberConnection(LOADER_GET_ATENTION_NUMBER, request, { _, _ ->
        }, { _, response ->
            if (response.isSuccess) {
                handleNumberData(response.data)
            }
        })
    }

    private fun handleNumberData(data: GetAttentionNumberResponse?) {
        data?.let {
            UserPrefs.get().setNumberNewFootprint(it.newCheckoutNumber)
        }
        // When data is null, the view still receives the previously stored footprint count.
        buzzContentView?.updateNumberFootPrint(UserPrefs.get().getNumberNewFootprint()!!)
    }

    override fun refreshList(api: Api?, take: Int, buzzType: Int) {
        // Always reloads from skip 0; nothing happens when api is null.
        api?.let {
            loadListBuzz(buzzType, api, 0, take)
        }
    }

    override fun loadMore(api: Api?, lastVisibleItemPosition: Int, totalItemCount: Int, skip: Int, take: Int, buzzType: Int) {
        // Loads when five or fewer items remain below the last visible one. For example, total 40
        // and last visible 36 gives 4 and loads; last visible 34 gives 6 and does not.
        if (api != null && totalItemCount - lastVisibleItemPosition <= 5 && isMoreData && !isRefreshing) {
            loadListBuzz(buzzType, api, skip, take, true)
        }
    }

    override fun onLikeBuzz(api: Api?, likeStatus: Int, buzzId: String) {
        // Toggle: a liked buzz gets unliked, otherwise it gets liked
        var status = 1
        // A likeStatus of 1 sends 0; any other value sends 1. The view gets the sent status on
        // success.
        if (likeStatus == 1)
            status = 0

        val likeBuzzRequest = LikeBuzzRequest(buzzId, status)

        api?.like(LIKE_BUZZ, likeBuzzRequest, { requestId, error ->
        }, { requestId, response ->
        if (response.isSuccess)
            buzzContentView?.onLikeSuccess(status, buzzId)
        })
    }

    override fun onFavorite(userName: String, userId: String, api: Api?) {
        // The local FavoritePrefs record, not the server, decides whether this adds or removes.
        if (FavoritePrefs.get().hasContainFav(userId))
            executeRemoveFromFavorites(userName, userId, api)
        else
            executeAddToFavorites(userName, userId, api)
    }

    private fun executeAddToFavorites(userName: String, userId: String, api: Api?) {
        val request = AddFavoriteRequest(userId)

        api?.addFavorite(ADD_FAVORITE, request, { requestId, error ->
        }, { requestId, response ->
        if (response.isSuccess){
            // Local favorite set and counter change only after the server succeeds. The view gets
            // 1 for added and 0 for removed.
            FavoritePrefs.get().saveFavorite(userId)

            UserPrefs.get().increaseFavorite()

            buzzContentView?.onAddFavoriteSuccess(userName, 1, userId)
        }
        })
    }

    private fun executeRemoveFromFavorites(userName: String, userId: String, api: Api?) {
        val request = RemoveFavoriteRequest(userId)

        api?.removeFavorite(REMOVE_FAVORITE, request, { requestId, error ->
        }, { requestId, response ->
        if (response.isSuccess){
            FavoritePrefs.get().removeFavorite(userId)

            UserPrefs.get().decreaseFavorite()

            buzzContentView?.onRemoveFavoriteSuccess(userName, 0, userId)
        }
        })
    }

    override fun onDeleteBuzz(buzzId: String, api: Api?) {
        val request = DeleteBuzzRequest(buzzId)

        api?.deleteBuzz(DELETE_BUZZ, request, { requestId, error ->
        }, { requestId, response ->
        if (response.isSuccess)
            buzzContentView?.onDeleteBuzz(buzzId)
        })
    }
    override fun onDeleteComment(buzzId: String, commentId: String, api: Api?) {
        val request = DeleteCommentRequest(buzzId, commentId)

        api?.deleteComment(DELETE_COMMENT, request, { requestId, error ->
        }, { requestId, response ->
        if (response.isSuccess)
            buzzContentView?.onDeleteComment(buzzId, commentId)
        })
    }

    override fun onComment(comment: String, actionId: Int, event: KeyEvent?, api: Api?, context: Context) {
        // Reacts only to the send action or the Enter key. Blocked users, banned words and blank
        // text return silently without a request.
        if (actionId == EditorInfo.IME_ACTION_SEND || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
            if (Utilities.isBlockedWithUser(userIdToComment ?: ""))
                return
            if (Utilities.isContainDirtyWord(DirtyWords.LIST_TIMELINE_BANNED, comment, context)) {
                return
            }

            // Full-width spaces are treated as ordinary whitespace
            val cleanComment = comment.replace("\u3000", " ").trim()
            if (cleanComment.isBlank()) {
                return
            }

            val addCommentRequest = AddCommentRequest(buzzIdToComment!!, cleanComment)

            // Unlike the other actions here, a failed comment request shows a connection error
            // dialog.
            api?.addComment(ADD_COMMENT, addCommentRequest, { requestId, error ->
                    buzzContentView?.showDialogErrorConnect()
            }, { requestId, response ->
                val commentResponse = response.data

                val code = response.code

                // Code 0 adds the comment, 70 shows the not-enough-points dialog, and any other
                // code is passed to the error dialog.
                when(code) {
                    0 -> {
                        if (commentResponse != null) {

                            // Builds the new comment locally from the current user's prefs so the
                            // view can show it without a reload. can_delete is 1 because the
                            // author is the current user, and the time is the GMT timestamp at
                            // response time.
                            val buzzComment = BuzzListCommentItem()
                            buzzComment.setCmt_id(commentResponse.commentId)
                            buzzComment.setUser_id(UserPrefs.get().getUserId())
                            buzzComment.setUser_name(UserPrefs.get().getUserName())
                            buzzComment.setGender(UserPrefs.get().getGender())
                            buzzComment.setAva_id(UserPrefs.get().getAvatarId())
                            buzzComment.setCan_delete(1)
                            buzzComment.set_online(true)
                            buzzComment.setApproved(commentResponse.isApproved)
                            buzzComment.setCmt_val(cleanComment)
                            val currentTime = DateUtil.getDateTimeInGMT()
                            buzzComment.setCmt_time(DateUtil.YYYYMMDDHHMMSS.format(currentTime))

                            buzzContentView?.updateComment(buzzComment, buzzIdToComment ?: "")
                        }
                    }
                    70 -> {
                        buzzContentView?.showNotEnoughPointDialog()
                    }
                    else ->  buzzContentView?.showErrorDialog(response.code)
                }

            })
        }
    }

    override fun setInfoComment(buzzId: String, userId: String) {
        userIdToComment = userId
        buzzIdToComment = buzzId
    }

    override fun onImageClick(currentItem: OldBuzzContentImage) {
        // Images whose isApproved is anything but 1 are not opened.
        if (currentItem.isApproved != 1) return
        val checkIsMe = currentItem.userId == UserPrefs.get().getUserId()

        // The detail screen receives a one-image list opened at index 0, marked as own when the
        // uploader is the current user.
        val image = Image(currentItem.buzzValue, currentItem.buzzId, checkIsMe)
        val images: ArrayList<Image> = ArrayList<Image>()
        images.add(image)

        buzzContentView?.goToDetailPictureScreen(0, images, currentItem.userId)
    }

    private fun setCommentHint(firstItem: BuzzListItem) {
        // For example, comment_buzz_point 5 on another user's buzz gives the point hint formatted
        // with 5. Own buzz or 0 points give the plain hint.
        if (firstItem.getComment_buzz_point() > 0 && UserPrefs.get().getUserId() != firstItem.getUser_id()) {
            buzzContentView?.setHintInputComment(MessageFormat.format(MyApplication.get().getResources().getString(com.alvevel.R.string.timeline_comment_point_hint), firstItem.getComment_buzz_point()))
        } else {
            buzzContentView?.setHintInputComment(MyApplication.get().getResources().getString(com.alvevel.R.string.timeline_comment_hint))
        }
    }

    override fun setEmptyView(buzzType: Int) {
        // Only buzz type 1 shows the empty view from here.
        if (buzzType == 1) {
            buzzContentView?.setEmptyView()
        }
    }

    override fun cancelRequest(api: Api?) {
        if (api != null) {
            // Cancels only the list fetch; like, favorite, delete and comment requests are left
            // running.
            api.cancelRequest(GET_BUZZ_LIST)
        }
    }

    override fun onDestroyView() {
        this.buzzContentView = null
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean, buzzType: Int, api: Api?, skip: Int, take: Int) {
        loadBuzzType(isVisibleToUser, buzzType, api, skip, take)
    }

    override fun loadBuzzType(isVisibleToUser: Boolean, buzzType: Int, api: Api?, skip: Int, take: Int) {
        // Nothing is loaded while the tab is not visible.
        if (isVisibleToUser) {
            loadListBuzz(buzzType, api, skip, take)
        }
    }

    private fun updateEmptyView() {
        val count = buzzContentView?.getListCount()
        // Only an exact count of 0 shows the empty view; a null count from a detached view goes to
        // hideEmptyView, which the safe call makes a no-op.
        if (count == 0) {
            buzzContentView?.setEmptyView()
        } else {
            buzzContentView?.hideEmptyView()
        }
    }

}
