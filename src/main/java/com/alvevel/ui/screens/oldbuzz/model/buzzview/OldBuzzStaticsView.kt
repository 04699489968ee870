/*
 * Inflates the like and comment counter row shown under a buzz in a list and binds it to an
 * OldBuzzStatics. fillDataBuzzStatics writes both counts and picks the like icon from isLike. It
 * then attaches two click paths: the whole row opens the buzz detail, and the like counter sends a
 * like toggle. Both paths ignore unapproved buzzes.
 */
package com.alvevel.ui.screens.oldbuzz.model.buzzview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.ui.screens.oldbuzz.model.objectholder.OldBuzzStatics

class OldBuzzStaticsView : RelativeLayout {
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
        LayoutInflater.from(context).inflate(R.layout.item_old_buzz_statics, this)
        context?.let {
            // Full width with a fixed height from the list_height dimension, set only when a
            // context is present.
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, it.resources.getDimension(R.dimen.list_height).toInt())
        }
    }

    fun fillDataBuzzStatics(buzzStatics: OldBuzzStatics,
                                    position: Int,
                                    onViewBuzzDetail: (String) -> Unit,
                                    onLikeBuzz: (String, Int) -> Unit,
                                    isEnableView:Boolean = true) {
        val appContext = MyApplication.get()
        findViewById<TextView>(R.id.frame_like_number_list_buzz).text = buzzStatics.numLike.toString()
        findViewById<TextView>(R.id.frame_comment_number_list_buzz).text = buzzStatics.numComment.toString()
        // isLike 0 shows the unlike icon; any other value shows the like icon.
        if (buzzStatics.isLike == 0 ) {
            findViewById<TextView>(R.id.frame_like_number_list_buzz).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unlike_timeline, 0, 0, 0)
            findViewById<TextView>(R.id.frame_like_number_list_buzz).setTextColor(ContextCompat.getColor(appContext, R.color.text_count_like))
        } else {
            findViewById<TextView>(R.id.frame_like_number_list_buzz).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_timeline, 0, 0, 0)
            findViewById<TextView>(R.id.frame_like_number_list_buzz).setTextColor(ContextCompat.getColor(appContext, R.color.text_count_like))
        }

        // The whole row opens the detail view with the buzz id. Unlike the like counter, this path
        // is not gated by isEnableView, only by approval.
        this.setOnClickListener {
            if (buzzStatics.isApproved == 0) {
                return@setOnClickListener
            }
            onViewBuzzDetail(buzzStatics.buzzId)
        }

        // The like counter consumes its own clicks, so a tap on it does not also open the detail
        // view. It passes the bound isLike so the receiver can decide between like and unlike, and
        // it detaches after one tap until the next bind.
        this.findViewById<TextView>(R.id.frame_like_number_list_buzz).setOnClickListener {
            if (buzzStatics.isApproved == 0||!isEnableView) {
                return@setOnClickListener
            }
            onLikeBuzz(buzzStatics.buzzId, buzzStatics.isLike)
            this.findViewById<TextView>(R.id.frame_like_number_list_buzz).setOnClickListener(null)
        }


    }
}
