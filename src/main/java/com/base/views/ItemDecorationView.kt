/*
 * Gives every item the same fixed offsets, picked by decoration type.
 */
package com.base.views

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemDecorationView(
    context: Context,
    itemOffsetId: Int? = null,
    itemOffset: Int? = null,
    private var type: DecorationType? = null
) : RecyclerView.ItemDecoration() {

    enum class DecorationType {
        ALL, ONLY_BOTTOM, GRID
    }

    /**
     * An explicit pixel offset wins over the dimension resource id; with neither, offsets are 0.
     */
    private var mItemOffset = itemOffset ?: itemOffsetId?.let { context.resources.getDimensionPixelSize(it) } ?: 0

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        // A null type falls to the else branch and pads all four sides. GRID with offset 16 pads
        // 16 sideways and 8 vertically, so rows sit 16 apart but adjacent columns 32 apart.
        when (type) {
            DecorationType.GRID -> {
                outRect.set(
                    mItemOffset,
                    mItemOffset / 2,
                    mItemOffset,
                    mItemOffset / 2
                )
            }
            DecorationType.ONLY_BOTTOM -> {
                outRect.set(0, 0, 0, mItemOffset)
            }
            else -> {
                outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset)
            }
        }
    }
}
