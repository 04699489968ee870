/*
 * Inflates a comment-input row and binds it to a BuzzListItem. fillCommentData sets the row's hint
 * text and its click handler, and it must run after construction because it finds the inflated
 * TextView by id. The click is forwarded to onCommentClick only for an approved item (isApproved()
 * not 0) while isEnableView is true. The hint shows the item's comment points to anyone but the
 * author.
 */
package com.alvevel.ui.screens.oldbuzz.model.buzzview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.buzz.model.BuzzListItem
import java.text.MessageFormat

class OldBuzzCommentView : LinearLayout {

    constructor(context: Context?) : super(context) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }


    /**
     * Every constructor calls this, so the children exist before fillCommentData looks them up;
     * inflating with this as root attaches them directly to the layout.
     */
    fun initView(context: Context?) {
        LayoutInflater.from(context)
                .inflate(R.layout.item_old_buzz_comment, this)
    }

    fun fillCommentData(buzzListItem: BuzzListItem, onCommentClick: () -> Unit,
                                isEnableView: Boolean = true) {
        // The listener is replaced on every bind, so a reused row never fires for an item it
        // showed earlier, and both conditions are checked against the values captured at bind
        // time.
        findViewById<TextView>(R.id.tv_buzz_item_input_comment).setOnClickListener {
            if(buzzListItem.isApproved()!=0 && isEnableView) {
                onCommentClick()
            }
        }
        // For example, comment_buzz_point 5 with a viewer who is not the author gives the point
        // hint with 5 formatted in by MessageFormat; 0 points, or the author viewing their own
        // buzz, gives the plain hint.
        if (buzzListItem.comment_buzz_point > 0 && UserPrefs.get().userId != buzzListItem.user_id) {
            findViewById<TextView>(R.id.tv_buzz_item_input_comment).text = MessageFormat.format(MyApplication.get().resources.getString(R.string.timeline_comment_point_hint),
                    buzzListItem.comment_buzz_point)
        } else {
            findViewById<TextView>(R.id.tv_buzz_item_input_comment).text = MyApplication.get().resources.getString(R.string.timeline_comment_hint)
        }
    }

}
