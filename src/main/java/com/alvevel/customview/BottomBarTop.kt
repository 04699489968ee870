/*
 * A horizontal bottom navigation bar that inflates its item layout and collects BottomBarItem
 * children in layout order. It hides tabs according to a review flag. Clicking an item reports its
 * type to onItemClick and then selects it. Every lookup by ItemBottomBar indexes that list by the
 * enum ordinal, so the layout's child order must match the enum order.
 */
package com.alvevel.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.core.view.children

import com.alvevel.R
import com.alvevel.prefers.ReviewPrefs

class BottomBarTop : LinearLayout {

    var onItemClick: ((ItemBottomBar) -> Unit)? = null

    enum class ItemBottomBar {
        TOP,
        RECORDER,
        FOOT_PRINT,
        CONVERSATION,
        TIME_LINE,
        FAVORITE,
        MY_PAGE,
        DEFAULT_NULL;

        companion object {
            /**
             * Maps an ordinal from 0 to 6 to its constant; any other value, such as 7 or -1, gives
             * DEFAULT_NULL.
             */
            fun getItem(ordinal: Int): ItemBottomBar {
                return if (ordinal == TOP.ordinal) {
                    TOP
                } else if (ordinal == CONVERSATION.ordinal) {
                    CONVERSATION
                } else if (ordinal == FOOT_PRINT.ordinal) {
                    FOOT_PRINT
                } else if (ordinal == TIME_LINE.ordinal) {
                    TIME_LINE
                } else if (ordinal == MY_PAGE.ordinal) {
                    MY_PAGE
                } else if (ordinal == RECORDER.ordinal) {
                    RECORDER
                } else if (ordinal == FAVORITE.ordinal) {
                    FAVORITE
                } else {
                    DEFAULT_NULL
                }
            }
        }
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView()
    }

    var rootTranslationY = 0f
        private set
    private val items = mutableListOf<BottomBarItem>()

    private fun initView() {
        // Keeps the starting translation so resetPosition can restore it after callers move the
        // bar.
        rootTranslationY = translationY
        orientation = HORIZONTAL
        setBackgroundResource(R.drawable.bg_bottom_bar)
        View.inflate(context, R.layout.bottombar_meetpeople, this)
        children.filterIsInstance<BottomBarItem>().forEach { item ->
            items += item
            item.setOnClickListener {
                // The callback runs before the selection state changes.
                onItemClick?.invoke(item.type)
                selected(item.type)
            }
        }
        setupReviewModes()
    }

    private fun setupReviewModes() {
        // When the flag is set, TOP, FOOT_PRINT and TIME_LINE are hidden; otherwise RECORDER and
        // FAVORITE are hidden.
        if (ReviewPrefs.get().isAlvevelPassReview()) {
            goneItems(
                arrayListOf(
                    ItemBottomBar.TOP,
                    ItemBottomBar.FOOT_PRINT,
                    ItemBottomBar.TIME_LINE
                )
            )
        } else {
            goneItems(
                arrayListOf(
                    ItemBottomBar.RECORDER,
                    ItemBottomBar.FAVORITE,
                )
            )
        }
    }

    fun selected(itemKey: ItemBottomBar) {
        for (i in 0 until items.size) {
            // The list position is compared with the ordinal, not with the item's own type:
            // selected(CONVERSATION) selects index 3.
            if (i == itemKey.ordinal) {
                items[i].selected()
            } else {
                items[i].unselected()
            }
        }
    }

    fun setBadges(itemKey: ItemBottomBar, numberBadges: Int) {
        items[itemKey.ordinal].setBadges(numberBadges)
    }

    fun addBadges(itemKey: ItemBottomBar, numberBadges: Int) {
        items[itemKey.ordinal].addBadges(numberBadges)
    }

    fun goneItems(listItem: ArrayList<ItemBottomBar>) {
        listItem.forEach {
            // GONE removes the item from layout space, but the list indices stay the same.
            items[it.ordinal].visibility = View.GONE
        }
    }

    fun resetPosition() {
        translationY = rootTranslationY
    }

    fun setVisible(item: ItemBottomBar, visibility: Int) {
        items[item.ordinal].visibility = visibility
    }
}
