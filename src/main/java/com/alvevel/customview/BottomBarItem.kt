/*
 * A bottom bar tab that inflates its icon-and-badge layout, reads an icon and a tab type from XML,
 * and shows a counter badge. Selection only sets the view's selected state. setBadges overwrites
 * the shown count, while addBadges adds to a private running total. The two share no state, so the
 * text reflects whichever was called last.
 */
package com.alvevel.customview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.caij.badge.BadgeTextView
import com.alvevel.R

class BottomBarItem : RelativeLayout {
    private lateinit var icon: Drawable
    var type = BottomBarTop.ItemBottomBar.DEFAULT_NULL

    /**
     * This constructor only inflates, so icon stays uninitialized and type stays DEFAULT_NULL.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.item_bottom_bar, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, defStyle = 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context, attrs, defStyle)
    }

    private fun init(context: Context, attrs: AttributeSet, defStyle: Int) {
        View.inflate(context, R.layout.item_bottom_bar, this)
        // Load attributes
        val attributes = context.obtainStyledAttributes(
            attrs, R.styleable.BottomBarItem, 0, 0
        )
        // Attribute index 0 is the icon; when it is unset, the search icon is used.
        icon = attributes.getDrawable(0)
            ?: ContextCompat.getDrawable(context, R.drawable.ic_bottom_bar_search)!!
        // Attribute index 1 holds an ordinal mapped through getItem; when it is absent, the
        // default is DEFAULT_NULL.
        type = BottomBarTop.ItemBottomBar.getItem(
            attributes.getInt(1, BottomBarTop.ItemBottomBar.DEFAULT_NULL.ordinal)
        )
        attributes.recycle()
        findViewById<ImageView>(R.id.ivItemBottomBar).setImageDrawable(icon)
    }

    fun setBadges(badges: Int) {
        if (badges >= 1) {
            findViewById<BadgeTextView>(R.id.tvCounterNotify).visibility = VISIBLE
            // Counts above 20 are capped in the text: 21 shows "20+", 20 shows "20".
            val result = if (badges > 20) "20+" else "$badges"
            findViewById<BadgeTextView>(R.id.tvCounterNotify).text = result
        } else {
            findViewById<BadgeTextView>(R.id.tvCounterNotify).visibility = INVISIBLE
        }
    }

    private var badgeCounter: Int = 0

    fun addBadges(badges: Int) {
        badgeCounter += badges
        // A negative delta can lower the total; at zero or below the badge is hidden, but its text
        // is still updated.
        findViewById<BadgeTextView>(R.id.tvCounterNotify).visibility =
            if (badgeCounter > 0) VISIBLE else INVISIBLE
        findViewById<BadgeTextView>(R.id.tvCounterNotify).text = badgeCounter.toString()
    }

    fun selected() {
        isSelected = true
    }

    fun unselected() {
        isSelected = false
    }
}
