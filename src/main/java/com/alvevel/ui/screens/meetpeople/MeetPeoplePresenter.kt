/*
 * Keeps the home page state (the filter, the selected tab, the reload state and the paging flags
 * of two lists) and drives a MeetPeopleContract.View, which it holds only between initPassiveView
 * and onDestroyView. The grid and the call-waiting list each page with their own loading flag, end
 * flag and duplicate count. The skip of the next page is the number of people in the adapter plus
 * the people it dropped as duplicates. Server answers arrive through api callbacks and reach the
 * view only while it is still attached. A main-looper Handler moves the banner pager on every
 * BANNER_INTERVAL milliseconds while banners are shown.
 */
package com.alvevel.ui.screens.meetpeople

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.base.api.Api
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.meetpeople.model.request.ListBannerRequest
import com.alvevel.ui.screens.meetpeople.model.response.Banner
import com.alvevel.ui.screens.meetpeople.model.response.MeetPeople
import com.alvevel.ui.screens.meetpeople.model.response.MeetPeopleSetting
import com.alvevel.ui.screens.meetpeople.utils.MeetPeopleSettingUtils
import com.alvevel.ui.screens.tutorial.AccessedPagesRequest

/**
 * The home page in normal mode: pages of people for the chosen filter tab (or the ranking tab),
 * the horizontal list of people waiting for a call above them, and the banners at the top. The
 * search settings of AppPrefs decide age, region and order of both lists.
 */
class MeetPeoplePresenter(private val api: Api?) : MeetPeopleContract.Presenter {

    /**
     * This is null between onDestroyView and the next initPassiveView, which is why every callback
     * checks it first.
     */
    private var view: MeetPeopleContract.View? = null

    /**
     * Loaded from AppPrefs in onCreate and reloaded after a STATE_RELOAD. changeTab writes it back
     * to AppPrefs.
     */
    private var setting: MeetPeopleSetting = MeetPeopleSetting()
    private var filter = MeetPeopleSettingUtils.FILTER_DEFAULT
    private var selectedTabType = MeetPeopleSettingUtils.TAB_TYPE_FILTER
    /**
     * Set to STATE_RELOAD from the outside. It is read and reset to STATE_NORMAL in onViewCreated.
     */
    private var state = STATE_NORMAL

    /**
     * Stops load-more requests from overlapping. A reload goes ahead even while another load is
     * running.
     */
    private var isLoadingMeetPeople = false
    /**
     * Becomes true when a page comes back shorter than its take, and stops onScroll from asking
     * for more.
     */
    private var isEndOfMeetPeople = false
    // people the server has sent that the list dropped as already shown; they count for the next skip
    private var duplicatedMeetPeople = 0

    private var isLoadingCallWaiting = false
    private var isEndOfCallWaiting = false
    private var duplicatedCallWaiting = 0

    private var banners: List<Banner> = emptyList()
    /**
     * Tied to the main looper, so the runnable changes the pager on the UI thread.
     */
    private val bannerHandler = Handler(Looper.getMainLooper())
    private val bannerRunnable = object : Runnable {
        override fun run() {
            val pager = view?.bannerPager ?: return
            val count = pager.adapter?.count ?: 0
            if (count > 1) {
                // For example, with 3 banners the pager goes 0, 1, 2 and back to 0. With one
                // banner or none, it stays where it is, but the runnable still posts itself again.
                pager.currentItem = (pager.currentItem + 1) % count
            }
            bannerHandler.postDelayed(this, BANNER_INTERVAL)
        }
    }

    override fun initPassiveView(view: MeetPeopleContract.View) {
        this.view = view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setting = AppPrefs.get().getMeetPeopleSetting() ?: MeetPeopleSetting()
        // A filter saved in the instance state wins over the filter stored in the search settings.
        filter = savedInstanceState?.getInt(KEY_FILTER, setting.filter) ?: setting.filter
        selectedTabType = savedInstanceState?.getInt(KEY_TAB_TYPE, selectedTabType) ?: selectedTabType
    }

    override fun onSavedInstanceState(outState: Bundle?) {
        outState?.putInt(KEY_FILTER, filter)
        outState?.putInt(KEY_TAB_TYPE, selectedTabType)
    }

    /**
     * A page coming back from the back stack shows the people it held; a first view, or one after
     * setStateMeetPeople(STATE_RELOAD), loads them again.
     */
    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        // the search settings may have changed meanwhile
        if (state == STATE_RELOAD) setting = AppPrefs.get().getMeetPeopleSetting() ?: setting
        // This runs first because a hidden ranking tab moves the selection back to the filter tabs
        // before the tabs are drawn and shown.
        setupRankingVisibility()
        upDataTabFilterState()
        checkTabSelected()

