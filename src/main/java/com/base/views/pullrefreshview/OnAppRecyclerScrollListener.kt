package com.base.views.pullrefreshview

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView scroll listener that reports as OnAppScrollListener does. onScroll gets the first
 * and last visible positions (of a linear or grid layout) and the item count after every scroll;
 * each report is optional.
 */
abstract class OnAppRecyclerScrollListener : RecyclerView.OnScrollListener(), OnAppScrollListener {
    private var lastDy = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy != 0) lastDy = dy
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        onScroll(
            recyclerView,
            layoutManager.findFirstVisibleItemPosition(),
            layoutManager.findLastVisibleItemPosition(),
            layoutManager.itemCount
        )
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        when (newState) {
            RecyclerView.SCROLL_STATE_SETTLING -> if (lastDy > 0) onScollerBottomFling() else if (lastDy < 0) onScrollerTopFling()
            RecyclerView.SCROLL_STATE_IDLE -> {
                if (!recyclerView.canScrollVertically(-1)) onTop(recyclerView)
                if (!recyclerView.canScrollVertically(1)) onBottom(recyclerView)
            }
        }
    }

    override fun onScroll(recyclerView: RecyclerView, firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int) {}

    override fun onTop(recyclerView: RecyclerView) {}

    override fun onBottom(recyclerView: RecyclerView) {}

    override fun onScollerBottomFling() {}

    override fun onScrollerTopFling() {}
}
