/*
 * Supplies one profile fragment per user to a ViewPager and owns the user list behind it. addData
 * replaces the list, addMore appends only new userIds, and updateData swaps in fresh data for a
 * matching userId. Each fragment gets a page type from its position, and currentPage reads the
 * current fragment by reflection.
 */
package com.alvevel.ui.screens.user.profile.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.alvevel.ui.screens.backstage.models.UserInfoResponse
import com.alvevel.ui.screens.user.profile.view.UserProfilePagerAlvevelFragment

import java.lang.reflect.Field

class UserProfilePagerAdapter(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    private var listUserProfile = ArrayList<UserInfoResponse>()

    override fun getItem(position: Int): Fragment {
        val data = listUserProfile[position]

        // With four users, positions 0,1,2,3 get types 0,1,1,2; the size check runs first, so a
        // lone user gets 3, not 0.
        val pageType: Int = when {
            listUserProfile.size == 1 -> 3

            position == 0 -> 0

            position == listUserProfile.size - 1 -> 2

            else -> 1
        }
        return UserProfilePagerAlvevelFragment.newInstance(data, pageType, position)
    }

    override fun getCount(): Int {
        return listUserProfile.size
    }

    fun addData(listUser: ArrayList<UserInfoResponse>) {
        listUserProfile.clear()
        listUserProfile.addAll(listUser)
        notifyDataSetChanged()
    }

    fun addMore(listUser: ArrayList<UserInfoResponse>) {
        for (item in listUser) {
            // isContain scans the growing list, so a userId repeated within listUser is also added
            // once.
            if (!isContain(item)) {
                listUserProfile.add(item)
            }
        }
        notifyDataSetChanged()
    }

    private fun isContain(user: UserInfoResponse): Boolean {
        for (item in listUserProfile) {
            if (item.userId == user.userId) {
                return true
            }
        }
        return false
    }


    fun getItemByIndex(position: Int): UserInfoResponse {
        return listUserProfile[position]
    }

    val currentPage: Fragment?
        get() {
        try {
            // Reads the private mCurrentPrimaryItem; if the field is missing or null (the cast to
            // non-null Fragment throws), the error is printed and null returned.
            val field: Field = FragmentStatePagerAdapter::class.java.getDeclaredField(
                "mCurrentPrimaryItem"
            )
            field.isAccessible = true
            return field.get(this) as Fragment
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Replaces every entry with the same userId but does not call notifyDataSetChanged.
     */
    fun updateData(user: UserInfoResponse) {
        for ((index, value) in listUserProfile.withIndex()) {
            if (user.userId == value.userId) {
                listUserProfile[index] = user
            }
        }
    }
}
