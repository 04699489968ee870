/*
 * Shows a buzz's comments as flat rows: each top-level comment, an optional "load more" row, then
 * its sub-comments, with one empty row kept at the end. Every public update method first changes
 * the source list `comments` inside a callable on `Schedulers.single()`. It then rebuilds rows
 * with `populateData` and hands them on the main thread to `internalSubmitList`, which calls
 * `submitList`. The pending work is held in `subscriptions` and cancelled when the adapter leaves
 * its RecyclerView. The click callbacks passed to the constructor go straight to the matching view
 * holders.
 */
package com.alvevel.ui.screens.buzzdetail.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alvevel.R
import com.alvevel.ui.screens.buzz.model.BuzzListCommentItem
import com.alvevel.ui.screens.buzz.model.SubComment
import com.alvevel.ui.screens.buzzdetail.model.BuzzCommentItem
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.math.max

class CommentAdapter(private val buzzId: String,
                     private val onUsernameClicked: (Int, Pair<String, Int>) -> Unit,
                     private val onReplyCommentClick: (Int, BuzzCommentItem.Comment) -> Unit,
                     private val onDeleteCommentClick: (Int, BuzzCommentItem.Comment) -> Unit,
                     private val onDeleteSubCommentClick: (Int, BuzzCommentItem.SubComment) -> Unit,
                     private val onLoadMoreSubCommentClick: (Int, BuzzCommentItem.MoreSubComment) -> Unit)
    : ListAdapter<BuzzCommentItem, BuzzCommentViewHolder>(Differ) {

    /**
     * Source data for all rows. It is changed only inside the callables, which share the one
     * `Schedulers.single()` thread, so updates apply one at a time in call order.
     */
    private val comments = mutableListOf<BuzzListCommentItem>()
    /**
     * Holds each pending update. Clearing it cancels updates whose rows have not yet been
     * submitted.
     */
    private val subscriptions = CompositeDisposable()

    /**
     * Rows are matched by `id`, and their contents are compared with `==`, so a row whose fields
     * changed is rebound in place rather than removed and re-inserted.
     */
    object Differ : DiffUtil.ItemCallback<BuzzCommentItem>() {

        override fun areItemsTheSame(oldItem: BuzzCommentItem, newItem: BuzzCommentItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: BuzzCommentItem, newItem: BuzzCommentItem): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * Counts only source items whose `isFromServer()` is true. Sub-comments, "more" rows and the
     * empty row are never counted.
     */
    val commentCount: Int
        get() = comments.count { it.isFromServer() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuzzCommentViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // `viewType` is the id resource returned by `getItemViewType`, so every id listed there
        // needs a branch here.
        val commentViewHolder = when (viewType) {
            R.id.view_type_buzz_comment -> {
                val commentRowView = inflater.inflate(R.layout.item_buzz_comment, parent, false)
                BuzzCommentViewHolder.CommentViewHolder(commentRowView, onUsernameClicked, onReplyCommentClick, onDeleteCommentClick)
            }
            R.id.view_type_buzz_empty_comment -> {
                val emptyCommentRowView = inflater.inflate(R.layout.item_buzz_empty_comment, parent, false)
                BuzzCommentViewHolder.EmptyCommentViewHolder(emptyCommentRowView)
            }
            R.id.view_type_buzz_sub_comment -> {
                val subCommentRowView = inflater.inflate(R.layout.item_buzz_sub_comment, parent, false)
                BuzzCommentViewHolder.SubCommentViewHolder(subCommentRowView, onUsernameClicked, onDeleteSubCommentClick)
            }
            R.id.view_type_buzz_more_sub_comment -> {
                val loadMoreRowView = inflater.inflate(R.layout.item_buzz_more_sub_comment, parent, false)
                BuzzCommentViewHolder.LoadMoreSubCommentViewHolder(loadMoreRowView, onLoadMoreSubCommentClick)
            }
            else -> {
                // Reached only if `getItemViewType` returns an id that has no branch above.
                throw IllegalArgumentException("view type ($viewType) is not supported")
            }
        }
        return commentViewHolder
    }

    override fun onBindViewHolder(holder: BuzzCommentViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun getItemViewType(position: Int): Int {
        // Because this `when` has no else branch, the compiler requires these four cases to cover
        // every `BuzzCommentItem` kind.
        return when (getItem(position)) {
            is BuzzCommentItem.Comment -> R.id.view_type_buzz_comment
            is BuzzCommentItem.SubComment -> R.id.view_type_buzz_sub_comment
            is BuzzCommentItem.MoreSubComment -> R.id.view_type_buzz_more_sub_comment
            is BuzzCommentItem.EmptyComment -> R.id.view_type_buzz_empty_comment
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // `clear()` disposes pending updates but leaves the container usable, so updates made
        // after reattaching still run.
        subscriptions.clear()
    }

    /**
     * Replaces the whole source list with `comments`.
     */
    fun updateComments(comments: List<BuzzListCommentItem>, commitCallback: (() -> Unit)? = null) {
        subscriptions.add(Observable.fromCallable {
            // Each public method changes this source list on one shared background thread and
            // rebuilds the rows from it, so the source list, not currentList, decides what is shown.
            this.comments.clear()
            this.comments.addAll(comments)
            // Maps the argument, which now holds the same items as `this.comments`.
            populateData(comments)
        }.subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Clearing first means the new list is diffed against an empty list, so every row
                // is inserted afresh instead of being matched to the old rows.
                submitList(null)
                internalSubmitList(it, commitCallback)
            }
        )
    }

    fun addComments(comments: List<BuzzListCommentItem>, commitCallback: (() -> Unit)? = null) {
        subscriptions.add(Observable.fromCallable {
            // `subtract` drops old items equal to incoming ones, and `plus` appends the incoming
            // ones; both return sets, so duplicates collapse. Example: old [A,B,C] with incoming
            // [B,D] gives [A,C,B,D].
            val newComments = this.comments
                .subtract(comments)
                .plus(comments)

            this.comments.clear()
            this.comments.addAll(newComments)
            populateData(this.comments)
        }.subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                internalSubmitList(it, commitCallback)
            }
        )
    }

    /**
     * Maps only the new comment and appends its rows to `currentList` instead of rebuilding every
     * row.
     */
    fun addNewComment(comment: BuzzListCommentItem, commitCallback: (() -> Unit)? = null) {
        subscriptions.add(Observable.fromCallable {
            this.comments.add(comment)
            // `currentList` still ends with the empty row. `internalSubmitList` filters it out and
            // re-adds it, so [C1, Empty] plus [C2] becomes [C1, C2, Empty].
            populateData(listOf(comment))
        }.subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { newCommentItem ->
                internalSubmitList(currentList + newCommentItem, commitCallback)
            }
        )
    }

    fun addOlderSubComments(commentId: String, subComments: List<SubComment>, commitCallback: (() -> Unit)? = null) {
        subscriptions.add(Observable.fromCallable {
            this.comments.find {
                it.cmt_id == commentId
            }?.let {
                if (it.sub_comments == null) {
                    // Wrapping the list in an `ArrayList` lets the later `MutableList` casts add
                    // and remove items.
                    it.sub_comments = arrayListOf<SubComment>().apply { addAll(subComments) }
                } else {
                    // Skips sub-comments already loaded and prepends the rest in their given
                    // order. Example: loaded [s3,s4] with incoming [s1,s2,s3] gives [s1,s2,s3,s4].
                    val result = subComments.subtract(it.sub_comments!!)
                    (it.sub_comments as MutableList<SubComment>).addAll(0, result)
                }
            }
            // Once the loaded size reaches `sub_comment_number`, the rebuilt rows no longer
            // contain the "more" row.
            populateData(this.comments)
        }.subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { newList ->
                internalSubmitList(newList, commitCallback)
            }
        )
    }

    fun addNewSubComment(commentId: String, subComment: SubComment, commitCallback: (() -> Unit)? = null) {
        subscriptions.add(Observable.fromCallable {
            this.comments.find {
                it.cmt_id == commentId
            }?.let {
                if (it.sub_comments == null) {
                    it.sub_comments = arrayListOf<SubComment>().apply { add(subComment) }
                } else {
                    (it.sub_comments as MutableList<SubComment>).add(subComment)
                }
                // Raising the total along with the list keeps the "more" check in `populateData`
                // unchanged. Example: total 5 with 2 loaded becomes 6 with 3 loaded, so the row
                // still shows.
                it.sub_comment_number = max(0, it.sub_comment_number + 1)
            }
            populateData(this.comments)
        }.subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { newList ->
                internalSubmitList(newList, commitCallback)
            }
        )
    }

    fun removeComment(commentId: String, commitCallback: (() -> Unit)? = null) {
        subscriptions.add(Observable.fromCallable {
            // Removes every entry with this id, and the rebuild drops its sub-comment and "more"
            // rows too.
            this.comments.removeAll { it.cmt_id == commentId }
            populateData(this.comments)
        }.subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { list ->
                internalSubmitList(list, commitCallback)
            }
        )
    }

    fun removeSubComment(commentId: String, subCommentId: String, commitCallback: (() -> Unit)? = null) {
        subscriptions.add(Observable.fromCallable {
            this.comments.find {
                it.cmt_id == commentId
            }?.let {
                // The matches are counted first so the total falls by exactly the number removed.
                // If no sub-comment matches, nothing changes.
                val removedCount = it.sub_comments?.count { subComment ->
                    subComment.subCommentId == subCommentId
                }
                if (removedCount != null && removedCount > 0) {
                    (it.sub_comments as MutableList<SubComment>).removeAll {
                        subComment -> subComment.subCommentId == subCommentId
                    }
                    // Example: total 4 with one match removed becomes 3. `max` keeps the total
                    // from going below 0.
                    it.sub_comment_number = max(0, it.sub_comment_number - removedCount)
                }
            }
            populateData(this.comments)
        }.subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { newList ->
                internalSubmitList(newList, commitCallback)
            }
        )
    }

    // Keeps exactly one EmptyComment, placed at the end of the list
    private fun internalSubmitList(list: List<BuzzCommentItem>, commitCallback: (() -> Unit)?) {
        val newList = mutableListOf<BuzzCommentItem>().apply {
            addAll(list.filterNot { it is BuzzCommentItem.EmptyComment })
            add(BuzzCommentItem.EmptyComment)
        }
        // The callback is wrapped in a `Runnable` for `ListAdapter`, which runs it after the new
        // list is committed, so `getPositionById` called from it sees the new rows.
        submitList(newList, commitCallback?.let { callback -> Runnable { callback() } })
    }

    /**
     * Searches the displayed rows, not the source list, for a row of any kind with this id. It
     * returns -1 if none matches, including while an update has not yet been committed.
     */
    fun getPositionById(id: String): Int {
        currentList.forEachIndexed { index, item ->
            if (item.id == id) {
                return index
            }
        }
        return -1
    }

    private fun populateData(items: List<BuzzListCommentItem>): List<BuzzCommentItem> {
        // Each source item becomes, in order: its `Comment` row, an optional `MoreSubComment` row,
        // then one row per loaded sub-comment. Null text fields become empty strings.
        return items
            .map { buzzListCommentItem ->
                mutableListOf<BuzzCommentItem>().apply {
                    val commentItem = BuzzCommentItem.Comment(
                        buzzId,
                        buzzListCommentItem.cmt_id.orEmpty(),
                        buzzListCommentItem.user_id.orEmpty(),
                        buzzListCommentItem.user_name.orEmpty(),
                        buzzListCommentItem.gender,
                        buzzListCommentItem.cmt_val.orEmpty(),
                        buzzListCommentItem.cmt_time.orEmpty(),
                        buzzListCommentItem.can_delete == 1,
                        buzzListCommentItem.isApproved() == 1
                    )
                    add(commentItem)

                    // When `sub_comments` is null, neither a "more" row nor sub-comment rows are
                    // added, even if `sub_comment_number` is above 0.
                    buzzListCommentItem.sub_comments?.let { subCommentItems ->
                        if (buzzListCommentItem.sub_comment_number > subCommentItems.size) {
                            // Takes the smallest time string in string order, and `!!` throws if
                            // any loaded sub-comment has a null time. With a non-null empty list
                            // and a total of 3, the row is still added, with time "".
                            val time = subCommentItems.minByOrNull { it.time!! }?.time.orEmpty()
                            add(BuzzCommentItem.MoreSubComment(buzzId, buzzListCommentItem.cmt_id.orEmpty(), time))
                        }

                        val subComments = subCommentItems.map { subBuzzListComment ->
                            BuzzCommentItem.SubComment(
                                buzzId,
                                buzzListCommentItem.cmt_id.orEmpty(),
                                subBuzzListComment.subCommentId.orEmpty(),
                                subBuzzListComment.userId.orEmpty(),
                                subBuzzListComment.userName.orEmpty(),
                                subBuzzListComment.gender,
                                subBuzzListComment.value.orEmpty(),
                                subBuzzListComment.time.orEmpty(),
                                subBuzzListComment.canDelete,
                                subBuzzListComment.isApprove() == 1
                            )
                        }
                        // Sub-comments keep their list order, so older ones prepended by
                        // `addOlderSubComments` appear directly below the "more" row.
                        addAll(subComments)
                    }
                }
            }
            .flatten()
    }
}
