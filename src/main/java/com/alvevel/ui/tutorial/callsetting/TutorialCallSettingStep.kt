/*
 * Runs the call-setting tutorial as a three-page DisableSwipeViewPager that fills the frame.
 * targetIndex tracks the selected page, so the overlay and the button handling follow the page. Ok
 * and hole clicks advance through the pages, and finishing or closing reports action 1 to the
 * callback. Each page change adjusts swiping, realigns the save button to rect 3 on page 1, and
 * reports action 3.
 */
package com.alvevel.ui.tutorial.callsetting

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.viewpager.widget.ViewPager

import com.alvevel.R
import com.alvevel.customview.DisableSwipeViewPager
import com.alvevel.customview.SwipeDirection
import com.alvevel.ui.tutorial.Overlay
import com.alvevel.ui.tutorial.Style
import com.alvevel.ui.tutorial.TutorialStep

class TutorialCallSettingStep : TutorialStep(), ViewPager.OnPageChangeListener {
    /**
     * Null until onContentCreated runs.
     */
    private var viewPager: DisableSwipeViewPager? = null
    private val layoutRes = R.layout.layout_tutorial
    override fun getLayoutRes(): Int = layoutRes

    /**
     * The cast requires the root of layout_tutorial to be a DisableSwipeViewPager.
     */
    override fun onContentCreated(view: View) {
        viewPager = (view as DisableSwipeViewPager).apply {
            adapter = TutorialCallSettingAdapter({
                // The ok lambda advances one page on pages 0 and 1, and reports action 1 on page
                // 2. The close lambda always reports action 1.
                when(targetIndex) {
                    0, 1 -> {
                        this@TutorialCallSettingStep.viewPager?.let {
                            it.currentItem = it.currentItem.inc()
                        }
                    }
                    2 -> {
                        callBack?.action(1, targetIndex)
                    }
                }
            }, {
                callBack?.action(1, targetIndex)
            })
        }
        viewPager?.addOnPageChangeListener(this)
        // Swiping starts disabled, so the first page change can only come from a button.
        viewPager?.setSwipeDirection(SwipeDirection.NONE)
    }

    override fun createLayoutParam(): ViewGroup.LayoutParams? {
        return ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * On page 1 the overlay also accepts clicks on itself, not only on the hole.
     */
    override fun getOverlay(): Overlay? {
        return if (targetIndex == 1) {
            super.getOverlay()?.setStyle(Style.RECTANGLE)?.setHasEventClickOnOverlay(true)
        } else {
            super.getOverlay()?.setStyle(Style.RECTANGLE)
        }
    }

    /**
     * On page 1 an extra no-hole overlay covers rects[3], so init must have been given at least
     * four targets.
     */
    override fun getSubOverlay(): MutableList<Overlay?>? {
        return if (targetIndex == 1) {
            mutableListOf<Overlay?>().apply {
                add(
                    Overlay()
                        .setRectTarget(rects!![3])
                        .setStyle(Style.NO_HOLE)
                )
            }
        } else {
            super.getSubOverlay()
        }
    }

    /**
     * A hole click on page 1 advances the pager the same way the ok button does.
     */
    override fun onHoleClick() {
        when (targetIndex) {
            1 -> {
                this@TutorialCallSettingStep.viewPager?.let {
                    it.currentItem = it.currentItem.inc()
                }
            }
        }
    }

    /**
     * Moves the save button so its left edge is at rect.left and its bottom edge is at
     * rect.bottom. Example: bottom=900 with a button height of 120 gives y=780.
     */
    override fun update(step: Int, rect: Rect) {
        if (step == 1) {
            val buttonOk = viewPager?.findViewById<Button>(R.id.btTutorialSave)
            if (buttonOk != null) {
                buttonOk.x = rect.left.toFloat()
                buttonOk.y = (rect.bottom.toFloat() - buttonOk.height)
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    /**
     * targetIndex is set before anything else so getOverlay and the lambdas see the new page. Page
     * 1 allows right swipes and aligns the save button. Page 2 enables swiping. Action 3 is always
     * reported last with the new index.
     */
    override fun onPageSelected(position: Int) {
        targetIndex = position
        when (position) {
            1 -> {
                viewPager?.setSwipeDirection(SwipeDirection.RIGHT)
                rects?.get(3)?.let {
                    update(1, it)
                }
            }
            2 -> {
                viewPager?.setCanSwipe(true)
            }
        }
        callBack?.action(3, targetIndex)
    }
}
