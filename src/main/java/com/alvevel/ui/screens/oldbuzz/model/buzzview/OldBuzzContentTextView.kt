/*
 * Inflates a text-buzz card and binds it to an OldBuzzContentText. fillDataBuzzText shows the buzz
 * text, shows an approval-status label while the buzz is unapproved, and forwards clicks on the
 * text with the buzz id. Clicks are ignored for unapproved buzzes and while isEnableView is false.
 */
package com.alvevel.ui.screens.oldbuzz.model.buzzview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.alvevel.R
import com.alvevel.ui.screens.oldbuzz.model.objectholder.OldBuzzContentText

class OldBuzzContentTextView : FrameLayout {

    /**
     * Checked when the text is clicked, so it can be toggled after binding.
     */
    var isEnableView: Boolean = true

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }


    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    fun initView(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.item_old_buzz_content_text, this)
    }

    fun fillDataBuzzText(buzzContentText: OldBuzzContentText,
                                 onBuzzContentTextClick: (String) -> Unit,
                                 isBuzzDetail: Boolean = false,
                                 onReport: () -> Unit) {

        // isApproved 0 means pending: the status label appears, and any other value hides it.
        if (buzzContentText.isApproved == 0) {
            findViewById<TextView>(R.id.buzz_status_approve).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.buzz_status_approve).visibility = View.GONE
        }
        findViewById<TextView>(R.id.buzz_status).text = buzzContentText.buzzValue
        // The listener is replaced on each bind. Its checks run at click time, so a pending buzz,
        // or one clicked after isEnableView turns false, never calls onBuzzContentTextClick.
        findViewById<TextView>(R.id.buzz_status).setOnClickListener {
            if (buzzContentText.isApproved == 0 || !isEnableView) {
                return@setOnClickListener
            }
            onBuzzContentTextClick(buzzContentText.buzzId)
        }
    }

}
