/*
 * Feeds a RecyclerView with buzz posts held in listBuzz, choosing an image row or a status row for
 * each item from buzz_type and binding it through one of two inner holders. Methods such as
 * updateLikeStatus, onDeleteComment or updateComment edit the shared items in place and then call
 * notifyDataSetChanged, so every visible row rebinds from listBuzz. Binding builds callbacks that
 * forward clicks to onActionBuzzListener, and setBuzzAction must set that listener before any
 * callback fires. Each holder shows at most four preview comments, plus a fifth view whose click
 * calls viewBuzzDetailAt.
 */
package com.alvevel.ui.screens.oldbuzz

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alvevel.R
import com.alvevel.extensions.inflate
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.buzz.model.BuzzListCommentItem
import com.alvevel.ui.screens.buzz.model.BuzzListItem
import com.alvevel.ui.screens.oldbuzz.model.buzzview.OldBuzzCommentView
import com.alvevel.ui.screens.oldbuzz.model.buzzview.OldBuzzContentImageView
import com.alvevel.ui.screens.oldbuzz.model.buzzview.OldBuzzContentTextView
import com.alvevel.ui.screens.oldbuzz.model.buzzview.OldBuzzStaticsView
import com.alvevel.ui.screens.oldbuzz.model.buzzview.UserInfoView
import com.alvevel.ui.screens.oldbuzz.model.objectholder.OldBuzzCommentContent
import com.alvevel.ui.screens.oldbuzz.model.objectholder.OldBuzzContentImage
import com.alvevel.ui.screens.oldbuzz.model.objectholder.OldBuzzContentText
import com.alvevel.ui.screens.oldbuzz.model.objectholder.OldBuzzStatics
import com.alvevel.ui.screens.oldbuzz.model.objectholder.OldBuzzUserInfo
import com.alvevel.ui.screens.oldbuzz.view.OldBuzzCommentContentView
import com.alvevel.ui.screens.oldbuzz.view.OldBuzzCommentEmptyView

