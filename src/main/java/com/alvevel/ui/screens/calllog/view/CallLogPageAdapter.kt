/*
 * Supplies the two call log pages to the pager, creating a BaseCallLogAlvevelFragment for each
 * through newInstance with a page-specific argument.
 */
package com.alvevel.ui.screens.calllog.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class CallLogPageAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm){
     override fun getItem(position: Int): Fragment {
        // Position 0, the tab at CALL_IN_INDEX, gets argument 2. Any other position, which with a
        // count of 2 is only position 1, gets argument 1.
        return if (position == 0){
            BaseCallLogAlvevelFragment.newInstance(2)
        } else {
            BaseCallLogAlvevelFragment.newInstance(1)
        }
    }

    override fun getCount(): Int {
        return 2
    }

}
