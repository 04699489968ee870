/*
 * Holds the default values and codes for the meet-people settings and turns a MeetPeopleSetting
 * plus paging values into a MeetPeopleRequest. buildMeetPeopleRequest reads the stored user and
 * location, enlarges the page size and parses the region string through getRegion.
 */
package com.alvevel.ui.screens.meetpeople.utils

import com.alvevel.prefers.LocationPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.meetpeople.model.request.MeetPeopleRequest
import com.alvevel.ui.screens.meetpeople.model.response.MeetPeopleSetting
import java.util.StringTokenizer

object MeetPeopleSettingUtils {

    const val MIN_AGE_DEFAULT = 18
    const val MAX_AGE_DEFAULT = 120
    const val DISTANCE_DEFAULT = 4
    /**
     * Same value as FILTER_RECOMMEND.
     */
    const val FILTER_DEFAULT = 4
    const val SORT_LOGIN_TIME = 1
    const val SORT_REGISTER_TIME = 2
    const val IS_NEW_LOGIN_DEFAULT = false
    /**
     * Same value as SORT_LOGIN_TIME.
     */
    const val SORT_DEFAULT = 1
    const val FILTER_NONE = -1
    const val FILTER_ALL = 0
    const val FILTER_NEW_REGISTER = 1
    const val FILTER_CALL_WAITING = 2
    const val FILTER_RECOMMEND = 4
    const val FILTER_APPEAL_CALL = 6

    //タブタイプ
    const val TAB_TYPE_FILTER = 1
    const val TAB_TYPE_RANKING = 2

    //地域
    const val NEAR_VALUE = 0
    const val CITY_VALUE = 1
    const val REGION_VALUE = 2
    const val COUNTRY_VALUE = 3
    const val WORLD_VALUE = 4

    /**
     * Returns null when the stored user has no token. numOfColumn must be non-zero, because the
     * remainder below divides by it.
     */
    fun buildMeetPeopleRequest(setting: MeetPeopleSetting, skip: Int, numOfColumn: Int, mTake: Int): MeetPeopleRequest? {
        val user = UserPrefs.get()
        val loc = LocationPrefs.get()
        val lng: Double = loc.longitude
        val lat: Double = loc.latitude
        var take = mTake
        // The first page, where skip is below 1, asks for twice mTake.
        if (skip < 1) {
            take *= 2
        }
        // pad take so that skip + take fills whole rows
        var takeForRank = take
        // Example: skip 0, mTake 10 and 3 columns give take 20; the remainder of 20 divided by 3
        // is 2, so takeForRank becomes 21, which makes seven full rows.
        val remainder = (take + skip) % numOfColumn
        if (remainder != 0) {
            takeForRank += numOfColumn - remainder
        }

        return user.token?.let {
            MeetPeopleRequest(
                    def = setting.minAge,
                    abv = setting.maxAge,
                    lng = lng,
                    lat = lat,
                    dis = setting.distance,
                    skip = skip,
                    take = takeForRank,
                    sortType = setting.sortType,
                    isNewLogin = setting.isNewLogin,
                    filter = setting.filter,
                    region = getRegion(setting.region)
            )
        }

    }

    /**
     * Commas act as separators, and a run of commas produces no empty tokens. Each token must be a
     * plain integer with no spaces, or toInt throws NumberFormatException.
     */
    fun getRegion(listRegionStr: String): IntArray {
        val listRegion: MutableList<String> = mutableListOf()
        val tokenList = StringTokenizer(listRegionStr, ",")
        while (tokenList.hasMoreElements()) {
            listRegion.add(tokenList.nextElement() as String)
        }
        val arrRegion = IntArray(listRegion.size)
        var i = 0
        for (s in listRegion) {
            arrRegion[i] = s.toInt()
            i++
        }
        return arrRegion
    }

    fun saveRegion(regions: IntArray) {
        val strRegion = StringBuffer()
        for (i in regions) {
            strRegion.append(i)
            strRegion.append(",")
        }
    }
}
