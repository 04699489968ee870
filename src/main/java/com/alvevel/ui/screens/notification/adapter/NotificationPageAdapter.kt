/*
 * Supplies a two-page pager in which page 0 is the news list and every other position is the
 * notification list, and FragmentStatePagerAdapter builds each page on demand from getItem.
 */
package com.alvevel.ui.screens.notification.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.alvevel.ui.screens.notification.newfrg.NewsAlvevelFragment
import com.alvevel.ui.screens.notification.notificationfrg.NotificationAlvevelFragment

class NotificationPageAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        // With getCount fixed at 2, the else branch only ever receives position 1.
        return when (position) {
            0 -> NewsAlvevelFragment.newInstance()
            else -> NotificationAlvevelFragment.newInstance(true)
        }
    }

    override fun getCount(): Int {
        return 2
    }
}
