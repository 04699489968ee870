package com.base.custom.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper
import kotlin.math.abs

/**
 * A layout whose content (its first child) can be dragged sideways. Let go past the clamp (half the
 * width) or flung, the content slides out and onSwipeClampReached is heard; otherwise it slides
 * back and sticks to its edges again (onLeftStickyEdge after a drag to the right,
 * onRightStickyEdge after a drag to the left). A tap that is not a drag still reaches the
 * content's click listener.
 */
class SwipeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface OnSwipeListener {
        fun onTouchBegin(swipeLayout: SwipeLayout)
        fun onBeginSwipe(swipeLayout: SwipeLayout, moveToRight: Boolean)
        fun onTouchReleased(swipeLayout: SwipeLayout)
        fun onLeftStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean)
        fun onRightStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean)
        fun onSwipeClampReached(swipeLayout: SwipeLayout, moveToRight: Boolean)
    }

    private var swipeListener: OnSwipeListener? = null
    private var isSwiping = false
    private var settleCallback: (() -> Unit)? = null

    private val dragHelper = ViewDragHelper.create(this, 1.0f, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean = child == content

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int = left

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int = child.top

        override fun getViewHorizontalDragRange(child: View): Int = width

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            if (!isSwiping && left != 0) {
                isSwiping = true
                swipeListener?.onBeginSwipe(this@SwipeLayout, left > 0)
            }
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val moveToRight = releasedChild.left > 0
            val clampReached = abs(releasedChild.left) > width / 2 ||
                    (abs(xvel) > FLING_VELOCITY && (xvel > 0) == moveToRight && releasedChild.left != 0)
            if (clampReached) {
                settleTo(releasedChild, if (moveToRight) width else -width) {
                    swipeListener?.onSwipeClampReached(this@SwipeLayout, moveToRight)
                }
            } else {
                settleTo(releasedChild, 0) {
                    if (moveToRight) {
                        swipeListener?.onLeftStickyEdge(this@SwipeLayout, moveToRight)
                    } else {
                        swipeListener?.onRightStickyEdge(this@SwipeLayout, moveToRight)
                    }
                }
            }
            isSwiping = false
        }
    })

    private val content: View?
        get() = if (childCount > 0) getChildAt(0) else null

    fun setOnSwipeListener(listener: OnSwipeListener?) {
        swipeListener = listener
    }

    /**
     * Puts the content back in place at once.
     */
    fun reset() {
        dragHelper.abort()
        settleCallback = null
        isSwiping = false
        content?.let { it.offsetLeftAndRight(-it.left) }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = dragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        return true
    }

    // Begin and release are heard here, so a tap that the content takes is heard as well.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            swipeListener?.onTouchBegin(this)
        }
        val handled = super.dispatchTouchEvent(ev)
        if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) {
            swipeListener?.onTouchReleased(this)
        }
        return handled
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation()
        } else {
            settleCallback?.let {
                settleCallback = null
                it()
            }
        }
    }

    private fun settleTo(child: View, left: Int, onSettled: () -> Unit) {
        settleCallback = onSettled
        if (dragHelper.settleCapturedViewAt(left, child.top)) {
            postInvalidateOnAnimation()
        } else {
            settleCallback = null
            onSettled()
        }
    }

    companion object {
        private const val FLING_VELOCITY = 1000f
    }
}
