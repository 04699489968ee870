/*
 * Picks which fragment to build for the top, buzz list and buzz detail screens by reading the
 * ReviewPrefs review flag on every call. When the flag is set, the old buzz screens and the
 * recorder top are created; otherwise the newer screens are created. Nothing is cached, so a flag
 * change takes effect on the next call.
 */
package com.alvevel

import androidx.fragment.app.Fragment
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.ui.screens.buzz.view.BuzzFragment
import com.alvevel.ui.screens.buzzdetail.view.BuzzDetailFragment
import com.alvevel.ui.screens.meetpeople.MeetPeopleAlvevelFragment
import com.alvevel.ui.screens.oldbuzz.details.OldBuzzDetailAlvevelFragment
import com.alvevel.ui.screens.oldbuzz.view.OldBuzzAlvevelFragment
import com.alvevel.ui.screens.recorder.view.RecorderTopFragment

object NavigationHelper {

    fun getTopFragment(): Fragment {
        return if (ReviewPrefs.get().isAlvevelPassReview()) {
            RecorderTopFragment.newInstance()
        } else {
            MeetPeopleAlvevelFragment.newInstance()
        }
    }

    fun getBuzzFragment(buzzFilterType: Int = 1): Fragment {
        return if (ReviewPrefs.get().isAlvevelPassReview()) {
            // Map the buzz filter type onto the old buzz screen's filter type
            val oldType = when (buzzFilterType) {
                // For example, the default 1 becomes 0, 2 becomes 1 and 3 becomes 2, and any other
                // value also falls back to 0.
                2 -> 1
                3 -> 2
                else -> 0
            }
            OldBuzzAlvevelFragment.newInstance(oldType)
        } else {
            BuzzFragment.newInstance(buzzFilterType)
        }
    }

    fun getBuzzDetailFragment(buzzId: String): Fragment {
        return if (ReviewPrefs.get().isAlvevelPassReview()) {
            OldBuzzDetailAlvevelFragment.newInstance(buzzId)
        } else {
            BuzzDetailFragment.newInstance(buzzId)
        }
    }

}
