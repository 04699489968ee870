/*
 * Adapts RecyclerView scroll callbacks for a LinearLayoutManager, adding the first and last
 * visible positions, the item count and whether the scroll came from a user drag.
 * onScrollStateChanged keeps the drag flag that each onScrolled call then passes on.
 */
package com.alvevel.customview

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class OnRecyclerViewScrollListener : RecyclerView.OnScrollListener() {

    /**
     * True from the start of a drag until the list goes idle; settling leaves it unchanged, so a
     * fling that follows a drag still reports fromUser true.
     */
    private var isFromUser =  false

    abstract fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int, firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int, fromUser: Boolean)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is LinearLayoutManager){
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
            val totalItemCount = layoutManager.itemCount
            onScrolled(recyclerView, dx, dy, firstVisibleItemPosition, lastVisibleItemPosition, totalItemCount, isFromUser)
        } else {
            // GridLayoutManager extends LinearLayoutManager and passes the check above; any other
            // manager throws on the first scroll.
            throw RuntimeException("Unsupported LayoutManager. Valid ones are LinearLayoutManager, GridLayoutManager")
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> isFromUser = false //在滑动状态，变为静止状态
            RecyclerView.SCROLL_STATE_DRAGGING -> isFromUser = true  //非静止状态，变为滑动状态
        }
    }
}
