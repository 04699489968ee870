package com.base.views.pullrefreshview

import androidx.recyclerview.widget.RecyclerView

/**
 * What a list reports while it scrolls: the visible positions on every scroll, reaching its top or
 * bottom when it stops, and the start of a fling towards either end.
 */
interface OnAppScrollListener {
    fun onTop(recyclerView: RecyclerView)
    fun onBottom(recyclerView: RecyclerView)
    fun onScollerBottomFling()
    fun onScrollerTopFling()
    fun onScroll(recyclerView: RecyclerView, firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int)
}
