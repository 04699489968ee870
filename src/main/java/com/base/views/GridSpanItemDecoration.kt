/*
 * Spaces GridLayoutManager items by their column position, so gaps between neighbours add up to
 * the full spacing. When either the layout manager or the item's layout params are not grid types,
 * the inner chain yields null and the rect is emptied.
 */
package com.base.views

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpanItemDecoration(
    private val spacing: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        parent.layoutManager?.let { it as? GridLayoutManager }?.run {
            view.layoutParams?.let { it as? GridLayoutManager.LayoutParams }?.run {
                val spanIndex: Int = this.spanIndex
                val spanSize: Int = this.spanSize
                // With spacing 10 and spanCount 3, columns get left/right 10/5, 5/5, 5/10, giving
                // 10 between columns; without edges the outer sides become 0. Odd spacing loses a
                // pixel to integer division: 9 gives 4 per side.
                if (includeEdge) {
                    outRect.left =
                        if (spanIndex == 0) spacing else spacing / 2

                    // True when the item reaches the last column; a full-width item gets both
                    // outer values.
                    outRect.right =
                        if (spanIndex + spanSize == spanCount) spacing else spacing / 2

                    outRect.top = spacing / 2
                    outRect.bottom = spacing / 2
                } else {
                    outRect.left =
                        if (spanIndex == 0) 0 else spacing / 2

                    outRect.right =
                        if (spanIndex + spanSize == spanCount) 0 else spacing / 2

                    outRect.top = spacing / 2
                    outRect.bottom = spacing / 2
                }
            }
        } ?: kotlin.run {
            outRect.setEmpty()
        }
    }

}
