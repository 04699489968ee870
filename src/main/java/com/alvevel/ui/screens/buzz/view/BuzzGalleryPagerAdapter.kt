/*
 * Pages one BuzzGalleryFragment per month of a single year and filter type. Every fragment is
 * built up front and getItem returns it by index. Only the current page is resumed.
 */
package com.alvevel.ui.screens.buzz.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class BuzzGalleryPagerAdapter(
        fm: FragmentManager,
        private val year: Int,
        private val months: List<Int>,
        private val buzzFilterType: Int
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = months.map { BuzzGalleryFragment.newInstance(year, it, buzzFilterType) }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return months.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Zero-padded to two digits, so month 3 gives the title "03".
        return String.format("%02d", months[position])
    }
}
