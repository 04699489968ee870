/*
 * Calls an optional callback for each touch event reaching this layout, then dispatches the event
 * normally. The callback has no way to consume or alter the event.
 */
package com.alvevel.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

class DispatchTouchLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var onDispatchTouchListener: (() -> Unit)? = null

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Runs before children see the event, and its result does not affect dispatch.
        onDispatchTouchListener?.invoke()
        return super.dispatchTouchEvent(ev)
    }
}
