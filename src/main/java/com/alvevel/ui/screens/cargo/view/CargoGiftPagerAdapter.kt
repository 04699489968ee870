/*
 * Gives a pager one blank Fragment per title and reads back pages that FragmentStatePagerAdapter
 * keeps in private fields, using reflection. The title array sets both the page count and the tab
 * labels, and userID is stored for callers without being read here.
 */
package com.alvevel.ui.screens.cargo.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import java.lang.reflect.Field

class CargoGiftPagerAdapter(fm: FragmentManager,
                      titles: Array<String>) : FragmentStatePagerAdapter(fm) {
    var userID: String = ""
    private var tabTitles: Array<String>? = titles
    constructor(fm: FragmentManager, titles: Array<String>, userID: String) : this(fm,titles){
        this.userID = userID
    }

    override fun getItem(position: Int): Fragment {
        return Fragment()
    }

    override fun getCount(): Int {
        // Three titles give three pages.
        return tabTitles?.size ?: 0
    }

    // Reads the adapter's private current primary item via reflection
    fun getCurrentPage(): Fragment? {
        try {
            // The field is looked up on the superclass because getDeclaredField does not search
            // inherited fields.
            val field: Field = FragmentStatePagerAdapter::class.java.getDeclaredField("mCurrentPrimaryItem")
            field.isAccessible = true
            // If no primary item is set, casting null fails and the catch returns null.
            return field.get(this) as Fragment
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    // Reads the adapter's private fragment list via reflection
    fun getItemPage(position: Int): Fragment? {
        try {
            val field: Field = FragmentStatePagerAdapter::class.java.getDeclaredField("mFragments")
            field.isAccessible = true
            val mFragments = field.get(this) as ArrayList<Fragment>
            // A position beyond the list throws, and the catch turns that into null.
            return mFragments.get(position)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun getPageTitle(position: Int): CharSequence {
        // position must be below getCount(), or the array access throws.
        return tabTitles!![position]
    }
}
