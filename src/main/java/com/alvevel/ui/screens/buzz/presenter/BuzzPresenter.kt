/*
 * Drives the buzz screen by keeping the selected year, current year and month, and filter type in
 * a BuzzModel, and pushing year lists, month lists, tab selection and the only-me switch state to
 * an attached IBuzzView. Calls to the view only take effect after initPassiveView attaches it, and
 * onDestroyView detaches it so late API callbacks do nothing. Filter changes pass through
 * showBuzzList and then refreshBuzzList: if another year is selected, the view is asked to select
 * the current year; otherwise the content is rebuilt here. The only-me mode is read from the API
 * in onViewCreated and written by updateOnlyMeMode.
 */
package com.alvevel.ui.screens.buzz.presenter

import android.os.Bundle
import com.base.api.Api
import com.base.api.ApiResponse
import com.alvevel.ui.screens.buzz.model.BuzzModel
import com.alvevel.ui.screens.buzz.model.GetModeOnlyMeRequest
import com.alvevel.ui.screens.buzz.model.GetModeOnlyMeResponse
import com.alvevel.ui.screens.buzz.model.SetModeOnlyMeRequest
import com.alvevel.ui.screens.buzz.view.IBuzzView

class BuzzPresenter(private val api: Api?) : IBuzzPresenter {

    private val buzzModel = BuzzModel()
    private var view: IBuzzView? = null

    override fun initYears() {

        // For example, a current year of 2021 gives [2021, 2020, 2019], while a current year below
        // MIN_YEAR still yields the single entry 2019, so the view never gets an empty list.
        val years = if (buzzModel.currentYear >= MIN_YEAR) {
            // create list years in descending [currentYear, ..., MIN_YEAR];
            (buzzModel.currentYear downTo MIN_YEAR).toList()
        } else {
            listOf(MIN_YEAR)
        }

        view?.updateYears(years)
    }

    override fun onYearChanged(year: Int) {
        // Choosing the year that is already selected changes nothing and causes no rebuild.
        if (buzzModel.selectedYear != year) {
            buzzModel.selectedYear = year
            updateBuzzListContent()
        }
    }

    private fun updateBuzzListContent() {
        // A selected year of 0 is treated as unset and leaves the view untouched.
        if (buzzModel.selectedYear == 0) {
            return
        }

        updateBuzzTabState()

        view?.showTabMonth()

        // For the current year, months run from currentMonth down to 1 (month 5 gives [5, 4, 3, 2,
        // 1]); past years get all 12 months, newest first.
        if (buzzModel.selectedYear == buzzModel.currentYear) {
            view?.updateBuzzListContent(
                buzzModel.selectedYear,
                (buzzModel.currentMonth downTo 1).toList(),
                buzzModel.buzzFilterType
            )
        } else {
            view?.updateBuzzListContent(
                buzzModel.selectedYear,
                (12 downTo 1).toList(),
                buzzModel.buzzFilterType
            )
        }

        // The only-me panel is visible only under filter type 3.
        view?.showOnlyMeModePanel(buzzModel.buzzFilterType == 3)
    }

    override fun onCreateBuzzClicked() {
        view?.navigateToCreateBuzzScreen()
    }

    override fun onLikedBuzzTabClicked() {
        showBuzzList(2)
    }

    override fun onMyBuzzTabClicked() {
        showBuzzList(3)
    }

    override fun onRefresh() {
        showBuzzList(1, true)
    }

    private fun refreshBuzzList() {
        if (buzzModel.selectedYear != buzzModel.currentYear) {
            view?.selectCurrentYear()
        } else {
            updateBuzzListContent()
        }
    }

    override fun onCreateBuzzSuccess() {
        showBuzzList(3, true)
    }

    override fun updateOnlyMeMode(isOnlyMeMode: Boolean) {
        // The switch stays disabled until one of the callbacks fires, which blocks another toggle
        // while the request is pending.
        view?.enableSwitchOnlyMeMode(false)
        // The first callback always reverts the switch to its previous value; the second reverts
        // it only when the response is not a success. Both callbacks re-enable the switch.
        api?.setModeOnlyMe(
            SET_MODE_ONLY_ME_REQUEST_ID,
            SetModeOnlyMeRequest(isOnlyMeMode),
            { _, _ ->
                view?.updateOnlyMeMode(!isOnlyMeMode)
                view?.enableSwitchOnlyMeMode(true)
            },
            { _, apiResponse: ApiResponse<Unit> ->
                if (!apiResponse.isSuccess) {
                    view?.updateOnlyMeMode(!isOnlyMeMode)
                }

                view?.enableSwitchOnlyMeMode(true)
            }
        )
    }

    // Selecting the already active filter again toggles back to all buzz (1)
    private fun showBuzzList(filterType: Int, forceLoad: Boolean = false) {
        // With forceLoad, as passed by onRefresh and onCreateBuzzSuccess, the given filter is
        // always applied. For example, after a buzz is created, filter 3 stays set even if it was
        // already active.
        if (!forceLoad && buzzModel.buzzFilterType == filterType) {
            buzzModel.buzzFilterType = 1
        } else {
            buzzModel.buzzFilterType = filterType
        }

        refreshBuzzList()
    }

    override fun updateBuzzTabState() {
        // Any other filter value leaves both tab states as they were.
        when (buzzModel.buzzFilterType) {
            1 -> {
                view?.updateLikedBuzzTabStateSelected(false)
                view?.updateMyBuzzTabStateSelected(false)
            }
            2 -> {
                view?.updateLikedBuzzTabStateSelected(true)
                view?.updateMyBuzzTabStateSelected(false)
            }
            3 -> {
                view?.updateLikedBuzzTabStateSelected(false)
                view?.updateMyBuzzTabStateSelected(true)
            }
        }
    }

    override fun updateBuzzFilter(buzzFilterType: Int) {
        // This only stores the filter; tabs and content are not refreshed.
        buzzModel.buzzFilterType = buzzFilterType
    }

    override fun initPassiveView(view: IBuzzView) {
        this.view = view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
    }

    override fun onViewCreated() {
        // In the second callback, only a successful response changes the switch, and a missing
        // data object or flag counts as false.
        api?.getModeOnlyMe(
            GET_MODE_ONLY_ME_REQUEST_ID,
            GetModeOnlyMeRequest(),
            { _, _ ->
                view?.updateOnlyMeMode(false)
            },
            { _, apiResponse: ApiResponse<GetModeOnlyMeResponse> ->
                if (apiResponse.isSuccess) {
                    view?.updateOnlyMeMode(apiResponse.data?.isOnlyMeMode ?: false)
                }
            }
        )
    }

    override fun onDestroy() {
    }

    override fun onDestroyView() {
        // After this, pending API callbacks no longer reach a view.
        view = null
    }

    override fun onSavedInstanceState(outState: Bundle?) {

    }

    companion object {
        const val GET_MODE_ONLY_ME_REQUEST_ID = "get_mode_only_me_request_id"
        const val SET_MODE_ONLY_ME_REQUEST_ID = "set_mode_only_me_request_id"
        private const val MIN_YEAR = 2019
    }
}
