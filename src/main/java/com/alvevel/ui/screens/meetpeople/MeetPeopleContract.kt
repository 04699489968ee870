/*
 * Declares the view and presenter contract for the meet-people screen. The screen holds a list of
 * MeetPeople, a separate call-waiting list, a banner pager, ranking and filter tabs, and
 * unread-message and footprint counts. The presenter receives scroll positions, tab and page
 * changes and refresh requests, and drives the view through the methods declared here, such as
 * appending loaded lists and updating badges. Each of the two lists has its own scroll, count and
 * append methods, so they are handled separately.
 */
package com.alvevel.ui.screens.meetpeople

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.listconversation.model.response.ConversationItem
import com.alvevel.ui.screens.loginbonus.view.LoginBonusDialog
import com.alvevel.ui.screens.meetpeople.model.response.Banner
import com.alvevel.ui.screens.meetpeople.model.response.MeetPeople

interface MeetPeopleContract {

  interface View : IView<MeetPeopleContract.Presenter> {

    /**
     * Nullable, so the presenter must handle the banner pager being absent.
     */
    val bannerPager: ViewPager?

    val listMeetPeopleFromAdapter: List<MeetPeople>

    val olderListMeetPeople:List<MeetPeople>
    fun clearMeetPeoples()

    fun smoothScrollToPosition(position: Int)
    fun showLoadMoreCallWaiting()
    fun hideLoadMoreCallWaiting()
    fun smoothScrollToPositionCallWaiting(position: Int)
    fun showDialogError()

    fun updateBadgeNotification()
    fun showListMeetPeople()
    fun hideCallWaitingList()
    fun showCallWaitingList()
    fun updateAdapterFilter(filterMode:Int, isNewLoad:Boolean)

    fun onCompleteRefresh()
    fun updateViewGroupFilter(filter: Int, selectedTabType: Int)
    fun showBanner()
    fun hideBanner()
    fun openSearchSetting()
    fun openUserProfile(position: Int, meetPeoples: List<MeetPeople>?)
    fun setRankingVisibility(isShown: Boolean)
    fun clearUnreadMessageWithID(userId: String)
    fun clearAllUnreadMessage()
    fun updateItemUnreadMessage(currentMesssage: ConversationItem, isDeletedConverstationItem: Boolean)
    fun updateNumberFootPrint(numberNewFootprint: Int)
    fun updateNumberUnReadMessage(numberUnreadMessage: Int)
    fun getCountFromAdapter(): Int
    /**
     * These methods read counts from the adapter, and the call-waiting list has a matching pair in
     * getCountCallWaiting and getCurrentDuplicatedCallWaiting.
     */
    fun getCurrentDuplicatedFromAdapter(): Int
    fun getCountCallWaiting(): Int
    fun getCurrentDuplicatedCallWaiting(): Int
    fun setDataBannerTop(listBanner: List<Banner>?)
    fun getOlderListCallWaiting(): List<MeetPeople>
    /**
     * Both append methods take a reload flag and return a Boolean. The meaning of that result is
     * left to the implementation.
     */
    fun appendListCallWaiting(listCallWaiting: List<MeetPeople>, reload: Boolean): Boolean
    fun appendListMeetPeople(listMeetPeople: List<MeetPeople>, reload: Boolean): Boolean
    /**
     * Called without an argument, isSwipe is false.
     */
    fun setStateSwipeLayout(isSwipe: Boolean = false)
    fun showBannerPage(url: String)
    fun findFragmentByTag(tag: String): Fragment?
    fun showLoadingBottom()
    fun hidenLoadingBottom()
    fun showCallWaitingRefreshStatus(isShown: Boolean)
    fun showTabRanking(forceRefresh: Boolean)
    /**
     * The caller builds the LoginBonusDialog and passes in the instance.
     */
    fun showLoginBonusDialog(dialog: LoginBonusDialog)
  }

  interface Presenter : IPresenter<MeetPeopleContract.View> {
    fun setStateMeetPeople(state: Int)

    /**
     * Takes the first and last visible positions and the total item count, and onScrollCallWaiting
     * takes the same three values for the call-waiting list.
     */
    fun onScroll(firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int)
    fun onDestroyView()
    fun actionSearchSetting()
    fun updateAccessPages()
    fun goUserProfile(position: Int, meetPeoples: List<MeetPeople>?)
    fun changeTab(filter: Int)
    fun onTabRankingClicked()
    fun onScrollCallWaiting(firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int)
    /**
     * fromUser is false when the argument is omitted.
     */
    fun refreshListCallWaiting(fromUser: Boolean = false)
    fun checkTabSelected()
    fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?)
    fun onPageSelected(position: Int)
    fun refreshMeetPeoples(filterMode: Int, isNewLoad: Boolean)
    fun checkBanner(): Boolean
    fun apiGetBanner(mGender: Int)
    fun setupRankingVisibility()
    fun checkBannerIsAvailable(): Boolean
    fun startBannerAds()
    fun stopBannerAds()
    fun onTabBanner(position: Int)
    fun upDataTabFilterState()
    fun loadNewFilter(filter: Int)
  }
}
