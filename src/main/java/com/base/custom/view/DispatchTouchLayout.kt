package com.base.custom.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Root layout of a page that wants to hear where a touch starts (to close the keyboard when the
 * touch lands outside the input, for example) before any child handles it. The position is
 * relative to this layout.
 */
class DispatchTouchLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface OnDispatchListener {
        fun onTouchDown(x: Float, y: Float)
    }

    private var dispatchListener: OnDispatchListener? = null

    fun setDispatchListener(listener: OnDispatchListener?) {
        dispatchListener = listener
    }

    fun removeDispatchListener() {
        dispatchListener = null
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            dispatchListener?.onTouchDown(ev.x, ev.y)
        }
        return super.dispatchTouchEvent(ev)
    }
}
