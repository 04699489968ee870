/*
 * Supplies the three pages of the call-setting tutorial to a ViewPager. Each page is inflated anew
 * when the pager instantiates it. Its buttons are wired to the two lambdas passed in by the owning
 * step. The page view itself serves as the pager's key object and is removed from the container
 * when destroyed.
 */
package com.alvevel.ui.tutorial.callsetting

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.alvevel.R
import com.alvevel.extensions.getAppContext

/**
 * buttonOkClick runs from page 1's next button, page 2's save button and page 3's close button.
 * buttonCloseClick runs from the close buttons on pages 1 and 2.
 */
class TutorialCallSettingAdapter(
    private val buttonOkClick: () -> Unit,
    private val buttonCloseClick: () -> Unit
) : PagerAdapter() {
    /**
     * instantiateItem returns the view itself, so identity of the view and the key is the match.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = getViewFromIndex(container, position)
        // The view is added to the container here, because the pager does not attach it itself.
        container.addView(view)
        return view
    }

    /**
     * Page index maps to layout: 0 to step 1, 1 to step 2, 2 to step 3.
     */
    private fun getViewFromIndex(container: ViewGroup, position: Int): View {
        LayoutInflater.from(container.context).let {
            return when (position) {
                0 -> {
                    it.inflate(R.layout.layout_callsetting_tutorial_step_1, container, false)
                        .apply {
                            val btNext = findViewById<TextView>(R.id.btnNextTutorial)
                            val btClose = findViewById<TextView>(R.id.btnCloseTutorial)
                            btNext.setOnClickListener {
                                buttonOkClick.invoke()
                            }

                            btClose.setOnClickListener {
                                buttonCloseClick.invoke()
                            }
                        }
                }
                1 -> {
                    it.inflate(R.layout.layout_callsetting_tutorial_step_2, container, false)
                        .apply {
                            // These two ids come from com.alvevel.alvevel.R, not the R imported above.
                            val btClose = findViewById<TextView>(com.alvevel.alvevel.R.id.btnClose)
                            val tvTitle = findViewById<TextView>(com.alvevel.alvevel.R.id.tvTitle)
                            val buttonOk = findViewById<TextView>(R.id.btTutorialSave)

                            // The title string is parsed as HTML, so markup in the resource is
                            // rendered as styled text.
                            tvTitle.text =
                                Html.fromHtml(getAppContext().getString(R.string.tutorial_callsetting_step_2_title))

                            btClose.setOnClickListener {
                                buttonCloseClick.invoke()
                            }
                            buttonOk.setOnClickListener {
                                buttonOkClick.invoke()
                            }
                        }
                }
                2 -> {
                    it.inflate(R.layout.layout_callsetting_tutorial_step_3, container, false)
                        .apply {
                            val btClose = findViewById<TextView>(R.id.btnCloseTutorial)
                            val title = findViewById<TextView>(R.id.titleStep3)
                            title.text =
                                Html.fromHtml(getAppContext().getString(R.string.tutorial_callsetting_step_3_title))
                            // On the last page the close button runs buttonOkClick, so the owner
                            // treats it the same as finishing.
                            btClose.setOnClickListener {
                                buttonOkClick.invoke()
                            }

                        }
                }
                else -> {
                    // This branch is reached only for positions above 2, which a count of 3 keeps
                    // the pager from requesting. It wires no listeners.
                    it.inflate(R.layout.layout_top_tutorial_step_1, container, false)
                        .apply {
                        }
                }
            }
        }
    }

    /**
     * Undoes the addView from instantiateItem.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * Must match the number of branches in getViewFromIndex.
     */
    override fun getCount(): Int {
        return 3
    }
}
