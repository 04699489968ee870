/*
 * Shows one month's buzz images in a RecyclerView and picks one of four view holders for each row
 * from its position and its isApprove value. The first row is a header that also prints the
 * adapter's fixed month and year, and later rows are plain items or pending placeholders. Approved
 * rows turn taps, double taps, like clicks and delete clicks into the callbacks passed in, along
 * with the row's current adapter position. Every list change goes through submitList with fresh
 * copies, so DiffItemCallback decides which rows rebind. A like animation runs when a bound item
 * has isShowLikeAnimation set, and onViewRecycled stops it through LikeAnimationListener.
 */
package com.alvevel.ui.screens.buzz.view

import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.base.utils.ImageUtil
import com.alvevel.R
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ImageRequest
import com.alvevel.ui.screens.buzz.model.BuzzItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * month and year are the same for the whole adapter, so both header holders print them above
 * whichever item is first in the list. The four callbacks are passed unchanged to the approved
 * holders and are called from inside their bind listeners.
 */
class BuzzGalleryAdapter(
    private val month: Int,
    private val year: Int,
    private val onItemClick: (position: Int, item: BuzzItem) -> Unit,
    private val onItemDoubleTap: (position: Int, item: BuzzItem) -> Unit,
    private val onLikeClick: (position: Int, item: BuzzItem) -> Unit,
    private val onDeleteClick: (position: Int, item: BuzzItem) -> Unit
) : ListAdapter<BuzzItem, RecyclerView.ViewHolder>(DiffItemCallback) {

    companion object {
        /**
         * Sentinel default for updateStatistics meaning "keep the current value", so -1 can never
         * be stored through that method as a real count or like type.
         */
        private const val VALUE_NOT_CHANGED = -1
    }

    /**
     * The else branch builds the small approved item layout for view_type_buzz_gallery_item and
     * for any other id, so getItemViewType is the only thing that decides the layout. Only the two
     * header holders receive month and year, and only the approved holders receive the callbacks.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.id.view_type_buzz_gallery_header -> ImageBuzzViewHolder.HeaderViewHolder(
                inflater.inflate(R.layout.item_buzz_gallery, parent, false),
                month,
                year,
                onItemClick,
                onItemDoubleTap,
                onLikeClick,
                onDeleteClick
            )
            R.id.view_type_buzz_gallery_pending -> ImageBuzzViewHolder.PendingBuzzViewHolder(
                inflater.inflate(
                    R.layout.item_buzz_gallery_pending,
                    parent,
                    false
                )
            )
            R.id.view_type_buzz_gallery_pending_header -> ImageBuzzViewHolder.PendingHeaderBuzzViewHolder(
                inflater.inflate(
                    R.layout.item_buzz_gallery_pending_header,
                    parent,
                    false
                ),
                month,
                year
            )
            else -> ImageBuzzViewHolder.ItemViewHolder(
                inflater.inflate(
                    R.layout.item_buzz_gallery_small,
                    parent,
                    false
                ),
                onItemClick,
                onItemDoubleTap,
                onLikeClick,
                onDeleteClick
            )
        }
    }

    /**
     * Every holder made by onCreateViewHolder is an ImageBuzzViewHolder, so the check passes for
     * all of them and bind always gets the item at this position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ImageBuzzViewHolder) {
            holder.bind(getItem(position))
        }
    }

    /**
     * Position 0 always gets a header type, and every later row gets an item type. Only isApprove
     * == 1 counts as approved, and any other value, such as 0 or 2, picks the pending layout. For
     * example, with isApprove values [0, 1, 1] the rows become pending header, item, item.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            if (getItem(position).isApprove == 1) {
                R.id.view_type_buzz_gallery_header
            } else {
                R.id.view_type_buzz_gallery_pending_header
            }
        } else {
            when (getItem(position).isApprove) {
                1 -> R.id.view_type_buzz_gallery_item
                else -> R.id.view_type_buzz_gallery_pending
            }
        }
    }

    /**
     * Approved holders may still be running the double-tap like animation with transient state set
     * on the overlay. Cancelling it here clears that state and hides the overlay, so a reused
     * holder does not show another item's animation.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is LikeAnimationListener) {
            holder.cancelAnimation()
        }
        super.onViewRecycled(holder)
    }

    /**
     * Submitting null first empties the list, so the new list is diffed against nothing and every
     * row is inserted and bound again instead of being matched by buzzId. The Kotlin callback, if
     * given, is wrapped in a Runnable that runs once the commit finishes, and null stays null.
     */
    fun updateList(items: List<BuzzItem>, commitCallback: (() -> Unit)? = null) {
        submitList(null)
        submitList(items, commitCallback?.let { callback -> Runnable { callback() } })
    }

    /**
     * subtract returns a set, so incoming items already in currentList by equals are dropped and
     * duplicates inside items collapse. For example, current [A, B] plus items [B, C, C] gives [A,
     * B, C]. Existing rows keep their order, and new ones are appended.
     */
    fun addList(items: List<BuzzItem>, commitCallback: (() -> Unit)? = null) {
        submitList(
            currentList + items.subtract(currentList),
            commitCallback?.let { callback -> Runnable { callback() } }
        )
    }

    /**
     * Only arguments that differ from VALUE_NOT_CHANGED replace the matching item's fields. For
     * example, updateStatistics(id, likeNumber = 4, likeType = 1) leaves commentNumber as it was.
     */
    fun updateStatistics(
        buzzId: String,
        commentNumber: Int = VALUE_NOT_CHANGED,
        likeNumber: Int = VALUE_NOT_CHANGED,
        likeType: Int = VALUE_NOT_CHANGED,
        isShowLikeAnimation: Boolean = false
    ) {
        // Every item is copied, including the ones that do not match, so the submitted list is a
        // new list of new instances, and ListAdapter diffs it against the old one.
        val newList = currentList.map {
            if (it.buzzId == buzzId) {
                val newCommentNumber = if (commentNumber != VALUE_NOT_CHANGED) {
                    commentNumber
                } else {
                    it.commentNumber
                }
                val newLikeNumber = if (likeNumber != VALUE_NOT_CHANGED) {
                    likeNumber
                } else {
                    it.likeNumber
                }
                val newLikeType = if (likeType != VALUE_NOT_CHANGED) {
                    likeType
                } else {
                    it.likeType
                }
                // isShowLikeAnimation is set on the copy after copy() and is always overwritten,
                // so passing false clears a pending animation request. It is not part of
                // areContentsTheSame, so it reaches bind only when a compared field also changes
                // or the row is bound for another reason.
                it.copy(
                    likeNumber = newLikeNumber,
                    commentNumber = newCommentNumber,
                    likeType = newLikeType
                )
                    .apply {
                        this.isShowLikeAnimation = isShowLikeAnimation
                    }
            } else {
                it.copy()
            }
        }
        submitList(newList)
    }

    /**
     * Removes every item with this buzzId, so zero matches leaves an equal list and DiffUtil
     * dispatches no changes.
     */
    fun deleteBuzz(buzzId: String) {
        val newList = currentList.filter { it.buzzId != buzzId }.map { it.copy() }
        submitList(newList)
    }

    /**
     * Sealed so that every view type maps to one of the four nested holders, and onBindViewHolder
     * only needs this common bind entry point.
     */
    sealed class ImageBuzzViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: BuzzItem)

        class ItemViewHolder(
            itemView: View,
            private val onItemClick: (position: Int, item: BuzzItem) -> Unit,
            private val onItemDoubleTap: (position: Int, item: BuzzItem) -> Unit,
            private val onLikeClick: (position: Int, item: BuzzItem) -> Unit,
            private val onDeleteClick: (position: Int, item: BuzzItem) -> Unit
        ) : ImageBuzzViewHolder(itemView), LikeAnimationListener {
            private val ivComment: ImageView = itemView.findViewById(com.alvevel.alvevel.R.id.ivComment)
            private val ivBuzzImage: ImageView = itemView.findViewById(com.alvevel.alvevel.R.id.ivBuzzImage)
            private val tvCommentCount: TextView = itemView.findViewById(com.alvevel.alvevel.R.id.tvCommentCount)
            private val tvLikeCount: TextView = itemView.findViewById(com.alvevel.alvevel.R.id.tvLikeCount)
            private val ivLikeStatus: ImageView = itemView.findViewById(com.alvevel.alvevel.R.id.ivLikeStatus)
            private val ivDelete: ImageView = itemView.findViewById(R.id.ivDelete)
            private val ivLikeStatusAnim: ImageView = itemView.findViewById(R.id.ivLikeStatusAnim)

            // Listeners are created again on each bind and capture this item, so taps always
            // report the item most recently bound to this holder. adapterPosition is read when the
            // event fires, not when bind runs, and may be RecyclerView.NO_POSITION while the row
            // is being removed.
            override fun bind(item: BuzzItem) {
                itemView.apply {
                    val gestureDetector = GestureDetectorCompat(
                        itemView.context,
                        object : GestureDetector.SimpleOnGestureListener() {
                            // onSingleTapConfirmed fires only after the double-tap timeout passes
                            // without a second tap, so a double tap calls onItemDoubleTap alone
                            // and never also onItemClick.
                            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                                onItemClick(adapterPosition, item)
                                return true
                            }

                            override fun onDoubleTap(e: MotionEvent): Boolean {
                                onItemDoubleTap(adapterPosition, item)
                                return true
                            }

                            // Returning true from onDown makes the detector keep receiving the
                            // rest of the gesture; otherwise neither tap callback would fire.
                            override fun onDown(e: MotionEvent): Boolean {
                                return true
                            }
                        })
                    setOnTouchListener { _, event ->
                        gestureDetector.onTouchEvent(event)
                    }
                    // A null token becomes an empty string. The request's toString result is what
                    // loadBuzzImage receives, together with whether the stored gender equals 0.
                    val thumbnailRequest = ImageRequest(
                        UserPrefs.get().token ?: "",
                        1,
                        item.buzzValue
                    )
                    ImageUtil.loadBuzzImage(
                        thumbnailRequest.toString(),
                        UserPrefs.get().gender == 0,
                        ivBuzzImage
                    )
                    ivComment.isActivated = item.commentNumber != 0
                    // INVISIBLE keeps the comment count's space in the layout, while the like
                    // count below uses GONE and gives its space up when it is zero.
                    tvCommentCount.visibility = if (item.commentNumber == 0) {
                        View.INVISIBLE
                    } else {
                        View.VISIBLE
                    }
                    tvCommentCount.text = item.commentNumber.toString()
                    tvLikeCount.visibility = if (item.likeNumber == 0) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    tvLikeCount.text = item.likeNumber.toString()
                    ivLikeStatus.isActivated = item.likeType == 1
                    ivLikeStatus.setOnClickListener {
                        onLikeClick(adapterPosition, item)
                    }
                    // The delete button appears only on items whose userId equals the stored
                    // userId.
                    ivDelete.visibility = if (item.userId == UserPrefs.get().userId) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    ivDelete.setOnClickListener {
                        onDeleteClick(adapterPosition, item)
                    }
                    // The flag is cleared on the bound item before the animation starts, so
                    // binding the same instance again does not replay it. Transient state is set
                    // while the animation runs and is cleared in onAnimationEnd or
                    // cancelAnimation.
                    if (item.isShowLikeAnimation) {
                        item.isShowLikeAnimation = false
                        val animation =
                            AnimationUtils.loadAnimation(
                                itemView.context,
                                R.anim.double_tap_like_buzz_anim
                            )
                        animation.setAnimationListener(this@ItemViewHolder)
                        ivLikeStatusAnim.isActivated = item.likeType == 1
                        ivLikeStatusAnim.startAnimation(animation)
                        ivLikeStatusAnim.setHasTransientState(true)
                    }
                }
            }

            // This holder was registered as the animation listener in bind, so the overlay becomes
            // visible only while the double-tap animation plays.
            override fun onAnimationStart(animation: Animation) {
                ivLikeStatusAnim.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                ivLikeStatusAnim.setHasTransientState(false)
                ivLikeStatusAnim.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {}

            // Called from onViewRecycled. It does the same cleanup as onAnimationEnd and also
            // stops the animation, because clearAnimation may end it early.
            override fun cancelAnimation() {
                ivLikeStatusAnim.setHasTransientState(false)
                ivLikeStatusAnim.clearAnimation()
                ivLikeStatusAnim.visibility = View.INVISIBLE
            }
        }

        /**
         * Binds the same fields and listeners as ItemViewHolder and also fills the month and year
         * title above the first approved item.
         */
        class HeaderViewHolder(
            itemView: View,
            private val month: Int,
            private val year: Int,
            private val onItemClick: (position: Int, item: BuzzItem) -> Unit,
            private val onItemDoubleTap: (position: Int, item: BuzzItem) -> Unit,
            private val onLikeClick: (position: Int, item: BuzzItem) -> Unit,
            private val onDeleteClick: (position: Int, item: BuzzItem) -> Unit
        ) : ImageBuzzViewHolder(itemView), LikeAnimationListener {
            private val ivComment: ImageView = itemView.findViewById(com.alvevel.alvevel.R.id.ivComment)
            private val ivBuzzImage: ImageView = itemView.findViewById(com.alvevel.alvevel.R.id.ivBuzzImage)
            private val tvCommentCount: TextView = itemView.findViewById(com.alvevel.alvevel.R.id.tvCommentCount)
            private val tvLikeCount: TextView = itemView.findViewById(com.alvevel.alvevel.R.id.tvLikeCount)
            private val ivLikeStatus: ImageView = itemView.findViewById(com.alvevel.alvevel.R.id.ivLikeStatus)
            private val tvTitleMonth: TextView = itemView.findViewById(R.id.tvTitleMonth)
            private val tvTitleYear: TextView = itemView.findViewById(R.id.tvTitleYear)
            private val ivDelete: ImageView = itemView.findViewById(R.id.ivDelete)
            private val ivLikeStatusAnim: ImageView = itemView.findViewById(R.id.ivLikeStatusAnim)

            override fun bind(item: BuzzItem) {
                itemView.apply {
                    val gestureDetector = GestureDetectorCompat(
                        itemView.context,
                        object : GestureDetector.SimpleOnGestureListener() {
                            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                                onItemClick(adapterPosition, item)
                                return true
                            }

                            override fun onDoubleTap(e: MotionEvent): Boolean {
                                onItemDoubleTap(adapterPosition, item)
                                return true
                            }

                            override fun onDown(e: MotionEvent): Boolean {
                                return true
                            }
                        })
                    setOnTouchListener { _, event ->
                        gestureDetector.onTouchEvent(event)
                    }
                    val thumbnailRequest = ImageRequest(
                        UserPrefs.get().token ?: "",
                        1,
                        item.buzzValue
                    )
                    ImageUtil.loadBuzzImage(
                        thumbnailRequest.toString(),
                        UserPrefs.get().gender == 0,
                        ivBuzzImage
                    )
                    ivComment.isActivated = item.commentNumber != 0
                    tvCommentCount.visibility = if (item.commentNumber == 0) {
                        View.INVISIBLE
                    } else {
                        View.VISIBLE
                    }
                    tvCommentCount.text = item.commentNumber.toString()
                    tvLikeCount.visibility = if (item.likeNumber == 0) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    tvLikeCount.text = item.likeNumber.toString()
                    ivLikeStatus.isActivated = item.likeType == 1
                    ivLikeStatus.setOnClickListener {
                        onLikeClick(adapterPosition, item)
                    }
                    ivDelete.visibility = if (item.userId == UserPrefs.get().userId) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    ivDelete.setOnClickListener {
                        onDeleteClick(adapterPosition, item)
                    }
                    // Calendar months are zero-based, so month 3 is set as index 2. The day is
                    // pinned to 1, so the chosen month cannot roll over when today's date is later
                    // than that month's last day.
                    val calendar = Calendar.getInstance()
                    calendar.set(year, month - 1, 1)
                    // "LLLL" is the full stand-alone month name, formatted for Locale.JAPAN
                    // whatever the device locale is. The year is printed as a plain number.
                    tvTitleMonth.text = SimpleDateFormat(
                        "LLLL",
                        Locale.JAPAN
                    ).format(calendar.time)
                    tvTitleYear.text = year.toString()
                    if (item.isShowLikeAnimation) {
                        item.isShowLikeAnimation = false
                        val animation =
                            AnimationUtils.loadAnimation(
                                itemView.context,
                                R.anim.double_tap_like_buzz_anim
                            )
                        animation.setAnimationListener(this@HeaderViewHolder)
                        ivLikeStatusAnim.isActivated = item.likeType == 1
                        ivLikeStatusAnim.startAnimation(animation)
                        ivLikeStatusAnim.setHasTransientState(true)
                    }
                }
            }

            override fun onAnimationStart(animation: Animation) {
                ivLikeStatusAnim.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                ivLikeStatusAnim.setHasTransientState(false)
                ivLikeStatusAnim.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {}

            override fun cancelAnimation() {
                ivLikeStatusAnim.setHasTransientState(false)
                ivLikeStatusAnim.clearAnimation()
                ivLikeStatusAnim.visibility = View.INVISIBLE
            }
        }

        /**
         * Pending rows only show the image: they get no gesture, like or delete listeners and no
         * counts. They use the two-argument loadBuzzImage overload.
         */
        class PendingBuzzViewHolder(itemView: View) :
            ImageBuzzViewHolder(itemView) {
            private val ivBuzzImage: ImageView = itemView.findViewById(com.alvevel.alvevel.R.id.ivBuzzImage)

            override fun bind(item: BuzzItem) {
                itemView.apply {
                    val thumbnailRequest = ImageRequest(
                        UserPrefs.get().token ?: "",
                        1,
                        item.buzzValue
                    )
                    ImageUtil.loadBuzzImage(thumbnailRequest.toString(), ivBuzzImage)
                }
            }
        }

        /**
         * Header version of the pending row: the image plus the same month and year title as
         * HeaderViewHolder, built the same way and without listeners.
         */
        class PendingHeaderBuzzViewHolder(
            itemView: View,
            private val month: Int,
            private val year: Int
        ) : ImageBuzzViewHolder(itemView) {
            private val ivBuzzImage: ImageView = itemView.findViewById(com.alvevel.alvevel.R.id.ivBuzzImage)
            private val tvTitleMonth: TextView = itemView.findViewById(R.id.tvTitleMonth)
            private val tvTitleYear: TextView = itemView.findViewById(R.id.tvTitleYear)

            override fun bind(item: BuzzItem) {
                itemView.apply {
                    val thumbnailRequest = ImageRequest(
                        UserPrefs.get().token ?: "",
                        1,
                        item.buzzValue
                    )
                    ImageUtil.loadBuzzImage(thumbnailRequest.toString(), ivBuzzImage)
                    val calendar = Calendar.getInstance()
                    calendar.set(year, month - 1, 1)
                    tvTitleMonth.text = SimpleDateFormat(
                        "LLLL",
                        Locale.JAPAN
                    ).format(calendar.time)
                    tvTitleYear.text = year.toString()
                }
            }
        }
    }

    /**
     * Gives onViewRecycled one type to check for, so it can cancel the like animation without
     * knowing which holder class it has.
     */
    interface LikeAnimationListener : Animation.AnimationListener {
        fun cancelAnimation()
    }

    object DiffItemCallback : DiffUtil.ItemCallback<BuzzItem>() {
        override fun areItemsTheSame(
            oldItem: BuzzItem,
            newItem: BuzzItem
        ): Boolean {
            // Rows are matched by buzzId alone, so an updated copy with the same id is treated as
            // the same row and is rebound in place instead of being removed and inserted.
            return oldItem.buzzId == newItem.buzzId
        }

        override fun areContentsTheSame(
            oldItem: BuzzItem,
            newItem: BuzzItem
        ): Boolean {
            // Only these four fields are compared, so a change to any other field, such as
            // isApprove, userId or isShowLikeAnimation, does not on its own make DiffUtil rebind
            // the row.
            return oldItem.likeType == newItem.likeType &&
                    oldItem.commentNumber == newItem.commentNumber &&
                    oldItem.likeNumber == newItem.likeNumber &&
                    oldItem.buzzValue == newItem.buzzValue
        }
    }
}
