/*
 * A LinearLayout that inflates the show-more-comments layout into itself from every constructor,
 * then lets the caller attach a click action through fillData.
 */
package com.alvevel.ui.screens.oldbuzz.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.alvevel.R

class OldBuzzCommentEmptyView : LinearLayout {

    var mContext: Context? = null

    constructor(context: Context?) : super(context) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    fun initView(context: Context?) {
        mContext = context
        LayoutInflater.from(mContext).inflate(R.layout.item_old_buzz_comment_more, this)
    }

    /**
     * Works only after initView has inflated the layout, because the clickable frame is looked up
     * among this view's children; calling it again replaces the earlier listener.
     */
    fun fillData(onShowMoreComment: () -> Unit) {
        findViewById<LinearLayout>(R.id.frame_show_more_responses_list_buzz).setOnClickListener {
            onShowMoreComment.invoke()
        }
    }
}
