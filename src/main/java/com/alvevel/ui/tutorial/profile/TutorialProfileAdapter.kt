/*
 * Supplies the seven pages of the profile tutorial to a ViewPager. instantiateItem builds a page
 * through getViewFromIndex, attaches it to the container and returns the view itself as the page
 * key; isViewFromObject matches on that key and destroyItem detaches it. The two constructor
 * callbacks are only called from click listeners. The next label on page 0 and a tap anywhere on
 * pages 1 to 6 call buttonOkClick, while every close label calls onClose.
 */
package com.alvevel.ui.tutorial.profile

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.alvevel.R
import com.alvevel.extensions.appContext

class TutorialProfileAdapter(private val buttonOkClick: () -> Unit, private val onClose: () -> Unit) : PagerAdapter() {
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The key returned by instantiateItem is the page view itself, so a page matches only its
        // own view.
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = getViewFromIndex(container, position)
        // Attaching the view here is part of the PagerAdapter contract, and destroyItem undoes it
        // when the page leaves the pager.
        container.addView(view)
        return view
    }

    private fun getViewFromIndex(container: ViewGroup, position: Int): View {
        val inflater = LayoutInflater.from(container.context)
        // Positions outside 0 to 6 fall back to a layout from the top tutorial, though getCount
        // keeps the pager from asking for them.
        val view = when (position) {

            // Page 0 is the only page with separate next and close labels.
            0 -> {
                val view = inflater.inflate(R.layout.layout_profile_tutorial_1, container, false)
                view.findViewById<TextView>(R.id.tvNextTutorial1).setOnClickListener {
                    buttonOkClick.invoke()
                }
                view.findViewById<TextView>(R.id.tvCloseTutorial1).setOnClickListener {
                    onClose.invoke()
                }
                view
            }

            // Pages 1 to 6 share one shape. For example, position 2 inflates
            // layout_profile_tutorial_3, fills its title with the step 3 HTML string and binds
            // tvNextTutorial3 to onClose.
            1 -> createView(inflater, container, R.layout.layout_profile_tutorial_2, R.id.tvTutorialTitle2, R.string.tutorial_profile_step_2_title, R.id.tvNextTutorial2)
            2 -> createView(inflater, container, R.layout.layout_profile_tutorial_3, R.id.tutorial_profile_step_3_title, R.string.tutorial_profile_step_3_title, R.id.tvNextTutorial3)
            3 -> createView(inflater, container, R.layout.layout_profile_tutorial_4, R.id.tvTutorialTitle4, R.string.tutorial_profile_step_4_title, R.id.tvNextTutorial4)
            4 -> createView(inflater, container, R.layout.layout_profile_tutorial_5, R.id.tvTutorialTitle5, R.string.tutorial_profile_step_5_title, R.id.tvNextTutorial5)
            5 -> createView(inflater, container, R.layout.layout_profile_tutorial_6, R.id.tvTutorialTitle6, R.string.tutorial_profile_step_6_title, R.id.tvNextTutorial6)
            6 -> createView(inflater, container, R.layout.layout_profile_tutorial_7, R.id.tvTutorialTitle7, R.string.tutorial_profile_step_7_title, R.id.tvNextTutorial7)

            else -> inflater.inflate(R.layout.layout_top_tutorial_step_1, container, false)
        }
        return view
    }

    private fun createView(
        inflater: LayoutInflater,
        container: ViewGroup,
        layout: Int,
        tutorialTileView: Int,
        tutorialTitleContent: Int,
        buttonClick: Int,
    ): View {
        val view = inflater.inflate(layout, container, false)
        // The string resource is parsed as HTML so that markup in it styles the title.
        view.findViewById<TextView>(tutorialTileView).text = Html.fromHtml(appContext.getString(tutorialTitleContent))
        // This child has its own listener, so it takes its taps and closes the tutorial rather
        // than firing the page-wide forward listener below.
        view.findViewById<TextView>(buttonClick).setOnClickListener { onClose.invoke() }
        view.setOnClickListener {
            buttonOkClick.invoke()
        }
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        // This count must match branches 0 to 6 above, and TutorialProfileStep picks its overlays
        // for these same indices.
        return 7
    }


}