        val contractView = this.view ?: return
        val olderMeetPeople = contractView.olderListMeetPeople
        // Restores the grid without a request. updateAdapterFilter with false sets the tile size
        // without clearing, and the append with reload true replaces the items.
        if (state == STATE_NORMAL && olderMeetPeople.isNotEmpty()) {
            contractView.updateAdapterFilter(filter, false)
            contractView.appendListMeetPeople(olderMeetPeople, true)
        } else if (selectedTabType == MeetPeopleSettingUtils.TAB_TYPE_FILTER) {
            refreshMeetPeoples(filter, true)
        }
        val olderCallWaiting = contractView.getOlderListCallWaiting()
        if (state == STATE_NORMAL && olderCallWaiting.isNotEmpty()) {
            contractView.showCallWaitingList()
            contractView.appendListCallWaiting(olderCallWaiting, true)
        } else {
            refreshListCallWaiting()
        }
        // Reset here, so that the next recreation restores the saved lists unless a reload is
        // asked for again.
        state = STATE_NORMAL
        // The banners are requested again on every view creation.
        apiGetBanner(UserPrefs.get().gender)
    }

    override fun onDestroyView() {
        stopBannerAds()
        // Only the view reference is dropped; requests already sent still run their callbacks, and
        // those then find no view.
        view = null
    }

    override fun onDestroy() {
        stopBannerAds()
        view = null
    }

    override fun setStateMeetPeople(state: Int) {
        this.state = state
    }

    // #region people list
    override fun onScroll(firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int) {
        if (selectedTabType != MeetPeopleSettingUtils.TAB_TYPE_FILTER || isLoadingMeetPeople || isEndOfMeetPeople) return
        // For example, with 48 rows and a threshold of 6, the next page is asked for once row 42
        // or a later one is visible.
        if (lastVisibleItemPosition >= totalItemCount - LOAD_MORE_THRESHOLD) {
            loadMeetPeoples(false)
        }
    }

    override fun refreshMeetPeoples(filterMode: Int, isNewLoad: Boolean) {
        filter = filterMode
        view?.updateAdapterFilter(filterMode, isNewLoad)
        loadMeetPeoples(true)
    }

    private fun loadMeetPeoples(reload: Boolean) {
        val currentView = view ?: return
        if (isLoadingMeetPeople && !reload) return
        // For example, 24 people in the adapter plus 3 dropped duplicates give a skip of 27, so
        // the people the server has already sent are not asked for again.
        val skip = if (reload) 0 else currentView.getCountFromAdapter() + duplicatedMeetPeople
        // The filter of the active tab is applied to a copy of the settings, so the stored search
        // settings stay unchanged. A null request only ends the refresh spinner.
        val request = MeetPeopleSettingUtils.buildMeetPeopleRequest(setting.copy(filter = filter), skip, NUM_COLUMN, TAKE)
        if (request == null) {
            currentView.onCompleteRefresh()
            return
        }
        isLoadingMeetPeople = true
        // Only a load-more shows the loading row at the bottom; a reload relies on the swipe
        // refresh instead.
        if (!reload) currentView.showLoadingBottom()
        // Captured so that the answer can be compared with the filter shown when it arrives.
        val requestedFilter = filter
        api?.loaderListMeetPeople(REQUEST_MEET_PEOPLE, request, { _, _ ->
            isLoadingMeetPeople = false
            view?.hidenLoadingBottom()
            view?.onCompleteRefresh()
            view?.showDialogError()
        }, { _, response ->
            isLoadingMeetPeople = false
            // an answer for a filter that is no longer shown is dropped
            if (requestedFilter != filter) return@loaderListMeetPeople
            val shownView = view ?: return@loaderListMeetPeople
            shownView.hidenLoadingBottom()
            shownView.onCompleteRefresh()
            if (!response.isSuccess) {
                shownView.showDialogError()
                return@loaderListMeetPeople
            }
            val people = response.data ?: arrayListOf()
            if (reload) {
                duplicatedMeetPeople = 0
                shownView.clearMeetPeoples()
            }
            // For example, asking for 24 people and receiving 10 marks the end of the list.
            isEndOfMeetPeople = people.size < request.take
            val isAllDuplicated = shownView.appendListMeetPeople(people, reload)
            // The duplicates of this page are counted after the append, so that the next skip
            // includes them.
            duplicatedMeetPeople += shownView.getCurrentDuplicatedFromAdapter()
            shownView.showListMeetPeople()
            if (reload) shownView.smoothScrollToPosition(0)
            // a page of people already shown is skipped at once
            if (isAllDuplicated && !isEndOfMeetPeople) loadMeetPeoples(false)
        })
    }

    override fun goUserProfile(position: Int, meetPeoples: List<MeetPeople>?) {
        view?.openUserProfile(position, meetPeoples)
    }
    // #endregion

    // #region tabs
    /**
     * A filter tab chosen by the user is also kept as the search setting.
     */
    override fun changeTab(filter: Int) {
        // Stores the tapped filter as the search setting before loading it.
        setting.filter = filter
        AppPrefs.get().setMeetPeopleSetting(setting)
        loadNewFilter(filter)
    }

    override fun loadNewFilter(filter: Int) {
        // When the filter tab is already selected with this same filter and the grid is not empty,
        // nothing is reloaded.
        if (selectedTabType == MeetPeopleSettingUtils.TAB_TYPE_FILTER && filter == this.filter &&
            view?.getCountFromAdapter() ?: 0 > 0) {
            return
        }
        selectedTabType = MeetPeopleSettingUtils.TAB_TYPE_FILTER
        upDataTabFilterState()
        view?.showListMeetPeople()
        refreshMeetPeoples(filter, true)
    }

    override fun onTabRankingClicked() {
        // Tapping ranking while it is already selected forces a new ranking list.
        val forceRefresh = selectedTabType == MeetPeopleSettingUtils.TAB_TYPE_RANKING
        selectedTabType = MeetPeopleSettingUtils.TAB_TYPE_RANKING
        upDataTabFilterState()
        view?.showTabRanking(forceRefresh)
    }

    override fun checkTabSelected() {
        if (selectedTabType == MeetPeopleSettingUtils.TAB_TYPE_RANKING) {
            view?.showTabRanking(false)
        } else {
            view?.showListMeetPeople()
        }
    }

    override fun upDataTabFilterState() {
        view?.updateViewGroupFilter(filter, selectedTabType)
    }

    /**
     * The ranking tab shows only when the server has not turned ranking off and review mode is
     * off; a hidden ranking tab falls back to the filter tabs.
     */
    override fun setupRankingVisibility() {
        // A null result for turning ranking off counts as not off. Review mode must report that it
        // is turned off for the tab to show.
        val isShown = AppPrefs.get().isTurnOffShowRanking() != true && ReviewPrefs.get().isTurnOffReviewMode()
        view?.setRankingVisibility(isShown)
        if (!isShown && selectedTabType == MeetPeopleSettingUtils.TAB_TYPE_RANKING) {
            selectedTabType = MeetPeopleSettingUtils.TAB_TYPE_FILTER
        }
    }

    override fun actionSearchSetting() {
        view?.openSearchSetting()
    }

    /**
     * Tells the server that the user has seen the page, so its tooltips are not shown again.
     */
    override fun updateAccessPages() {
        // A failed request is ignored, so the tooltips stay on.
        api?.updateAccessPage(REQUEST_ACCESS_PAGE, AccessedPagesRequest(PAGE_TOP), { _, _ -> }) { _, response ->
            if (response.isSuccess) {
                UserPrefs.get().showTooltipsMeetPeople = false
            }
        }
    }
    // #endregion

    // #region call waiting
    override fun onScrollCallWaiting(firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int) {
        // Unlike onScroll, this does not depend on the selected tab.
        if (isLoadingCallWaiting || isEndOfCallWaiting) return
        if (lastVisibleItemPosition >= totalItemCount - CALL_WAITING_LOAD_MORE_THRESHOLD) {
            loadCallWaiting(false, false)
        }
    }

    override fun refreshListCallWaiting(fromUser: Boolean) {
        loadCallWaiting(true, fromUser)
    }

    private fun loadCallWaiting(reload: Boolean, fromUser: Boolean) {
        val currentView = view ?: return
        if (isLoadingCallWaiting && !reload) return
        // Works like the grid's skip, for example 10 people in the list plus 2 duplicates give a
        // skip of 12.
        val skip = if (reload) 0 else currentView.getCountCallWaiting() + duplicatedCallWaiting
        val callWaitingSetting = setting.copy(filter = MeetPeopleSettingUtils.FILTER_CALL_WAITING)
        // The call-waiting filter is applied to a copy of the search settings, with one column and
        // a take of CALL_WAITING_TAKE.
        val request = MeetPeopleSettingUtils.buildMeetPeopleRequest(callWaitingSetting, skip, 1, CALL_WAITING_TAKE)
        if (request == null) {
            currentView.showCallWaitingRefreshStatus(false)
            return
        }
        isLoadingCallWaiting = true
        // Only a refresh started by the user shows the refresh status.
        if (fromUser) currentView.showCallWaitingRefreshStatus(true)
        if (!reload) currentView.showLoadMoreCallWaiting()
        api?.loaderListMeetPeople(REQUEST_CALL_WAITING, request, { _, _ ->
            isLoadingCallWaiting = false
            view?.hideLoadMoreCallWaiting()
            view?.showCallWaitingRefreshStatus(false)
        }, { _, response ->
            isLoadingCallWaiting = false
            val shownView = view ?: return@loaderListMeetPeople
            shownView.hideLoadMoreCallWaiting()
            shownView.showCallWaitingRefreshStatus(false)
            if (!response.isSuccess) return@loaderListMeetPeople
            val people = response.data ?: arrayListOf()
            if (reload) duplicatedCallWaiting = 0
            isEndOfCallWaiting = people.size < request.take
            // A reload that returns nobody empties the call-waiting list and switches the grid
            // back to the adapter without the header.
            if (reload && people.isEmpty()) {
                shownView.appendListCallWaiting(people, true)
                shownView.hideCallWaitingList()
                return@loaderListMeetPeople
            }
            shownView.showCallWaitingList()
            val isAllDuplicated = shownView.appendListCallWaiting(people, reload)
            duplicatedCallWaiting += shownView.getCurrentDuplicatedCallWaiting()
            if (reload) shownView.smoothScrollToPositionCallWaiting(0)
            // Like the grid, a page in which everyone was already shown is skipped by asking for
            // the next one at once.
            if (isAllDuplicated && !isEndOfCallWaiting) loadCallWaiting(false, false)
        })
    }
    // #endregion

    // #region banners
    override fun apiGetBanner(mGender: Int) {
        api?.loaderListBanner(REQUEST_BANNER, ListBannerRequest(), { _, _ ->
            view?.hideBanner()
        }, { _, response ->
            banners = if (response.isSuccess) response.data ?: emptyList() else emptyList()
            val shownView = view ?: return@loaderListBanner
            shownView.setDataBannerTop(banners)
            if (checkBanner()) {
                shownView.showBanner()
                startBannerAds()
            } else {
                stopBannerAds()
                shownView.hideBanner()
            }
        })
    }

    override fun checkBanner(): Boolean = banners.isNotEmpty()

    /**
     * The timer also needs a pager, which exists only while the view is shown.
     */
    override fun checkBannerIsAvailable(): Boolean = checkBanner() && view?.bannerPager != null

    override fun startBannerAds() {
        // Removing first ensures that no more than one step is pending, however often this is
        // called.
        stopBannerAds()
        if (checkBannerIsAvailable()) {
            bannerHandler.postDelayed(bannerRunnable, BANNER_INTERVAL)
        }
    }

    override fun stopBannerAds() {
        bannerHandler.removeCallbacks(bannerRunnable)
    }

    /**
     * A banner the user turned to stays for a whole interval before the next one.
     */
    override fun onPageSelected(position: Int) {
        startBannerAds()
    }

    /**
     * A banner of list_banner carries its picture only (Banner has no page link), so a tap opens
     * nothing.
     */
    override fun onTabBanner(position: Int) {
    }
    // #endregion

    companion object {
        const val STATE_NORMAL = 0
        // a user was blocked from a profile opened here: the lists are loaded again
        const val STATE_RELOAD = 1

        private const val KEY_FILTER = "meet.people.filter"
        private const val KEY_TAB_TYPE = "meet.people.tab.type"
        private const val REQUEST_MEET_PEOPLE = "load.meet.people"
        private const val REQUEST_CALL_WAITING = "load.call.waiting"
        private const val REQUEST_BANNER = "load.banner"
        private const val REQUEST_ACCESS_PAGE = "update.access.page"
        private const val PAGE_TOP = 1
        /**
         * Public, because the fragment sets up the grid's spans with it.
         */
        const val NUM_COLUMN = 3
        /**
         * Page size of the grid. A shorter page marks the end of the list.
         */
        private const val TAKE = 24
        private const val CALL_WAITING_TAKE = 10
        private const val LOAD_MORE_THRESHOLD = 6
        private const val CALL_WAITING_LOAD_MORE_THRESHOLD = 3
        private const val BANNER_INTERVAL = 5000L
    }
}
