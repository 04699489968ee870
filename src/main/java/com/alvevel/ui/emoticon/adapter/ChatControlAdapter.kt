/*
 * Supplies a one-page ViewPager with a panel of media buttons and turns taps on them into calls on
 * the given OnChatControlListener. instantiateItem inflates the page and registers this adapter as
 * the click listener of its five buttons. onClick then routes each tap by view id. destroyItem
 * takes the page out again. The listener is a var, so a replacement set later is the one that
 * receives taps.
 */
package com.alvevel.ui.emoticon.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.alvevel.R
import com.alvevel.extensions.inflate
import com.alvevel.ui.emoticon.model.OnChatControlListener

class ChatControlAdapter(var onClick:OnChatControlListener): PagerAdapter(), View.OnClickListener{

    /**
     * getCount returns this, so the pager only asks instantiateItem for position 0.
     */
    private val NUMBER_OF_PAGE = 1

    override fun onClick(v: View?) {
        // A null view or an id not listed here falls through with no call.
        when(v?.id){
            R.id.chatBottomChooseImage -> {
                onClick.onChoosePhoto()
            }
            R.id.chatBottomChooseVideo -> {
                onClick.onChooseVideo()
            }
            R.id.chatBottomTemplate -> {
                onClick.onTemplate()
            }
            R.id.chatBottomPreviousPhoto -> {
                onClick.onPreviousPhoto()
            }
            R.id.chatBottomChooseAudio -> {
                // The audio button maps to onRecord.
                onClick.onRecord()
            }
        }
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The page key returned by instantiateItem is the page view itself, so this compares the
        // view with that key; the cast needs the page root to be a LinearLayout.
        return view == `object` as LinearLayout
    }

    override fun getCount(): Int {
        return NUMBER_OF_PAGE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = when(position) {
            0 -> container.inflate(R.layout.item_pager_media_file).also {
                it.findViewById<TextView>(R.id.chatBottomChooseImage).setOnClickListener(this)
                it.findViewById<TextView>(R.id.chatBottomChooseVideo).setOnClickListener(this)
                it.findViewById<TextView>(R.id.chatBottomTemplate).setOnClickListener(this)
                it.findViewById<TextView>(R.id.chatBottomPreviousPhoto).setOnClickListener(this)
                it.findViewById<TextView>(R.id.chatBottomChooseAudio).setOnClickListener(this)
            }
            else -> null
        }

        // The page is added at index 0 and then returned as its own key.
        container.addView(view, 0)
        return view!!
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The page is removed only when the container is a ViewPager and the key is a View.
        if (container is ViewPager && `object` is View) {
            val viewPager = container as ViewPager?
            val view = `object` as View?
            viewPager!!.removeView(view)
        }
    }
}
