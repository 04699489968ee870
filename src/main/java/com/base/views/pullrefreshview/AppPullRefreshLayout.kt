package com.base.views.pullrefreshview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * A list (recyclerView) that is refreshed by pulling it down: the pull runs the block given to
 * setOnAppRefresh, and the spinner shows until setRefreshing(false).
 */
class AppPullRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    val recyclerView: AppRecyclerView = AppRecyclerView(context)

    init {
        addView(recyclerView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) {
        recyclerView.layoutManager = layoutManager
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        recyclerView.adapter = adapter
    }

    fun setOnAppScrollListener(listener: OnAppScrollListener?) {
        recyclerView.setOnAppScrollListener(listener)
    }

    fun setOnAppRefresh(onRefresh: () -> Unit) {
        setOnRefreshListener { onRefresh() }
    }
}
