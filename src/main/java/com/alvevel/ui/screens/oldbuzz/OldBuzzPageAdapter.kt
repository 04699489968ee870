/*
 * Supplies a three-page pager, where each page is an OldBuzzContentAlvevelFragment created with
 * its index. It can also return the page that is currently shown.
 */
package com.alvevel.ui.screens.oldbuzz

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.alvevel.ui.screens.oldbuzz.view.OldBuzzContentAlvevelFragment

class OldBuzzPageAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    /**
     * Any position other than 0 or 1 falls through to page 2.
     */
    override fun getItem(position: Int): Fragment {
        return when(position) {
            0 -> OldBuzzContentAlvevelFragment.newInstance(0)
            1 -> OldBuzzContentAlvevelFragment.newInstance(1)
            else -> OldBuzzContentAlvevelFragment.newInstance(2)
        }
    }

    override fun getCount(): Int {
        return 3
    }

    /**
     * Returns null if reflection fails or no page is primary yet, because casting a null field
     * value to Fragment throws and the exception is caught here.
     */
    internal fun getCurrentPage(): Fragment? {
        try {
            // The adapter does not expose its primary item, so read the private field
            val mCurrentPrimaryItemField = FragmentStatePagerAdapter::class.java.getDeclaredField("mCurrentPrimaryItem")
            mCurrentPrimaryItemField.isAccessible = true
            return mCurrentPrimaryItemField.get(this) as Fragment

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }
}
