/*
 * Runs an optional callback each time a touch event arrives at this layout, before normal dispatch
 * to its children. The callback cannot change how the event is handled.
 */
package com.alvevel.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

class DispatchTouchConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    var onDispatchTouchEvent: (() -> Unit)? = null

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Fires for every event, including moves, not only for the first touch.
        onDispatchTouchEvent?.invoke()
        return super.dispatchTouchEvent(ev)
    }
}
