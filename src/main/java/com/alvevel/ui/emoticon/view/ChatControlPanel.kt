/*
 * Attaches a ChatControlAdapter, built from the listener, to the given ViewPager; the pager shows
 * nothing from this panel until initView runs.
 */
package com.alvevel.ui.emoticon.view

import android.content.Context
import androidx.viewpager.widget.ViewPager
import com.alvevel.ui.emoticon.adapter.ChatControlAdapter
import com.alvevel.ui.emoticon.model.OnChatControlListener

class ChatControlPanel(
        var context: Context?,
        var pager: ViewPager,
        var listener: OnChatControlListener) {
    private var adapter: ChatControlAdapter? = null

    fun initView() {
        // The adapter is built only once, so later initView calls keep the first listener even if
        // the listener property was reassigned.
        if (null == adapter)
            adapter = ChatControlAdapter(listener)

        pager.adapter = adapter
    }
}
