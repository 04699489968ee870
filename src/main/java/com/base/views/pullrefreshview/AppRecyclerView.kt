/*
 * Keeps at most one wrapper registered: each call to setOnAppScrollListener removes the previous
 * wrapper, then registers a new one that forwards every report to the given listener, or none when
 * it is null.
 */
package com.base.views.pullrefreshview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that reports its scrolling to one OnAppScrollListener.
 */
class AppRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var appScrollListener: OnAppRecyclerScrollListener? = null

    fun setOnAppScrollListener(listener: OnAppScrollListener?) {
        // Removed first so that setting a listener again does not leave the old one reporting as
        // well.
        appScrollListener?.let { removeOnScrollListener(it) }
        appScrollListener = listener?.let {
            object : OnAppRecyclerScrollListener() {
                /**
                 * The wrapper turns RecyclerView scroll events into these reports; each override
                 * just hands them on.
                 */
                override fun onScroll(recyclerView: RecyclerView, firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int) =
                    it.onScroll(recyclerView, firstVisibleItemPosition, lastVisibleItemPosition, totalItemCount)

                override fun onTop(recyclerView: RecyclerView) = it.onTop(recyclerView)

                override fun onBottom(recyclerView: RecyclerView) = it.onBottom(recyclerView)

                override fun onScollerBottomFling() = it.onScollerBottomFling()

                override fun onScrollerTopFling() = it.onScrollerTopFling()
            }
        }
        appScrollListener?.let { addOnScrollListener(it) }
    }
}
