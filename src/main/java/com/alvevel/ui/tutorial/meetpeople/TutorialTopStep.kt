/*
 * Hosts the top tutorial as a pager and ties each page to the overlay drawn around a highlighted
 * target. onContentCreated takes the inflated root as the pager, installs TutorialTopAdapter with
 * callbacks that report an action code together with the current page, and listens for page
 * changes to keep targetIndex current. getOverlay, update and onHoleClick each branch on
 * targetIndex, so they follow the page shown: getOverlay picks the hole shape, update reveals and
 * places that page's marker from a target rectangle, and onHoleClick hides it and moves one page
 * on.
 */
package com.alvevel.ui.tutorial.meetpeople

import android.graphics.Rect
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.customview.DisableSwipeViewPager
import com.alvevel.ui.tutorial.Overlay
import com.alvevel.ui.tutorial.Style
import com.alvevel.ui.tutorial.TutorialStep

class TutorialTopStep : TutorialStep(), ViewPager.OnPageChangeListener {

    private val layoutRes = R.layout.layout_tutorial
    private var viewPager: DisableSwipeViewPager? = null
    /**
     * Page 3's marker y, kept in a field so the delayed post in update reads the value computed
     * there.
     */
    private var exactY : Float = 0f

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    /**
     * Only the first two pages can be swiped; later pages move on through onHoleClick or
     * forwardGet.
     */
    override fun onPageSelected(position: Int) {
        targetIndex = position

        if (position == 0 || position == 1) {
            viewPager?.setCanSwipe(true)
        } else {
            viewPager?.setCanSwipe(false)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onContentCreated(view: View) {
        // The layout root must be a DisableSwipeViewPager; any other root type makes this cast
        // throw.
        viewPager = view as DisableSwipeViewPager
        viewPager?.setCanSwipe(true)
        // Ok and the third callback both send code 4, cancel sends 1 and chat sends 5, each with
        // the page shown at the moment of the click.
        viewPager?.adapter = TutorialTopAdapter(
            buttonOkClick = {
                callBack?.action(4, targetIndex)
            },
            btnCancelClick = {
                callBack?.action(1, targetIndex)
            }, {
                callBack?.action(4, targetIndex)
            },
            {
                callBack?.action(5, targetIndex)
            }
        )
        viewPager?.addOnPageChangeListener(this)
    }

    override fun createLayoutParam(): ViewGroup.LayoutParams {
        return ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun getOverlay(): Overlay? {
        // Page 3 gets a rounded rectangle with zero offsets, page 4 a circle, page 5 a rectangle
        // with clicks on the overlay turned off, and every other page the NO_HOLE style.
        return when (targetIndex) {
            3    -> {
                super.getOverlay()?.setStyle(Style.ROUNDED_RECTANGLE)
                    ?.setOffsetBottom(0)
                    ?.setOffsetLeft(0)
                    ?.setOffsetRight(0)
                    ?.setOffsetTop(0)
                    ?.setRoundedRadiusX(MyApplication.get().resources.getDimensionPixelSize(R.dimen.space_smaller))
                    ?.setRoundedRadiusY(MyApplication.get().resources.getDimensionPixelSize(R.dimen.space_smaller))
            }
            4    -> super.getOverlay()?.setStyle(Style.CIRCLE)
            5    -> {
                super.getOverlay()?.setStyle(Style.RECTANGLE)?.setHasEventClickOnOverlay(false)
            }
            else -> super.getOverlay()?.setStyle(Style.NO_HOLE)
        }
    }

    override fun onHoleClick() {
        viewPager?.apply {
            when (targetIndex) {
                3    -> findViewById<ImageView>(R.id.focusArrow)?.visibility = View.INVISIBLE
                4    -> findViewById<ImageView>(R.id.focusView)?.visibility = View.INVISIBLE
                5    -> findViewById<ImageView>(R.id.focusChat)?.visibility = View.INVISIBLE
                else -> {
                }
            }

            // Setting currentItem makes the pager call onPageSelected, which updates targetIndex
            // and swipe permission for the new page.
            currentItem += 1
        }
    }

    override fun update(step: Int, rect: Rect) {
        when (step) {
            3    -> {
                val view = viewPager?.findViewById<ImageView>(R.id.focusArrow)
                view?.visibility = View.VISIBLE
                // Page 3 puts the marker's top 50 px below the target, so rect.bottom 300 gives y
                // 350.
                exactY = rect.bottom.toFloat() + 50
                // Position is applied after a short delay so the view has been laid out
                Handler().postDelayed({
                    view?.y = exactY
                },20)
            }
            4    -> {
                val view = viewPager?.findViewById<ImageView>(R.id.focusView)
                view?.visibility = View.VISIBLE
                // Pages 4 and 5 put the marker's bottom 50 px above the target: rect.top 400 and a
                // marker height of 60 give y 290; a missing view counts as height 0.
                view?.y = (rect.top - (view?.height ?: 0) - 50).toFloat()
            }
            5    -> {
                val view = viewPager?.findViewById<ImageView>(R.id.focusChat)
                view?.visibility = View.VISIBLE
                view?.y = (rect.top - (view?.height ?: 0) - 50).toFloat()
            }
            else -> {
            }
        }
    }

    fun forwardGet(){
        // Jumps straight to the free-point page, which is index 6 in TutorialTopAdapter.
        viewPager?.currentItem = 6
    }

}
