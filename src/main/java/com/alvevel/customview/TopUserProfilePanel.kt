/*
 * A LinearLayout that inflates its panel layout into itself and acts as the click listener for
 * five child views. Each tap is matched to its child and forwarded to one OnTopPanelListener
 * method, and taps before setListener is called are dropped. The gift button is shown or hidden
 * once, at construction, from ReviewPrefs. setTextAlerted and setTextAlert switch the online-alert
 * label between its two strings.
 */
package com.alvevel.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alvevel.R
import com.alvevel.prefers.ReviewPrefs

class TopUserProfilePanel : LinearLayout, View.OnClickListener {

    private var listener: OnTopPanelListener? = null

    /**
     * Passing true to inflate attaches the layout's views under this LinearLayout, which lets the
     * findViewById calls below find them.
     */
    constructor(context: Context) : super(context){
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.item_user_profile_top_panel, this, true)

        findViewById<TextView>(R.id.sendGiftUserProfile).setOnClickListener(this)
        findViewById<TextView>(R.id.tvOnlineAlert).setOnClickListener(this)
        findViewById<TextView>(R.id.tvBlockUser).setOnClickListener(this)
        findViewById<TextView>(R.id.reportUser).setOnClickListener(this)
        findViewById<ImageView>(R.id.blankView).setOnClickListener(this)

        // The gift button shows only when review mode is turned off and gift display is not: true
        // and false gives VISIBLE, and any other pair gives GONE. The prefs are read once, so
        // later changes need a new panel.
        if (ReviewPrefs.get().isTurnOffReviewMode()
            && !ReviewPrefs.get().isTurnOffShowGift()) {
            findViewById<TextView>(R.id.sendGiftUserProfile).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.sendGiftUserProfile).visibility = View.GONE
        }

    }
    /**
     * This constructor is used for XML inflation and repeats the one-argument setup exactly, so a
     * change to the wiring must go into all three constructors.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.item_user_profile_top_panel, this, true)

        findViewById<TextView>(R.id.sendGiftUserProfile).setOnClickListener(this)
        findViewById<TextView>(R.id.tvOnlineAlert).setOnClickListener(this)
        findViewById<TextView>(R.id.tvBlockUser).setOnClickListener(this)
        findViewById<TextView>(R.id.reportUser).setOnClickListener(this)
        findViewById<ImageView>(R.id.blankView).setOnClickListener(this)

        if (ReviewPrefs.get().isTurnOffReviewMode()
            && !ReviewPrefs.get().isTurnOffShowGift()) {
            findViewById<TextView>(R.id.sendGiftUserProfile).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.sendGiftUserProfile).visibility = View.GONE
        }
    }
    /**
     * Runs the same setup again, with a default style attribute passed to LinearLayout.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.item_user_profile_top_panel, this, true)

        findViewById<TextView>(R.id.sendGiftUserProfile).setOnClickListener(this)
        findViewById<TextView>(R.id.tvOnlineAlert).setOnClickListener(this)
        findViewById<TextView>(R.id.tvBlockUser).setOnClickListener(this)
        findViewById<TextView>(R.id.reportUser).setOnClickListener(this)
        findViewById<ImageView>(R.id.blankView).setOnClickListener(this)

        if (ReviewPrefs.get().isTurnOffReviewMode()
            && !ReviewPrefs.get().isTurnOffShowGift()) {
            findViewById<TextView>(R.id.sendGiftUserProfile).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.sendGiftUserProfile).visibility = View.GONE
        }
    }

    /**
     * Replaces any earlier listener; only one receives callbacks.
     */
    fun setListener(listener: OnTopPanelListener){
        this.listener = listener
    }

    /**
     * Matches the clicked view by equality against each child looked up again; a view that matches
     * none is ignored, and a gift button that is GONE cannot be tapped.
     */
    override fun onClick(view: View?) {
        if (view == findViewById<TextView>(R.id.sendGiftUserProfile)) {
            listener?.onGift()
        }else if (view == findViewById<TextView>(R.id.tvOnlineAlert)){
            listener?.onOnlineAlert()
        }else if (view == findViewById<TextView>(R.id.tvBlockUser)){
            listener?.onBlock()
        }else if (view == findViewById<TextView>(R.id.reportUser)){
            listener?.onReport()
        }else if (view == findViewById<ImageView>(R.id.blankView)){
            // A tap on blankView reports a close.
            listener?.onClose()
        }
    }


    /**
     * Shows the already-alerted label; the panel keeps no flag, so the caller must track which
     * label is set.
     */
    fun setTextAlerted(){
        findViewById<TextView>(R.id.tvOnlineAlert).setText(R.string.settings_online_alerted)
    }

    fun setTextAlert(){
        findViewById<TextView>(R.id.tvOnlineAlert).setText(R.string.settings_online_alert)
    }


    /**
     * Has one callback per clickable child, each called from onClick on the UI thread.
     */
    interface OnTopPanelListener {
        fun onGift()
        fun onOnlineAlert()
        fun onBlock()
        fun onReport()
        fun onClose()
    }
}
