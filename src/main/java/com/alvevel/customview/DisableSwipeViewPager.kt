/*
 * Lets a ViewPager block paging entirely, or in one horizontal direction only. Every touch passes
 * through isSwipeAllowed before reaching the normal ViewPager handling. The start x of each
 * gesture is recorded on ACTION_DOWN, and later moves are compared against it.
 */
package com.alvevel.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class DisableSwipeViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewPager(context, attrs) {

    private var initialXValue: Float = 0f
    private var direction: SwipeDirection = SwipeDirection.ALL

    /**
     * true maps to ALL and false maps to NONE, replacing any one-way direction set before.
     */
    fun setCanSwipe(canSwipe: Boolean) {
        direction = if (canSwipe) {
            SwipeDirection.ALL
        } else {
            SwipeDirection.NONE
        }
    }

    /**
     * When the swipe is disallowed, the pager neither intercepts nor consumes the event, so the
     * page does not move.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return isSwipeAllowed(ev) && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return isSwipeAllowed(ev) && super.onTouchEvent(ev)
    }

    private fun isSwipeAllowed(event: MotionEvent?): Boolean {
        if (direction == SwipeDirection.ALL) return true

        if (direction == SwipeDirection.NONE)
        //disable any swipe
            return false

        // Recording the start x here is what lets the move check below tell the gesture's
        // direction.
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            initialXValue = event.x
            return true

        }
        if (event != null && event.action == MotionEvent.ACTION_MOVE) {

            try {
                val diff = event.x - initialXValue

                // The diff is measured from the gesture start. Starting at x 100 and moving to 150
                // gives 50, which is blocked under RIGHT; moving to 60 gives -40, which is blocked
                // under LEFT.
                if (diff > 0 && direction == SwipeDirection.RIGHT || diff < 0 && direction == SwipeDirection.LEFT) {
                    return false
                }

                //else do nothing

            } catch (exception: Exception) {
                exception.printStackTrace()
            }

        }
        return true

    }

    fun setSwipeDirection(direction: SwipeDirection) {
        this.direction = direction

    }
}
