/*
 * Controls the main screen's bottom bar: its height, vertical offset, visibility, selected item,
 * which items are hidden and the badge counts.
 */
package com.alvevel.ui.screens.main

import com.alvevel.customview.BottomBarTop

interface BottomBarController {
    fun getHeight(): Int
    fun translationY(translationY: Float)
    fun doVisibleFakeBottomBar(visibility: Int)
    fun selectedItem(key: BottomBarTop.ItemBottomBar)
    fun doGoneItems(listItem: java.util.ArrayList<BottomBarTop.ItemBottomBar>)
    /**
     * With no argument, every ItemBottomBar value is made visible.
     */
    fun doVisibleItems(listItem: java.util.ArrayList<BottomBarTop.ItemBottomBar> =
                               java.util.ArrayList(BottomBarTop.ItemBottomBar.values().toMutableList())
    )

    fun resetPosition()
    fun doVisibleBottomBar(visibility: Int)
    fun addBadges(key: BottomBarTop.ItemBottomBar, badges: Int)
    fun setBadges(key: BottomBarTop.ItemBottomBar, badges: Int)
}
