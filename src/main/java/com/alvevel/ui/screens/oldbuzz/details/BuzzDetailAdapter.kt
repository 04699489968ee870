/*
 * Turns one buzz detail response into a flat RecyclerView list: a user info row, one content row
 * (image or text), a like and comment row, then each comment followed by its own sub comment rows.
 * getItemViewType maps each row's class to a view type constant, onCreateViewHolder builds the
 * matching view, and onBindViewHolder casts the holder and fills it. The add and remove methods
 * edit that list in place, keeping each comment's sub comments right after it, and then redraw
 * with notifyDataSetChanged. Holders send taps to the listener, and the image row uses the width
 * from setImageSize.
 */
package com.alvevel.ui.screens.oldbuzz.details

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.base.adapters.AppRecycleAdapter
import com.base.utils.DateUtil
import com.base.utils.ImageUtil
import com.alvevel.CircleImageRequest
import com.alvevel.R
import com.alvevel.UserConst
import com.alvevel.extensions.inflate
import com.alvevel.prefers.FavoritePrefs
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.buzz.model.BuzzDetailResponse
import com.alvevel.ui.screens.buzz.model.BuzzListCommentItem
import com.alvevel.ui.screens.buzz.model.SubComment
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.EmptyViewHolder
import com.alvevel.ui.screens.oldbuzz.OnBuzzDetailListener
import com.alvevel.ui.screens.oldbuzz.model.buzzview.OldBuzzContentImageView
import com.alvevel.ui.screens.oldbuzz.model.buzzview.OldBuzzContentTextView
import com.alvevel.ui.screens.oldbuzz.model.buzzview.OldBuzzDetailLikeCommentView
import com.alvevel.ui.screens.oldbuzz.model.buzzview.UserInfoView
import com.alvevel.ui.screens.oldbuzz.model.objectholder.OldBuzzCommentContent
import com.alvevel.ui.screens.oldbuzz.model.objectholder.OldBuzzContentImage
import com.alvevel.ui.screens.oldbuzz.model.objectholder.OldBuzzContentText
import com.alvevel.ui.screens.oldbuzz.model.objectholder.OldBuzzDetailLikeComment
import com.alvevel.ui.screens.oldbuzz.model.objectholder.OldBuzzUserInfo
import com.alvevel.ui.screens.oldbuzz.view.OldBuzzCommentContentView

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

/**
 * isEnableView is copied into the text and image content views on bind, and favorite toggling only
 * works when it is true.
 */
