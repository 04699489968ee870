/*
 * Supplies the four pages of the template tutorial to a ViewPager, using the page view itself as
 * the page key. Page 0 has a next control and a close control. Pages 1 to 3 only bind close
 * controls to onClose, and each page hides or fills one element after it is inflated.
 */
package com.alvevel.ui.tutorial.template

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.alvevel.R
import com.alvevel.extensions.appContext

/**
 * onClose is read inside each click listener at tap time, so assigning a new value to this var
 * also changes what pages that already exist do.
 */
class TutorialTemplateAdapter(private val buttonOkClick: () -> Unit, var onClose: () -> Unit) : PagerAdapter() {
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = getViewFromIndex(container, position)
        container.addView(view)
        return view
    }

    private fun getViewFromIndex(container: ViewGroup, position: Int): View {
        val inflater = LayoutInflater.from(container.context)
        // Positions beyond 3 fall back to the first layout, but getCount never asks for them.
        val view = when (position) {

            // Page 0 is the only page that calls buttonOkClick.
            0 -> {
                val view = inflater.inflate(R.layout.layout_template_tutorial_step_1, container, false);
                view.findViewById<TextView>(R.id.templateNext).setOnClickListener {
                    buttonOkClick.invoke()
                }
                view.findViewById<TextView>(R.id.templateClose).setOnClickListener {
                    onClose.invoke()
                }
                view
            }
            1 -> {
                val view = createView(inflater, container, R.layout.layout_template_tutorial_step_2)
                // The step 2 and step 3 layouts both use closeTutorial as the id of their close
                // label.
                view.findViewById<TextView>(R.id.closeTutorial).setOnClickListener {
                    onClose.invoke()
                }
                // INVISIBLE hides the title but keeps its space in the layout, which GONE would
                // remove.
                view.findViewById<TextView>(R.id.templateStep2Title).visibility = View.INVISIBLE
                view
            }

            2 -> {
                val view = createView(inflater, container, R.layout.layout_template_tutorial_step_3)
                view.findViewById<TextView>(R.id.closeTutorial).setOnClickListener {
                    onClose.invoke()
                }
                // The description block is hidden the same way, and the layout still reserves its
                // space.
                view.findViewById<LinearLayout>(R.id.layoutDescription).visibility = View.INVISIBLE
                view
            }
            3 -> {
                val view = createView(inflater, container, R.layout.layout_template_tutorial_step_4)
                // The string resource is parsed as HTML so that markup in it styles this title.
                view.findViewById<TextView>(R.id.titleDescription).text = Html.fromHtml(appContext.getString(R.string.tutorial_template_step_4_title))
                // On the last page the end label closes the tutorial through the same onClose
                // callback.
                view.findViewById<TextView>(R.id.endTutorial).setOnClickListener {
                    onClose.invoke()
                }
                view
            }


            else -> inflater.inflate(R.layout.layout_template_tutorial_step_1, container, false)
        }
        return view
    }

    private fun createView(
        inflater: LayoutInflater,
        container: ViewGroup,
        layout: Int,
    ): View {

        // This only inflates the layout without attaching it, because instantiateItem attaches the
        // page.
        val view = inflater.inflate(layout, container, false)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        // This count must match branches 0 to 3 in getViewFromIndex.
        return 4
    }
}