class OldBuzzAdapter() :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * lateinit: reading it before setBuzzAction throws UninitializedPropertyAccessException.
     * Binding never reads it directly; only the click callbacks built during binding do.
     */
    lateinit var onActionBuzzListener: OnActionBuzzListener
    val listBuzz = ArrayList<BuzzListItem>()
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    val BUZZ_STATUS = 1
    val BUZZ_IMAGE = 2
    /**
     * Width handed to each image row's content view. It stays Integer.MIN_VALUE until setImageSize
     * is called, and rows bound earlier keep the old value until they rebind.
     */
    var imgSize: Int = Integer.MIN_VALUE

    fun setBuzzAction(onActionBuzzListener: OnActionBuzzListener) {
        this.onActionBuzzListener = onActionBuzzListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than BUZZ_STATUS inflates the image layout.
        return if (viewType == BUZZ_STATUS) BuzzStatusViewHolder(parent.inflate(R.layout.old_buzz_item_status)) else BuzzImageViewHolder(parent.inflate(R.layout.old_buzz_item_image))
    }


    override fun getItemCount() = listBuzz.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches by holder class. Both fillData calls receive the bind-time position, which
        // their callbacks capture.
        when (holder) {
            is BuzzStatusViewHolder -> {
                holder.fillData(listBuzz[position], position)
            }
            is BuzzImageViewHolder -> {
                holder.fillData(listBuzz[position], position)
            }
        }
    }

    /**
     * Appends to the current items; submitData replaces them instead.
     */
    fun updateData(list: ArrayList<BuzzListItem>) {
        listBuzz.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // buzz_type 1 maps to BUZZ_IMAGE, and every other value maps to BUZZ_STATUS.
        return if (listBuzz[position].buzz_type == 1) BUZZ_IMAGE else BUZZ_STATUS
    }

    fun submitData(list: ArrayList<BuzzListItem>) {
        listBuzz.clear()
        listBuzz.addAll(list)
        notifyDataSetChanged()
    }

    fun clear() {
        listBuzz.clear()
        notifyDataSetChanged()
    }

    /**
     * Only the first item whose buzz_id matches is changed. likeStatus 1 adds one to like_num and
     * any other value subtracts one, e.g. like_num 5 with likeStatus 0 becomes 4. _like then
     * stores the raw status. No match means no change and no refresh.
     */
    fun updateLikeStatus(likeStatus: Int, buzzId: String) {
        listBuzz.find {
            it.buzz_id.equals(buzzId)
        }?.let {
            if (likeStatus == 1) it.apply {
                like_num += 1
            } else it.apply {
                like_num -= 1
            }
            it._like = likeStatus
            notifyDataSetChanged()
        }
    }

    /**
     * Favorite state belongs to the author, so every item posted by userId is updated, not only
     * one.
     */
    fun updateFavoriteStatus(favoriteStatus: Int, userId: String) {
        listBuzz.forEach {
            if (it.user_id == userId) {
                it._favorite = favoriteStatus
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Removes only the first match. The refresh runs even when nothing was found.
     */
    fun onDeleteBuzz(buzzId: String) {
        val indexDelete = listBuzz.indexOfFirst {
            it.buzz_id == buzzId
        }
        if (indexDelete != -1) {
            listBuzz.removeAt(indexDelete)
        }
        notifyDataSetChanged()
    }

    /**
     * Walks the items with the given buzz_id until one holds the comment. Example: comments [a, b,
     * c] and commentId b give index 1, so b is removed, cmt_num drops from 7 to 6 and the outer
     * loop stops. An item with a null comment list or without that comment leaves the index at -1,
     * so the search goes on to the next item with that buzz_id.
     */
    fun onDeleteComment(buzzId: String, commentId: String) {
        var indexDeleteCmt = -1
        for (item in listBuzz) {
            if (item.buzz_id == buzzId) {
                // The labelled run block lets return@breaking skip the removal without leaving the
                // for loop.
                run breaking@{
                    item.comment?.also {
                        indexDeleteCmt = it.indexOfFirst { it.cmt_id == commentId }
                    }
                    if (indexDeleteCmt < 0) return@breaking
                    item.comment?.removeAt(indexDeleteCmt)
                    item.cmt_num--
                }
                if (indexDeleteCmt != -1) break
            }
        }
        notifyDataSetChanged()
    }

    fun setImageSize(width: Int) {
        imgSize = width
    }

    /**
     * Appends to the first matching item only. cmt_num rises by one even when that item's comment
     * list is null.
     */
    fun updateComment(newComment: BuzzListCommentItem, buzzIdToComment: String) {
        for (i in listBuzz) {
            if (i.buzz_id == buzzIdToComment) {
                i.comment?.add(newComment)
                i.cmt_num += 1
                break
            }
        }
        notifyDataSetChanged()
    }

    inner class BuzzImageViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun fillData(buzzListItem: BuzzListItem, mPosition: Int) {
            // Looked up on every bind; the array order is the display order of the preview
            // comments.
            val commentViews = arrayOf<OldBuzzCommentContentView>(
                itemView.findViewById(R.id.comment1),
                itemView.findViewById(R.id.comment2),
                itemView.findViewById(R.id.comment3),
                itemView.findViewById(R.id.comment4)
            )

            itemView.findViewById<UserInfoView>(R.id.userInfoView)
                .fillUserInfoData(
                    OldBuzzUserInfo(buzzListItem),
                    { userId: String ->
                        if (UserPrefs.get().userId == userId) {
                            // The user's own profile always opens. For an author of a different
                            // gender, the profile opens only after commenting when
                            // isAlvevelPassReview is on, and always otherwise. An author of the same
                            // gender opens nothing.
                            onActionBuzzListener.showUserInfoAt(userId = userId)
                        } else if (buzzListItem.gender != UserPrefs.get().gender) {
                            if (ReviewPrefs.get().isAlvevelPassReview) {
                                if (buzzListItem.isCommented == true) {
                                    onActionBuzzListener.showUserInfoAt(userId = userId)
                                }
                            } else {
                                onActionBuzzListener.showUserInfoAt(userId = userId)
                            }

                        }
                    },
                    { buzzId: String ->
                        onActionBuzzListener.deleteBuzzAt(buzzId = buzzId)
                    },
                    { userName: String, userId: String ->
                        onActionBuzzListener.handleFavorite(userName,userId)
                    }
                )

            // The trailing empty lambda gives the view no action for its last callback.
            itemView.findViewById<OldBuzzContentImageView>(R.id.buzzContentImageView).fillDataBuzzImage(
                OldBuzzContentImage(buzzListItem),
                imgSize
            ) { }

            itemView.findViewById<OldBuzzContentImageView>(R.id.buzzContentImageView).setOnClickListener {
                // The !! throws if buzz_id is null when the image is clicked.
                onActionBuzzListener.onImageClick(buzzListItem.buzz_id!!)
            }

            // Reset before filling, because a recycled holder keeps the visibility left by the
            // item it showed before.
            for (i in commentViews) {
                i.visibility = View.GONE
            }
            // true when fewer comments are loaded than cmt_num announces
            var hasMoreComments = false
            // Hidden up front so it stays hidden when the item's comment list is null.
            itemView.findViewById<OldBuzzCommentEmptyView>(R.id.comment5).visibility = View.GONE
            buzzListItem.comment?.also {
                // Fills min(cmt_num, 4) views. Example: cmt_num 3 with one loaded comment fills
                // view 0, then i reaches 1, which equals the list size, so hasMoreComments is set
                // and the loop stops.
                val maxViewIsFill = if (buzzListItem.cmt_num > commentViews.size) commentViews.size else buzzListItem.cmt_num
                for (i in 0 until maxViewIsFill) {
                    if (i == it.size) {
                        hasMoreComments = true
                        break
                    }
                    commentViews[i].visibility = View.VISIBLE
                    // The first two callbacks both lead to onReplyComment. A null buzz_id is
                    // passed on as an empty string.
                    commentViews[i].fillData(
                        "",
                        OldBuzzCommentContent(it[i]),
                        buzzListItem.user_id,
                        buzzListItem.isCommented ?: false,
                        { commentId: String ->
                            onActionBuzzListener.onReplyComment(
                                commentId,
                                buzzListItem.buzz_id ?: "",
                            )
                        },
                        { commentId: String ->
                            onActionBuzzListener.onReplyComment(
                                commentId,
                                buzzListItem.buzz_id ?: ""
                            )
                        },
                        { commentId: String ->
                            onActionBuzzListener.deleteComment(
                                buzzListItem.buzz_id ?: "",
                                commentId
                            )
                        },
                        { userId: String ->
                            onActionBuzzListener.showUserInfoAt(
                                userId = userId,
                            )
                        }
                    )
                }
                // The fifth view shows when cmt_num exceeds four or when fewer comments are loaded
                // than expected. For example, cmt_num 6 shows it, while cmt_num 2 with both
                // comments loaded hides it.
                if (buzzListItem.cmt_num <= commentViews.size) {
                    if (hasMoreComments) itemView.findViewById<OldBuzzCommentEmptyView>(R.id.comment5).visibility = View.VISIBLE
                    else itemView.findViewById<OldBuzzCommentEmptyView>(R.id.comment5).visibility = View.GONE
                } else itemView.findViewById<OldBuzzCommentEmptyView>(R.id.comment5).visibility = View.VISIBLE
                itemView.findViewById<OldBuzzCommentEmptyView>(R.id.comment5).setOnClickListener {
                    onActionBuzzListener.viewBuzzDetailAt(buzzId = buzzListItem.buzz_id ?: "")
                }
            }

            // The bind-time position goes to the statics view along with the detail and like
            // callbacks.
            itemView.findViewById<OldBuzzStaticsView>(R.id.buzzStaticView)
                .fillDataBuzzStatics(
                    OldBuzzStatics(buzzListItem),
                    mPosition,
                    { buzzId: String ->
                        onActionBuzzListener.viewBuzzDetailAt(buzzId)
                    },
                    { buzzId: String, likeStatus: Int ->
                        onActionBuzzListener.likeBuzzAt(buzzId, likeStatus)
                    }
                )

            // Four or more comments send the tap to viewBuzzDetailAt, and fewer open
            // openLikeAndPostCommentAt with the row position. For example, cmt_num 3 posts a
            // comment and cmt_num 4 goes to the detail.
            itemView.findViewById<OldBuzzCommentView>(R.id.buzzCommentView).fillCommentData(buzzListItem, {
                if (buzzListItem.cmt_num >= 4) {
                    onActionBuzzListener.viewBuzzDetailAt(buzzId = buzzListItem.buzz_id ?: "")
                } else {
                    onActionBuzzListener.openLikeAndPostCommentAt(
                        userId = buzzListItem.user_id ?: "",
                        buzzId = buzzListItem.buzz_id ?: "",
                        position = mPosition
                    )
                }
            })
        }

    }

    /**
     * Same binding flow as BuzzImageViewHolder, except that the reply, tap and delete actions of
     * preview comments work only when isApproved is 1.
     */
    inner class BuzzStatusViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun fillData(buzzListItem: BuzzListItem, mPosition: Int) {

            val commentViews = arrayOf<OldBuzzCommentContentView>(
                itemView.findViewById(R.id.commentStt1),
                itemView.findViewById(R.id.commentStt2),
                itemView.findViewById(R.id.commentStt3),
                itemView.findViewById(R.id.commentStt4),
            )

            // Applies the same profile gating as the user-info callback in BuzzImageViewHolder.
            itemView.findViewById<UserInfoView>(R.id.userInfoViewStatus).fillUserInfoData(
                OldBuzzUserInfo(buzzListItem),
                { userId: String ->
                    if (UserPrefs.get().userId == userId) {
                        onActionBuzzListener.showUserInfoAt(userId = userId)
                    } else if (buzzListItem.gender != UserPrefs.get().gender) {
                        if (ReviewPrefs.get().isAlvevelPassReview) {
                            if (buzzListItem.isCommented == true) {
                                onActionBuzzListener.showUserInfoAt(userId = userId)
                            }
                        } else {
                            onActionBuzzListener.showUserInfoAt(userId = userId)
                        }
                    }
                },
                { buzzId: String ->
                    onActionBuzzListener.deleteBuzzAt(buzzId = buzzId)
                },
                { userName: String, userId: String ->
                    onActionBuzzListener.handleFavorite(userName,userId)
                },
            )


            // Tapping the text calls viewBuzzDetailAt; the last lambda is left empty.
            itemView.findViewById<OldBuzzContentTextView>(R.id.buzzContentTextView).fillDataBuzzText(
                OldBuzzContentText(buzzListItem),
                {buzzId: String ->
                    onActionBuzzListener.viewBuzzDetailAt(buzzId)
                }
            ) {
            }

            // Cleared for the same recycling reason as in the image row.
            for (i in commentViews) {
                i.visibility = View.GONE
            }
            // true when fewer comments are loaded than cmt_num announces
            var hasMoreComments = false
            buzzListItem.comment?.also {

                val maxViewIsFill = if (buzzListItem.cmt_num > commentViews.size) commentViews.size else buzzListItem.cmt_num
                for (i in 0 until maxViewIsFill) {
                    if (i == it.size) {
                        hasMoreComments = true
                        break
                    }
                    commentViews[i].visibility = View.VISIBLE
                    // Reply, tap and delete do nothing unless isApproved equals 1. The tap
                    // callback ignores its userId and opens the whole buzz instead. Opening a
                    // commenter's profile is not gated.
                    commentViews[i].fillData(
                        "",
                        OldBuzzCommentContent(it[i]),
                        buzzListItem.user_id,
                        buzzListItem.isCommented ?: false,
                        { commentId: String ->
                            if (buzzListItem.isApproved == 1) onActionBuzzListener.onReplyComment(
                                commentId,
                                buzzListItem.buzz_id ?: ""
                            )
                        },
                        { userId: String ->
                            if (buzzListItem.isApproved == 1) onActionBuzzListener.viewBuzzDetailAt(
                                buzzListItem.buzz_id ?: ""
                            )
                        },
                        { commentId: String ->
                            if (buzzListItem.isApproved == 1) onActionBuzzListener.deleteComment(
                                buzzListItem.buzz_id ?: "",
                                commentId
                            )
                        },
                        { userId: String ->
                            onActionBuzzListener.showUserInfoAt(
                                userId = userId,
                            )
                        }
                    )
                }

                // A combined form of the image row's check: the fifth view is hidden only when
                // cmt_num is at most four and every expected comment was loaded.
                if (buzzListItem.cmt_num <= commentViews.size && !hasMoreComments) {
                    itemView.findViewById<OldBuzzCommentEmptyView>(R.id.commentStt5).visibility = View.GONE
                } else itemView.findViewById<OldBuzzCommentEmptyView>(R.id.commentStt5).visibility = View.VISIBLE
                itemView.findViewById<OldBuzzCommentEmptyView>(R.id.commentStt5).setOnClickListener {
                    onActionBuzzListener.viewBuzzDetailAt(buzzId = buzzListItem.buzz_id ?: "")
                }
            }


            itemView.findViewById<OldBuzzStaticsView>(R.id.buzzStaticViewStt)
                .fillDataBuzzStatics(
                    OldBuzzStatics(buzzListItem),
                    mPosition,
                    { buzzId: String ->
                        onActionBuzzListener.viewBuzzDetailAt(buzzId)
                    },
                    { buzzId: String, likeStatus: Int ->
                        onActionBuzzListener.likeBuzzAt(buzzId, likeStatus)
                    }
                )
            // Same four-comment threshold as the image row: four or more go to the detail, and
            // fewer open the like-and-comment action at mPosition.
            itemView.findViewById<OldBuzzCommentView>(R.id.buzzCommentViewStt).fillCommentData(buzzListItem, {
                if (buzzListItem.cmt_num >= 4) {
                    onActionBuzzListener.viewBuzzDetailAt(buzzId = buzzListItem.buzz_id ?: "")
                } else {
                    onActionBuzzListener.openLikeAndPostCommentAt(
                        userId = buzzListItem.user_id ?: "",
                        buzzId = buzzListItem.buzz_id ?: "",
                        position = mPosition
                    )
                }
            })
        }
    }
}
