/*
 * Lets the user swipe a notification row sideways to dismiss it. A ViewDragHelper, created on
 * attach, decides whether to intercept touches and drags any child. On release the callback either
 * slides this whole layout off by the child's width and hides it, or settles the rl_notification
 * child back to x = 0. The helper must exist before touches arrive or computeScroll runs, and
 * returnLeft needs mView, which onFinishInflate finds by id.
 */
package com.alvevel.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.customview.widget.ViewDragHelper
import com.alvevel.alvevel.R
import android.widget.RelativeLayout

class NotiSwipeRelativeLayout(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    private val SENSITIVITY = 1.0f
    private val SWIPE_VELOCITY_THRESHOLD = 1000
    private var mDragHelper: ViewDragHelper? = null
    private var mView: View? = null
    var newLeft = 0
        private set
    /**
     * Last horizontal step seen while dragging; its sign gives the fling direction on release.
     */
    private var mDx = 0

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mDragHelper = ViewDragHelper.create(this, SENSITIVITY, DragHelperCallback())
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mView = findViewById(R.id.rl_notification)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return mDragHelper!!.shouldInterceptTouchEvent(ev)
    }

    fun getDragHelper(): ViewDragHelper? {
        return mDragHelper
    }

    fun returnLeft() {
        // Starts settling the child back to x = 0 at its current top; computeScroll then advances
        // the motion frame by frame.
        if (mDragHelper!!.smoothSlideViewTo(mView!!, 0, mView!!.top)) {
            postInvalidateOnAnimation()
        }
    }

    override fun computeScroll() {
        if (mDragHelper!!.continueSettling(true)) {
            postInvalidateOnAnimation()
        }
    }

    inner class DragHelperCallback : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return true
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            // Returning left unchanged leaves horizontal dragging unbounded; the position and step
            // are saved for onViewReleased.
            mDx = dx
            newLeft = left
            return left
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val child = releasedChild.width
            val center = child / 2

            // Velocity is in pixels per second: a fling faster than 1000 px/s dismisses in the
            // direction of the last drag step, whatever the position.
            if (Math.abs(xvel) > SWIPE_VELOCITY_THRESHOLD) {
                if (mDx >= 0) {
                    if (releasedChild.visibility == View.VISIBLE) {
                        deleteNotification(child)
                    }
                } else {
                    if (releasedChild.visibility == View.VISIBLE) {
                        deleteNotification(-child)
                    }
                }
            } else {
                // On a slow release, position decides. With a 400 px wide child the centre is 200,
                // so left at 210 dismisses to the right and right at 190 to the left. Otherwise
                // the child slides back only if it moved more than 15 px.
                if (releasedChild.left >= center) {
                    deleteNotification(child)
                } else if (releasedChild.right <= center) {
                    deleteNotification(-child)
                } else {
                    if (Math.abs(newLeft) > 15) {
                        returnLeft()
                    }
                }
            }
        }

        private fun deleteNotification(translationX: Int) {
            // Animates this whole layout, not just the dragged child, then hides it and resets its
            // translation to 0.
            animate().translationX(translationX.toFloat()).withEndAction {
                visibility = View.GONE
                this@NotiSwipeRelativeLayout.translationX = 0F
            }.start()
        }
    }
}
