/*
 * Holds the search filter being edited as a MeetPeopleRequest built in onCreate from the saved
 * MeetPeopleSetting. It changes that request from view clicks, dialog callbacks and the region
 * picker's result, and turns its values into display text for the view. Only the SEARCH click
 * writes the request back to AppPrefs; until then every edit lives only in this presenter. The
 * view is held from initPassiveView until onPause or onDestroyView, and each view call goes
 * through ?., so it does nothing while no view is attached.
 */
package com.alvevel.ui.screens.searchsetting.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.base.api.Api
import com.base.utils.RegionUtil
import com.alvevel.R
import com.alvevel.extensions.AppContext
import com.alvevel.prefers.AppPrefs
import com.alvevel.ui.screens.meetpeople.model.request.MeetPeopleRequest
import com.alvevel.ui.screens.meetpeople.model.response.MeetPeopleSetting
import com.alvevel.ui.screens.meetpeople.utils.MeetPeopleSettingUtils
import com.alvevel.ui.screens.region.model.Region
import com.alvevel.ui.screens.searchsetting.view.ISearchSettingView
import com.alvevel.ui.screens.searchsetting.view.SearchSettingAlvevelFragment

class SearchSettingPresenter(var api: Api, var context: Context) : ISearchSettingPresenter {

    /**
     * Set in onCreate from the saved setting (AppPrefs gives the defaults when none is saved).
     */
    private lateinit var mMeetPeopleRequest: MeetPeopleRequest
    /**
     * Nullable because onPause and onDestroyView clear it; initPassiveView must run again before
     * the view gets any more updates.
     */
    private var mSearchSettingView: ISearchSettingView? = null
    /**
     * These are positions in the sort dialog's two-item list, not sort_type values: position 0 is
     * the login entry and position 1 the signup entry.
     */
    val SORT_LOGIN = 0
    val SORT_REGISTER = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        val meetPeopleSetting = AppPrefs.get().meetPeopleSetting
        meetPeopleSetting?.let {
            // without a token buildMeetPeopleRequest gives null; the setting's values are all this screen needs
            mMeetPeopleRequest = MeetPeopleSettingUtils.buildMeetPeopleRequest(it, 0, 3, 0)
                ?: MeetPeopleRequest(it.minAge, it.maxAge, 0.0, 0.0, it.distance, 0, 0, it.sortType, it.isNewLogin, it.filter, MeetPeopleSettingUtils.getRegion(it.region))
        }
    }

    override fun initPassiveView(view: ISearchSettingView) {
        mSearchSettingView = view
    }

    override fun onSavedInstanceState(outState: Bundle?) {
    }

    /**
     * Pushes the age range, region text, new-login flag and sort text from the request to the
     * view, so the screen matches the current edits.
     */
    override fun onResume() {
        mSearchSettingView?.showAgeRange(mMeetPeopleRequest.lower_age, mMeetPeopleRequest.upper_age)
        mSearchSettingView?.showRegion(makeRegionText())
        mSearchSettingView?.changeNewLogin(mMeetPeopleRequest.is_new_login)
        mSearchSettingView?.showSortType(makeSortTypeText())
    }

    override fun onPause() {
        mSearchSettingView = null
    }

    override fun onDestroy() {
    }

    private fun makeRegionText(): String {
        // Maps distance to a label: 0 near, 1 city, 2 all regions plus the chosen ones, 3 country,
        // and any other value falls to world.
        return when (mMeetPeopleRequest.distance) {
            0 -> {//distance = 0:
                AppContext.getString(R.string.region_search_setting_near_region_text)
            }
            1 -> {//distance = 1 :
                AppContext.getString(R.string.region_search_setting_city_region_text)
            }
            2 -> {//distance = 2 :
                // Looks up each stored region id with RegionUtil and appends their names, passing
                // " (", "," and ")" as the delimiters. With a null region array only the
                // all-region label is shown.
                val builder = StringBuilder()
                builder.append(AppContext.getString(R.string.region_search_setting_all_region_text))
                val regionArray = mMeetPeopleRequest.region
                if (regionArray != null) {
                    val regionList = ArrayList<Region>()
                    val regionUtil = RegionUtil()
                    for (regionId in regionArray) {
                        val region = regionUtil.getRegion(regionId)
                        regionList.add(region)
                    }
                    val regionsName = regionUtil.parseRegionArrayToRegionName(regionList, " (", ",", ")")
                    builder.append(regionsName)
                }
                builder.toString()
            } //show region selected
            3 -> {//distance = 3 :
                AppContext.getString(R.string.region_search_setting_country_region_text)
            }
            else -> {
                AppContext.getString(R.string.region_search_setting_world_region_text)
            }
        }
    }

    private fun makeSortTypeText(): String {
        val sortType = mMeetPeopleRequest.sort_type
        // Only sort_type 1 gives the login text; 2, which onSortTypeChanged stores for the signup
        // choice, and any other value give the signup text.
        return if (sortType == 1) {//order by login
            AppContext.getString(R.string.search_setting_sort_time_login)
        } else {//order by register
            AppContext.getString(R.string.search_setting_sort_time_signup)
        }
    }

    override fun handleViewClicked(viewName: SearchSettingAlvevelFragment.VIEW_NAME, vararg data: Any) {
        when (viewName) {
            SearchSettingAlvevelFragment.VIEW_NAME.AGE_RANK -> {
                mSearchSettingView?.showAgeRangeDialog(mMeetPeopleRequest.lower_age, mMeetPeopleRequest.upper_age)
                return
            }

            SearchSettingAlvevelFragment.VIEW_NAME.REGION -> {
                mSearchSettingView?.goToChooseRegionFragment(mMeetPeopleRequest.region)
                return
            }

            SearchSettingAlvevelFragment.VIEW_NAME.NEW_LOGIN -> {
                // The caller must pass the new state as a Boolean in data[0]; with no data the
                // flag is unchanged, and any other type makes the cast throw.
                if (data.isNotEmpty()) {
                    val isNewLogin = data[0] as Boolean
                    mMeetPeopleRequest.is_new_login = isNewLogin
                }
                return
            }

            SearchSettingAlvevelFragment.VIEW_NAME.SORT -> {

                val sort = arrayOf(AppContext.getString(R.string.search_setting_sort_time_login), AppContext.getString(R.string.search_setting_sort_time_signup))

                // Turns the stored sort_type into the dialog position: sort_type 1 preselects
                // position 0 (login), and sort_type 2 or any other value preselects position 1
                // (signup).
                val currentSelected = if (mMeetPeopleRequest.sort_type == 1) SORT_LOGIN else SORT_REGISTER//0 login, 1 register
                mSearchSettingView?.showSortDialog(sort, currentSelected)
                return
            }

            SearchSettingAlvevelFragment.VIEW_NAME.SEARCH -> {
                // Copies the edited values into a fresh setting and stores it, so the next
                // onCreate rebuilds the request from these values. The region ids are joined with
                // "," into one string.
                val meetPeopleSetting = MeetPeopleSetting()
                meetPeopleSetting.minAge = mMeetPeopleRequest.lower_age
                meetPeopleSetting.maxAge = mMeetPeopleRequest.upper_age
                meetPeopleSetting.distance = mMeetPeopleRequest.distance
                val regionUtil = RegionUtil()
                meetPeopleSetting.region = regionUtil.parseRegionArrayToString(mMeetPeopleRequest.region, ",")
                meetPeopleSetting.filter = mMeetPeopleRequest.filter
                meetPeopleSetting.sortType = mMeetPeopleRequest.sort_type
                meetPeopleSetting.isNewLogin = mMeetPeopleRequest.is_new_login

                AppPrefs.get().meetPeopleSetting = meetPeopleSetting
                // Leaves the screen only after the setting has been stored.
                mSearchSettingView?.back()
                return
            }

            SearchSettingAlvevelFragment.VIEW_NAME.SEARCH_BY_NAME -> {
                mSearchSettingView?.goToSearchByNameFragment()
                return
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result for request code 0 that carries data is used; anything else leaves the
        // request unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                if (data != null) {
                    val regionArray = data.getIntArrayExtra("extra_region_selected")
                    if (regionArray != null && regionArray.isNotEmpty()) {
                        // A non-empty picker result selects those regions, for example [5, 9]
                        // gives distance 2 and region [5, 9]. A missing or empty array clears the
                        // regions and sets distance 4, which makeRegionText shows as world.
                        mMeetPeopleRequest.distance = 2 //distance = 2 => accept array region
                        mMeetPeopleRequest.region = regionArray
                    } else {
                        mMeetPeopleRequest.distance = 4 //world region
                        mMeetPeopleRequest.region = null
                    }
                    return
                }

            }
        }
    }

    override fun onAgeRangeChanged(minAge: Int, maxAge: Int) {
        // Equal bounds are accepted, for example 25 to 25; only a minimum above the maximum is
        // rejected, and the stored range is left as it was.
        if (minAge > maxAge) {
            mSearchSettingView?.showAgeInvalidDialog()
            return
        }
        mMeetPeopleRequest.lower_age = minAge
        mMeetPeopleRequest.upper_age = maxAge
        mSearchSettingView?.showAgeRange(minAge, maxAge)
    }

    override fun onSortTypeChanged(sortType: Int) {
        // Turns the dialog position back into a sort_type: position 0 (SORT_LOGIN) stores 1, and
        // any other position stores 2. This is the inverse of the mapping used when the dialog
        // opens.
        if (sortType == SORT_LOGIN) {
            mMeetPeopleRequest.sort_type = 1
        } else {
            mMeetPeopleRequest.sort_type = 2
        }
        mSearchSettingView?.showSortType(makeSortTypeText())
    }

    /**
     * Drops the view reference so later callbacks cannot reach a destroyed view.
     */
    override fun onDestroyView() {
        mSearchSettingView = null
    }
}
