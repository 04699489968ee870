/*
 * Models the rows of a buzz's comment list as a sealed hierarchy: a shared empty placeholder,
 * top-level comments, replies that also carry their parent comment id, and a load-more marker for
 * one comment's replies. Every variant stores its own id in the protected _id slot, and id reads
 * it unless a subclass overrides it. Equality requires the exact runtime class plus all nine
 * constructor values; SubComment also compares its parent id.
 */
package com.alvevel.ui.screens.buzzdetail.model

import com.alvevel.UserConst

sealed class BuzzCommentItem private constructor(
        val buzzId: String,
        protected val _id: String,
        val userId: String,
        val username: String,
        val gender: Int,
        val content: String,
        val time: String,
        val canDelete: Boolean,
        val isApproved: Boolean
) {
    /**
     * Defaults to the stored id; only MoreSubComment overrides it.
     */
    open val id: String
        get() = _id

    /**
     * A singleton with empty strings and isApproved true, so every reference is the same instance
     * and equals returns at its identity check.
     */
    object EmptyComment : BuzzCommentItem("", "", "", "", UserConst.NO_GENDER, "", "", false, true)

    class Comment(buzzId: String,
                  commentId: String,
                  userId: String,
                  username: String,
                  gender: Int,
                  content: String,
                  time: String,
                  canDelete: Boolean,
                  isApproved: Boolean) : BuzzCommentItem(buzzId, commentId, userId, username, gender, content, time, canDelete, isApproved)

    /**
     * The second argument is the parent comment's id, kept in commentId, while the reply's own id
     * goes into the shared id slot.
     */
    class SubComment(buzzId: String,
                     val commentId: String,
                     subCommentId: String,
                     userId: String,
                     username: String,
                     gender: Int,
                     content: String,
                     time: String,
                     canDelete: Boolean,
                     isApproved: Boolean) : BuzzCommentItem(buzzId, subCommentId, userId, username, gender, content, time, canDelete, isApproved) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            // Delegates the class check and the nine shared fields to the base equals before
            // comparing the parent id.
            if (!super.equals(other)) return false

            other as SubComment

            if (commentId != other.commentId) return false

            return true
        }

        override fun hashCode(): Int {
            var result = super.hashCode()
            result = 31 * result + commentId.hashCode()
            return result
        }
    }

    /**
     * The comment id is stored in the id slot and re-exposed as commentId. timeStamp takes no part
     * in equals or hashCode, so two markers that differ only in it compare equal.
     */
    class MoreSubComment(buzzId: String, commentId: String, val timeStamp: String) :
            BuzzCommentItem(buzzId, commentId, "", "", UserConst.NO_GENDER, "", "", false, true) {
        val commentId: String
            get() = _id

        /**
         * Prefixes the buzz id, e.g. buzz "b1" and comment "c9" give "b1_c9", so the marker's id
         * differs from that of the Comment row whose id is "c9".
         */
        override val id: String
            get() = "${buzzId}_$_id"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact runtime class, so a Comment and a SubComment holding identical values
        // never compare equal.
        if (javaClass != other?.javaClass) return false

        other as BuzzCommentItem

        if (buzzId != other.buzzId) return false
        if (_id != other._id) return false
        if (userId != other.userId) return false
        if (username != other.username) return false
        if (gender != other.gender) return false
        if (content != other.content) return false
        if (time != other.time) return false
        if (canDelete != other.canDelete) return false
        if (isApproved != other.isApproved) return false

        return true
    }

    /**
     * Mixes the same nine fields that equals compares, using the 31-multiplier form, so equal
     * items get equal hashes; gender is an Int and is added directly.
     */
    override fun hashCode(): Int {
        var result = buzzId.hashCode()
        result = 31 * result + _id.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + username.hashCode()
        result = 31 * result + gender
        result = 31 * result + content.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + canDelete.hashCode()
        result = 31 * result + isApproved.hashCode()
        return result
    }
}
