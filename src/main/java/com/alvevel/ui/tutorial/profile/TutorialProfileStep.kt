/*
 * A tutorial step whose content view is a DisableSwipeViewPager showing the profile tutorial
 * pages. onContentCreated must run before any paging. It stores the pager, installs the adapter
 * with callbacks that advance one page or report a close, and registers this class as the page
 * listener. Each page selection updates targetIndex, and getOverlay later uses that value to
 * choose the highlight shape.
 */
package com.alvevel.ui.tutorial.profile

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.alvevel.R
import com.alvevel.customview.DisableSwipeViewPager
import com.alvevel.ui.tutorial.Overlay
import com.alvevel.ui.tutorial.Style
import com.alvevel.ui.tutorial.TutorialStep

class TutorialProfileStep() : TutorialStep(), ViewPager.OnPageChangeListener {
    private var viewPager: DisableSwipeViewPager? = null

    override fun getLayoutRes(): Int = R.layout.layout_tutorial

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Swiping is blocked on page 0, so the user leaves it only through its buttons. From page 1
     * onward swiping is allowed.
     */
    override fun onPageSelected(position: Int) {
        if (position == 0) {
            viewPager?.setCanSwipe(false)
        } else {
            viewPager?.setCanSwipe(true)
        }
        targetIndex = position
        // The newly selected index is reported with action code 3.
        callBack?.action(3, targetIndex)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }


    override fun onContentCreated(view: View) {
        viewPager = (view as DisableSwipeViewPager)
        viewPager?.adapter = TutorialProfileAdapter({
            val viewPager = view as DisableSwipeViewPager
            // Advancing reads the current item each time. On the last page, ViewPager clamps the
            // index past the end, so the tap does not move.
            viewPager.setCurrentItem(viewPager.currentItem + 1)
        }, {
            // A close reports action code 1 together with the page the user was on.
            callBack?.action(1, targetIndex)
        })
        viewPager?.addOnPageChangeListener(this)
    }

    override fun createLayoutParam(): ViewGroup.LayoutParams {
        return ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun update(step: Int, rect: Rect) {
    }

    override fun onHoleClick() {

    }

    override fun getOverlay(): Overlay? {
        // For example, targetIndex 4 gives a rectangle with all four offsets set to 0, while index
        // 0 gets a circle. If the base overlay is null, the safe calls return null.
        return when (targetIndex) {
            1, 2, 3 -> {
                super.getOverlay()?.setStyle(Style.ROUNDED_RECTANGLE)?.setRoundedRadiusDp(60)
            }
            4, 5, 6 -> {
                super.getOverlay()?.setStyle(Style.RECTANGLE)?.setOffsetBottom(0)?.setOffsetLeft(0)?.setOffsetRight(0)?.setOffsetTop(0)
            }
            else -> {
                super.getOverlay()?.setStyle(Style.CIRCLE)
            }
        }
    }

}