class BuzzDetailAdapter(var listener: OnBuzzDetailListener, val isEnableView: Boolean) :
        AppRecycleAdapter<Any, RecyclerView.ViewHolder>() {

  companion object {
    const val USER_INFORMATION = 0
    const val BUZZ_TYPE_STATUS = 1
    const val BUZZ_TYPE_IMAGE = 2
    const val BUZZ_COMMENT = 3
    const val BUZZ_SUB_COMMENT = 4
    const val BUZZ_LIKE_COMMENT = 5
    /**
     * Any row class not matched in getItemViewType gets this type and is drawn with an empty
     * holder.
     */
    const val TYPE_UNKNOW = 10
  }

  /**
   * Set only by updateData, so reading it before that throws UninitializedPropertyAccessException.
   */
  lateinit var data: BuzzDetailResponse
  /**
   * Stays Int.MIN_VALUE until setImageSize is called, and this value is what the image row
   * receives when it binds.
   */
  var imgSize = Int.MIN_VALUE

  override fun getItemViewType(position: Int): Int {
    return when (getMItems()[position]) {
      is OldBuzzUserInfo -> USER_INFORMATION
      is OldBuzzContentText -> BUZZ_TYPE_STATUS
      is OldBuzzContentImage -> BUZZ_TYPE_IMAGE
      is OldBuzzDetailLikeComment -> BUZZ_LIKE_COMMENT
      is BuzzListCommentItem -> BUZZ_COMMENT
      is SubComment -> BUZZ_SUB_COMMENT
      else -> TYPE_UNKNOW
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when (viewType) {
      USER_INFORMATION -> UserInfoHolder(UserInfoView(parent.context))
      BUZZ_TYPE_STATUS -> BuzzStatusHolder(OldBuzzContentTextView(parent.context))
      BUZZ_TYPE_IMAGE -> BuzzImageHolder(OldBuzzContentImageView(parent.context))
      BUZZ_LIKE_COMMENT -> BuzzLikeCommentHolder(OldBuzzDetailLikeCommentView(parent.context))
      BUZZ_COMMENT -> BuzzCommentHolder(OldBuzzCommentContentView(parent.context))
      BUZZ_SUB_COMMENT -> BuzzSubCommentHolder(parent.inflate(R.layout.item_old_buzz_sub_comment))
      else -> EmptyViewHolder(parent.inflate(R.layout.item_chat_empty))
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // Unknown rows have no branch here, so their empty holder is never bound; the casts are valid
    // only while this mapping matches getItemViewType and onCreateViewHolder.
    when (getMItems()[position]) {
      is OldBuzzUserInfo -> (holder as UserInfoHolder).bindData(getMItems()[position] as OldBuzzUserInfo)
      is OldBuzzContentText -> (holder as BuzzStatusHolder).bindData(getMItems()[position] as OldBuzzContentText)
      is OldBuzzContentImage -> (holder as BuzzImageHolder).bindData(getMItems()[position] as OldBuzzContentImage)
      is OldBuzzDetailLikeComment -> (holder as BuzzLikeCommentHolder).bindData(getMItems()[position] as OldBuzzDetailLikeComment)
      is BuzzListCommentItem -> (holder as BuzzCommentHolder).bindData(getMItems()[position] as BuzzListCommentItem, position)
      is SubComment -> (holder as BuzzSubCommentHolder).bindData(getMItems()[position] as SubComment, position)
    }
  }

  fun setImageSize(width: Int) {
    imgSize = width
  }

  /**
   * Removing a comment also removes the sub comment rows that follow it. For rows [info, text,
   * like, C1, S1, S2, C2], removeItem(3) removes C1, S1 and S2 and stops at C2.
   */
  fun removeItem(position: Int) {
    when ((getMItems()[position])) {
      is BuzzListCommentItem -> {
        getMItems().remove(getMItems()[position])
        // The index stays the same because each removal moves the next row into it.
        while (position < getMItems().size) {
          if (getMItems()[position] is SubComment) {
            getMItems().remove(getMItems()[position])
            continue
          }
          break
        }
      }
      else -> getMItems().remove(getMItems()[position])
    }
    notifyDataSetChanged()
  }

  /**
   * After the comment with commentId is found, the new sub comment is inserted at the index of the
   * next comment row, so it lands after the target's existing sub comments. If the target is the
   * last comment or is not found, the sub comment is appended at the end.
   */
  fun addSubComment(subComment: SubComment, commentId: String) {
    var isNeedAdd = false
    // Insert right before the comment that follows the target comment
    getMItems().forEachIndexed { index, any ->
      if (isNeedAdd && any is BuzzListCommentItem) {
        getMItems().add(index, subComment)
        notifyDataSetChanged()
        return
      }
      if (any is BuzzListCommentItem && any.cmt_id == commentId) {
        isNeedAdd = true
      }
    }

    getMItems().add(getMItems().size, subComment)
    notifyDataSetChanged()
  }

  /**
   * The id check runs first, so the matching comment row itself meets the second test and the list
   * goes right after it, before its existing sub rows. For C1 at index 3 in [.., C1, S1, C2], the
   * new rows fill indexes 4 onward and S1 moves after them.
   */
  fun addSubCommentFromArray(commentId: String, listSub: ArrayList<SubComment>) {
    var isNeedAdd = false
    getMItems().forEachIndexed { index, any ->
      if (any is BuzzListCommentItem && any.cmt_id == commentId) {
        isNeedAdd = true
      }
      if (isNeedAdd && any is BuzzListCommentItem) {
        val cmt = getMItems()[index] as? BuzzListCommentItem

        // The rows also go into the comment's own list, which BuzzCommentHolder compares with
        // sub_comment_number to decide whether the show-more link is shown.
        cmt?.getSub_comments()?.addAll(listSub)
        getMItems().addAll(index + 1, listSub)
        notifyDataSetChanged()
        return
      }
    }

    // This is reached only when no comment matches commentId.
    getMItems().addAll(getMItems().size, listSub)
    notifyDataSetChanged()
  }

  /**
   * Unlike convertData, these comments get no owner id or commented flag. Their sub comments are
   * added as rows after each comment.
   */
  fun addMoreComment(data: ArrayList<BuzzListCommentItem>) {
    data.forEach { item ->
      addWithSubComments(item)
    }
    notifyDataSetChanged()
  }

  /** Adds the comment, then each of its sub comments with the comment's id, owner and flag. */
  private fun addWithSubComments(item: BuzzListCommentItem) {
    add(item)
    // If the comment has no sub comment list, only the comment row is added.
    item.getSub_comments()?.listIterator()?.forEach { sub ->
      sub.setCommentId(item.getCmt_id())
      sub.setBuzzOwnerUserId(item.getBuzzOwnerUserId())
      sub.setCommentedWithOwner(item.isCommentedWithOwner())
      add(sub)
    }
  }

  /**
   * Only the first like and comment row changes; if there is none, nothing changes and no redraw
   * happens.
   */
  fun onLikeBuzz(likeNumber: Int) {
    getItems().forEach {
      if (it is OldBuzzDetailLikeComment) {
        it.numLike = likeNumber
        it.isLike = 1
        notifyDataSetChanged()
        return
      }
    }
  }

  /**
   * Mirrors onLikeBuzz but sets isLike to 0.
   */
  fun onUnlikeBuzz(number: Int) {
    getItems().forEach {
      if (it is OldBuzzDetailLikeComment) {
        it.run {
          numLike = number
          isLike = 0
          notifyDataSetChanged()
        }
        return
      }
    }
  }

  fun addComment(comment: BuzzListCommentItem, numberComment: Int) {
    // The comment is added after the last row, which may be a sub comment of an earlier comment,
    // and its own sub comments are not added as rows.
    getItems().add(comment)
    notifyDataSetChanged()
  }

  /**
   * convertData only adds rows, and nothing here clears the rows already in the list.
   */
  fun updateData(response: BuzzDetailResponse) {
    data = response
    convertData(response)
    notifyDataSetChanged()
  }

  private fun convertData(buzzDetailResponse: BuzzDetailResponse) {
    add(OldBuzzUserInfo(buzzDetailResponse))
    // A buzzType of 1 gives an image row; any other value, null included, gives a text row.
    when (buzzDetailResponse.buzzType) {
      1 -> add(OldBuzzContentImage(buzzDetailResponse))
      else -> add(OldBuzzContentText(buzzDetailResponse))
    }
    add(OldBuzzDetailLikeComment(buzzDetailResponse))
    // The !! throws a NullPointerException when the response has no comment list.
    buzzDetailResponse.listComment!!.listIterator().forEach { item ->
      item.setBuzzOwnerUserId(buzzDetailResponse.userId)
      // A null isCommented is treated as false before it is copied to each comment and then to its
      // sub comments.
      item.setCommentedWithOwner(buzzDetailResponse.isCommented ?: false)
      addWithSubComments(item)
    }
  }

  inner class UserInfoHolder(view: UserInfoView) : RecyclerView.ViewHolder(view) {
    fun bindData(item: OldBuzzUserInfo) {
      (itemView as UserInfoView).fillUserInfoData(item,
          //Go to detail
          onViewInfo = { userId: String ->
            when {
              // The current user's own profile always opens.
              UserPrefs.get().userId == userId -> listener.goToDetailProfile(userId)
              else -> {
                // Another user's profile opens only if the genders differ and either the review
                // check has not passed or item.isCommented is true. Otherwise the tap does
                // nothing.
                when {
                  (item.gender != UserPrefs.get().gender && (!ReviewPrefs.get().isAlvevelPassReview() || item.isCommented) == true) -> listener.goToDetailProfile(userId)
                  else -> {
                  }
                }
              }
            }
          },
          onDeleteBuzz = { listener.onDeleteBuzz() },
          onFavorite = { _, _ ->
            when {
              // Does nothing unless views are enabled and the buzz has a user id.
              isEnableView && item.userId != null -> item.userId?.run {
                (FavoritePrefs.get().hasContainFav(this)).apply {
                  listener.onFavorite(this)
                  when {
                    // Already a favorite: remove it, decrease the count and set isFavorite to 0.
                    // Otherwise save it, increase the count and set isFavorite to 1.
                    this -> {
                      FavoritePrefs.get().removeFavorite(this@run)
                      UserPrefs.get().decreaseFavorite()
                      item.isFavorite = 0
                    }
                    else -> {
                      FavoritePrefs.get().saveFavorite(this@run)
                      UserPrefs.get().increaseFavorite()
                      item.isFavorite = 1
                    }
                  }
                  // A full redraw shows the new isFavorite value.
                  notifyDataSetChanged()
                }
              }
              else -> {
              }
            }
          })
    }
  }

  inner class BuzzStatusHolder(view: OldBuzzContentTextView) : RecyclerView.ViewHolder(view) {
    fun bindData(item: OldBuzzContentText) {
      (itemView as OldBuzzContentTextView).run {
        // The flag is set before fillDataBuzzText so the view reads it while filling.
        isEnableView = this@BuzzDetailAdapter.isEnableView
        fillDataBuzzText(item, {

        }, true, {
          listener.onReport()
        })
      }
    }
  }

  inner class BuzzImageHolder(view: OldBuzzContentImageView) : RecyclerView.ViewHolder(view) {
    fun bindData(item: OldBuzzContentImage) {
      (itemView as OldBuzzContentImageView).run {
        isEnableView = this@BuzzDetailAdapter.isEnableView
        fillDataBuzzImage(item, imgSize, true, {
          listener.onReport()
        })
      }
      (itemView).setOnClickListener {
        listener.onImageClick(item)
      }
    }
  }

  inner class BuzzCommentHolder(view: OldBuzzCommentContentView) : RecyclerView.ViewHolder(view) {
    fun bindData(item: BuzzListCommentItem, position: Int) {
      (itemView as OldBuzzCommentContentView).run {
        // The row is read from the list at position instead of using item, and the !! throws if
        // that row is not a comment.
        val cmtTmp: BuzzListCommentItem? = getMItems()[position] as? BuzzListCommentItem?
        val countSub = cmtTmp!!.getSub_comment_number()
        // True only when the loaded sub comment count equals sub_comment_number. For example, 2
        // loaded out of 5 gives false, and a null list gives false.
        var isShowMore = cmtTmp.getSub_comments()?.let {
          if (countSub == it.size) {
            true
          } else {
            false
          }
        } ?: false

        // The link shows only when sub comments are loaded but fewer than the total, so a null
        // list hides it.
        if (!isShowMore && cmtTmp.getSub_comments() != null) {
          itemView.findViewById<TextView>(R.id.tvShowMoreSubComment).visibility = View.VISIBLE
        } else {
          itemView.findViewById<TextView>(R.id.tvShowMoreSubComment).visibility = View.GONE
        }

        isEnableView = this@BuzzDetailAdapter.isEnableView
        fillData(UserConst.KEY_FLOW_SUB_COMMENT,
            OldBuzzCommentContent(item),
            item.getBuzzOwnerUserId(),
            item.isCommentedWithOwner(),
            onComment = {
              listener.onReply(it)
            },
            onShowMoreComment = {
              listener.onLoadMoreSubComment(item.cmt_id.orEmpty(), "", cmtTmp.getSub_comments()!!)
              notifyDataSetChanged()
            },
            onDeleteComment = { commentId ->
              run {
                // position is the one taken at bind time, so it is out of date if rows move
                // without a rebind.
                listener.onDeleteComment(commentId, position)
              }
            },
            onClickAvatar = {
              listener.goToDetailProfile(it)
            })
      }
    }
  }

  inner class BuzzSubCommentHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bindData(item: SubComment, position: Int) {
      val token = UserPrefs.get().token
      // With no avatar id, the loader gets an empty URL and the gender. Otherwise the URL is built
      // from the user token and the avatar id.
      if (item.getAvatarId() == null) {
        ImageUtil.loadCircleAvatarImage(itemView.context, "", item.gender, itemView.findViewById(R.id.subCommentAvatar))
      } else {
        val request = CircleImageRequest(token, item.getAvatarId()!!)
        ImageUtil.loadCircleAvatarImage(itemView.context, request.toURL(), item.gender, itemView.findViewById(R.id.subCommentAvatar))
      }
      itemView.findViewById<TextView>(R.id.subCommentUserName).text = item.getUserName()
      itemView.findViewById<TextView>(R.id.subCommentContent).text = item.getValue()
      try {
        val now = Calendar.getInstance()
        // Sets the time zone on the shared formatter, so stored times are read as GMT, and the
        // setting stays for any other code using that formatter.
        DateUtil.YYYYMMDDHHMMSS.timeZone = TimeZone.getTimeZone("GMT")
        val dateCreatedAt = DateUtil.YYYYMMDDHHMMSS.parse(item.getTime())
        val created: Calendar = Calendar.getInstance(TimeZone.getDefault())
        created.time = dateCreatedAt!!
        itemView.findViewById<TextView>(R.id.subCommentTime).text = DateUtil.getTimelineDif(created, now)
      } catch (e: Exception) {
        e.printStackTrace()
        itemView.findViewById<TextView>(R.id.subCommentTime).setText(R.string.common_now)
      }

      itemView.findViewById<CircleImageView>(R.id.subCommentAvatar).setOnClickListener(View.OnClickListener {
        when {
          // Avatar tap: the user's own profile always opens. Another profile opens only if the
          // genders differ and at least one holds: the review check has not passed, the commenter
          // is not the buzz owner, or commentedWithOwner is set.
          UserPrefs.get().userId == item.getUserId() -> listener.goToDetailProfile(item.getUserId())
          else -> {
            when {
              (item.getGender() != UserPrefs.get().gender && (!ReviewPrefs.get().isAlvevelPassReview() || item.getBuzzOwnerUserId() != item.getUserId() || item.isCommentedWithOwner())) -> listener.goToDetailProfile(item.getUserId())
              else -> {

              }
            }
          }
        }
      })
      // Approval label is hidden once the sub comment is approved
      itemView.findViewById<TextView>(R.id.subCommentApprove).visibility = if (item.isApprove() == 1) {
        // The label is hidden only when isApprove is exactly 1; any other value shows it.
        View.GONE
      } else {
        View.VISIBLE
      }

      when {
        // The delete icon appears only for approved sub comments the user can delete.
        item.getCanDelete() && item.isApprove() == 1 -> {
          itemView.findViewById<ImageView>(R.id.subCommentAction).visibility = View.VISIBLE
          itemView.findViewById<ImageView>(R.id.subCommentAction).setImageResource(R.drawable.ic_delete_item_comment)
          itemView.findViewById<ImageView>(R.id.subCommentAction).setOnClickListener {
            when {
              // Approval is checked again when the icon is tapped, not just when the row is bound.
              item.isApprove() == 1 -> listener.onDeleteSubComment(item.getCommentId(), item.getSubCommentId(), position)
              else -> {

              }
            }
          }
        }
        else -> {
          // Clearing the listener stops a recycled view from keeping a delete handler from an
          // earlier row.
          itemView.findViewById<ImageView>(R.id.subCommentAction).visibility = View.GONE
          itemView.findViewById<ImageView>(R.id.subCommentAction).setOnClickListener(null)
        }
      }
    }
  }


  inner class BuzzLikeCommentHolder(var view: OldBuzzDetailLikeCommentView) : RecyclerView.ViewHolder(view) {
    fun bindData(item: OldBuzzDetailLikeComment) {
      view.fillDataBuzzDetailLikeComment(item, { idOfBuzz: String, isLike: Int ->
        run {
          // Passes the buzz id and like value from the view on to the listener.
          listener.onLike(idOfBuzz, isLike)
        }
      })
    }
  }
}
