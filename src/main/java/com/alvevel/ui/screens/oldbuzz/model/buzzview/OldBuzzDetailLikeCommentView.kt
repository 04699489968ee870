/*
 * Inflates the like and comment counter row for the buzz detail screen and binds it to an
 * OldBuzzDetailLikeComment. The like counter shows numLike with an icon that reflects isLike.
 * Tapping it reports the buzz id and the current like state to onLikeBuzz, which owns the actual
 * like or unlike. After one tap the counter stops responding until fillDataBuzzDetailLikeComment
 * binds again.
 */
package com.alvevel.ui.screens.oldbuzz.model.buzzview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alvevel.R
import com.alvevel.extensions.getAppContext
import com.alvevel.ui.screens.oldbuzz.model.objectholder.OldBuzzDetailLikeComment

class OldBuzzDetailLikeCommentView : RelativeLayout {
    constructor(context: Context?) : super(context) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    fun initView(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.item_old_buzz_detail_like_comment, this)
        context?.let {
            // Only applied when a context is given; the row is full width with a fixed height
            // taken from the list_height dimension.
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, context.resources.getDimension(R.dimen.list_height).toInt())
        }
    }

    fun fillDataBuzzDetailLikeComment(buzzDetailLikeComment: OldBuzzDetailLikeComment,
                                              onLikeBuzz: (String, Int) -> Unit) {

        findViewById<TextView>(R.id.frame_like_number_list_buzz).text = buzzDetailLikeComment.numLike.toString()
        findViewById<TextView>(R.id.frame_comment_number_list_buzz).text = buzzDetailLikeComment.numComment.toString()
        // isLike 0 selects the unlike icon and any other value selects the like icon, drawn to the
        // left of the count.
        if (buzzDetailLikeComment.isLike == 0 ) {
            findViewById<TextView>(R.id.frame_like_number_list_buzz).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unlike_timeline, 0, 0, 0)
            findViewById<TextView>(R.id.frame_like_number_list_buzz).setTextColor(ContextCompat.getColor(getAppContext(), R.color.text_count_like))
        } else {
            findViewById<TextView>(R.id.frame_like_number_list_buzz).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_timeline, 0, 0, 0)
            findViewById<TextView>(R.id.frame_like_number_list_buzz).setTextColor(ContextCompat.getColor(getAppContext(), R.color.text_count_like))
        }

        // Unapproved buzzes (isApproved 0) ignore the tap. Otherwise the callback gets the isLike
        // value from binding time, for example ("id", 0) for a buzz not yet liked, and then the
        // listener removes itself, so a second tap before the next bind does nothing.
        findViewById<TextView>(R.id.frame_like_number_list_buzz).setOnClickListener {
            if (buzzDetailLikeComment.isApproved == 0) {
                return@setOnClickListener
            }
            onLikeBuzz(buzzDetailLikeComment.buzzId, buzzDetailLikeComment.isLike)
            findViewById<TextView>(R.id.frame_like_number_list_buzz).setOnClickListener(null)
        }
    }

}
