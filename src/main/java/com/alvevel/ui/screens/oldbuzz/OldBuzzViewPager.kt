/*
 * A ViewPager whose touch handling can be turned off, so the user cannot swipe between pages while
 * mEnabled is false.
 */
package com.alvevel.ui.screens.oldbuzz

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class OldBuzzViewPager : ViewPager {

    /**
     * Swiping is off by default; while it is false, both touch handlers return false and pages
     * change only from code.
     */
    var mEnabled: Boolean = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (this.mEnabled) {
            super.onTouchEvent(event)
        } else false
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (this.mEnabled) {
            super.onInterceptTouchEvent(event)
        } else false
    }
}
