/*
 * Runs a paged tutorial inside an overlay step, using a pager that cannot be swiped as its content
 * view. Each page change stores the page index in targetIndex and reports it through callBack
 * action 3. getOverlay and onHoleClick both branch on that index. update places views on each page
 * relative to the highlighted rect, and for step 3 it reports page 4 to the API.
 */
package com.alvevel.ui.tutorial.template

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.alvevel.MyApplication
import com.alvevel.customview.DisableSwipeViewPager
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.tutorial.AccessedPagesRequest
import com.alvevel.ui.tutorial.Overlay
import com.alvevel.ui.tutorial.Style
import com.alvevel.ui.tutorial.TutorialStep

class TutorialTemplateStep : TutorialStep(), ViewPager.OnPageChangeListener {
    private var viewPager: DisableSwipeViewPager? = null

    override fun getLayoutRes(): Int = com.alvevel.R.layout.layout_tutorial

    fun updateAccessPages(page: Int) {
        val apiName = "update.access.page"
        val request = AccessedPagesRequest(page)
        // The first lambda ignores failures, so only a successful response clears the tooltip
        // flag; otherwise the preference keeps its value.
        MyApplication.get().api.updateAccessPage(apiName, request, { _, _ -> }, { _, response ->
            if (response.isSuccess) {
                UserPrefs.get().shouldShowTooltipsTemplate = false
            }
        })
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        // getOverlay and onHoleClick read targetIndex, so it must follow the selected page.
        targetIndex = position
        callBack?.action(3, targetIndex)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onContentCreated(view: View) {
        // The cast throws if the layout root is not a DisableSwipeViewPager.
        viewPager = view as DisableSwipeViewPager
        // The first adapter callback moves forward one page. The second reports action 1 with the
        // current index and records that the tutorial was shown.
        viewPager?.adapter = TutorialTemplateAdapter({
            viewPager?.let {
                // ViewPager clamps an index past the last page, so this does nothing on the final
                // page.
                val nextIndex = it.currentItem + 1
                it.currentItem = nextIndex
            }
        }, {
            callBack?.action(1, targetIndex)
            UserPrefs.get().tutorialTemplateShowed = true
        })
        viewPager?.addOnPageChangeListener(this)
    }

    override fun createLayoutParam(): ViewGroup.LayoutParams {
        return ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
    }

    override fun getOverlay(): Overlay? = when (targetIndex) {
        0 -> super.getOverlay()?.setStyle(Style.NO_HOLE)
        1 -> super.getOverlay()?.setStyle(Style.CIRCLE)
        2 -> super.getOverlay()?.setStyle(Style.RECTANGLE)?.setHasEventClickOnOverlay(false)
        // Index 3 pads the rectangle by 15 px on the left and right and 20 px on the top and
        // bottom, and turns off clicks on the overlay.
        3 -> super.getOverlay()?.setStyle(Style.RECTANGLE)?.setOffsetBottom(20)
            ?.setOffsetLeft(15)
            ?.setOffsetRight(15)
            ?.setOffsetTop(20)
            ?.setHasEventClickOnOverlay(false)

        else -> super.getOverlay()?.setStyle(Style.NO_HOLE)
    }

    override fun onHoleClick() {
        // On the last indexed page a hole click finishes the tutorial instead of advancing.
        if (targetIndex == 3) {
            callBack?.action(1, targetIndex)
        } else {
            viewPager?.let {
                val nextIndex = it.currentItem + 1
                it.currentItem = nextIndex
            }
        }
    }

    override fun update(step: Int, rect: Rect) {
        when (step) {
            1 -> {
                viewPager?.findViewById<TextView>(com.alvevel.R.id.templateStep2Title)?.let { tv ->
                    tv.visibility = View.VISIBLE
                    // For example, with rect.top 400 and a title height of 60, y is 290, which
                    // puts the title 50 px above the hole.
                    tv.y = rect.top.toFloat() - tv.height - 50
                }
            }

            2 -> {
                viewPager?.findViewById<LinearLayout>(com.alvevel.R.id.layoutDescription)?.let { tv ->
                    tv.visibility = View.VISIBLE
                    // This places the description 50 px below the bottom of the hole.
                    tv.y = rect.bottom.toFloat() + 50
                }
            }

            3 -> {
                updateAccessPages(4)
            }
        }
    }
}
