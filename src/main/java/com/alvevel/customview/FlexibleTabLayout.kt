/*
 * Extends the Material tab layout with two XML options: a layout inflated as the custom view of
 * each tab made through newTab, and a count of tabs that should fit fully across the width. Both
 * are read once at construction, and after each measure pass the count becomes a minimum width for
 * every tab view in the single tab-strip child.
 */
package com.alvevel.customview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.core.view.children
import com.google.android.material.tabs.TabLayout
import com.alvevel.R

class FlexibleTabLayout : TabLayout {

    private var customTabViewResId = 0
    var numTabCompletelyVisible = 0
        private set

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(attrs, defStyleAttr)
    }

    private fun init(attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.FlexibleTabLayout,
            defStyleAttr, 0
        )
        // Index 0: custom tab view layout, index 1: number of fully visible tabs
        setCustomTabView(
            typedArray.getResourceId(
                0, 0
            )
        )
        // Defaults to 0 when the attribute is absent, which turns off the tab sizing in onMeasure.
        numTabCompletelyVisible =
            typedArray.getInteger(1, 0)
        typedArray.recycle()
    }

    override fun newTab(): Tab {
        return super.newTab().also { tab: Tab ->
            if (customTabViewResId != 0) {
                tab.setCustomView(customTabViewResId)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (numTabCompletelyVisible != 0 && childCount == 1) {
            val tabStrip = getChildAt(0)
            (tabStrip as? ViewGroup)?.children?.forEach { view ->
                view.minimumWidth = measuredWidth / numTabCompletelyVisible
            }
        }
    }

    /**
     * Only tabs created after this call are affected, since the id is read in newTab.
     */
    fun setCustomTabView(resId: Int) {
        customTabViewResId = resId
    }

}
