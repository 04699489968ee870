/*
 * Renders one comment row of a buzz. Each constructor inflates the row layout into the view
 * itself, so the child views exist before fillData runs. fillData binds the avatar, name, text,
 * relative post time, delete button, approval badge and show-more link. It then wires click
 * handlers to the callbacks passed in. The handlers check approval and isEnableView only when
 * tapped, and the avatar handler also checks the stored user id, gender and review state.
 */
package com.alvevel.ui.screens.oldbuzz.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.base.utils.DateUtil
import com.base.utils.ImageUtil
import com.alvevel.CircleImageRequest
import com.alvevel.R
import com.alvevel.UserConst
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.oldbuzz.model.objectholder.OldBuzzCommentContent

import kotlinx.android.synthetic.main.item_old_buzz_comment_content.view.*

import java.text.ParseException
import java.util.Calendar
import java.util.TimeZone

class OldBuzzCommentContentView : LinearLayout {
    //region properties
    var mContext: Context? = null
    /**
     * Read when a reply or show-more link is tapped, not when fillData runs, so setting it later
     * still affects rows already bound; delete and avatar taps ignore it.
     */
    var isEnableView: Boolean = true
    //endregion

    //region constructors
    constructor(context: Context?) : super(context) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context)
    }
    //endregion

    //region init
    fun initView(context: Context?) {
        // Inflates the layout with this view as parent, so the synthetic view references used in
        // fillData resolve against it.
        this.mContext = context
        LayoutInflater.from(mContext)
                .inflate(R.layout.item_old_buzz_comment_content, this)

    }
    //endregion

    //region public methods
    fun fillData(
            flow: String?,
            commentContent: OldBuzzCommentContent,
            buzzOwnerUserId: String?,
            isCommentedOnBuzz: Boolean,
            onComment: (String) -> Unit,
            onShowMoreComment: (String) -> Unit,
            onDeleteComment: (String) -> Unit,
            onClickAvatar: (String) -> Unit,
    ) {
        // The avatar URL is built from the signed-in token and the comment's avatar id, and gender
        // is passed to the loader as well.
        val request = CircleImageRequest(UserPrefs.get().token, commentContent.avtId)

        ImageUtil.loadCircleAvatarImage(
                context,
                request.toURL(),
                commentContent.gender,
                ava_item_comment_item_list_buzz)

        username_item_comment_item_list_buzz.text = commentContent.userName
        content_item_comment_item_list_buzz.text = commentContent.commentValue
        try {
            val currentTime = Calendar.getInstance()
            // Sets the shared formatter to GMT before parsing, so commentTime is read as GMT and
            // then compared with the current local time; the time zone stays set on the shared
            // formatter afterwards.
            DateUtil.YYYYMMDDHHMMSS.timeZone = TimeZone.getTimeZone("GMT")
            val timePost = DateUtil.YYYYMMDDHHMMSS.parse(commentContent.commentTime)
            val timePostCalendular = Calendar.getInstance(TimeZone.getDefault())
            timePostCalendular.time = timePost
            time_write_item_comment_item_list_buzz.text =
                DateUtil.getTimelineDif(timePostCalendular, currentTime)
        } catch (e: ParseException) {
            e.printStackTrace()
            // Unparseable times show the common "now" string instead.
            time_write_item_comment_item_list_buzz.setText(R.string.common_now)
        }

        if (commentContent.isCandelete == 0) {
            deleteButtonItemCommentItemListBuzz.visibility = View.GONE
            deleteButtonItemCommentItemListBuzz.setOnClickListener(null)
        } else {
            // The delete icon shows only when deletion is allowed and the comment is approved; for
            // example, isCandelete 1 with isApproved 0 stays hidden.
            if (commentContent.isApproved == 1) {
                deleteButtonItemCommentItemListBuzz.visibility = View.VISIBLE
                deleteButtonItemCommentItemListBuzz.setImageResource(R.drawable.ic_delete_item_comment)
            } else {
                deleteButtonItemCommentItemListBuzz.visibility = View.GONE
            }
        }

        // In the sub-comment flow the show-more link's visibility is left as it was.
        if (flow != UserConst.KEY_FLOW_SUB_COMMENT) {
            tvShowMoreSubComment.visibility =
                if (commentContent.numSubComment > 0) View.VISIBLE else View.GONE
        }

        // The approval badge shows for any isApproved value other than 1.
        if (commentContent.isApproved == 1) {
            item_comment_approve.visibility = View.GONE
        } else {
            item_comment_approve.visibility = View.VISIBLE
        }
        //Reply
        tvReply.setOnClickListener {
            // A reply needs an approved comment and an enabled view.
            if (commentContent.isApproved == 1 && isEnableView) {
                onComment(commentContent.commentId)
            }
        }

        //Show more reply
        tvShowMoreSubComment.setOnClickListener {
            if (commentContent.isApproved == 1 && isEnableView) {
                onShowMoreComment(commentContent.commentId)
            }
        }

        deleteButtonItemCommentItemListBuzz.setOnClickListener {
            // Delete needs only approval, not an enabled view.
            if (commentContent.isApproved == 1) {
                onDeleteComment(commentContent.commentId)
            }
        }

        ava_item_comment_item_list_buzz.setOnClickListener {
            // Tapping one's own avatar always opens it, whatever the gender or review state.
            if(UserPrefs.get().getUserId() == commentContent.userId) {
                onClickAvatar(commentContent.userId)
            } else {
                // only a user of the other gender can open another user's detail screen;
                // a passed-review user can open the buzz owner's comment avatar
                // only when the owner has commented on the buzz
                if(commentContent.gender != UserPrefs.get().getGender()
                    && (!ReviewPrefs.get().isAlvevelPassReview ||
                            !(buzzOwnerUserId == commentContent.userId && !isCommentedOnBuzz)))
                    onClickAvatar(commentContent.userId)
            }
        }
        //endregion
    }
}
