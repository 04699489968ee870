/*
 * Shows the home page views and passes every user action to a MeetPeoplePresenter, which calls
 * back through the MeetPeopleContract.View methods to fill, show and switch them. The grid
 * RecyclerView holds either loadingAdapter alone or headerAdapter, which puts the horizontal
 * call-waiting list above that same loadingAdapter, and the presenter decides which one. The setup
 * order matters: the presenter is created in onCreate, receives this view in onViewCreated, the
 * adapters are built, and only then does the presenter's onViewCreated run, because it appends
 * people into those adapters. onDestroyView keeps the people of both lists so that a recreated
 * view can show them again through olderListMeetPeople and getOlderListCallWaiting.
 */
package com.alvevel.ui.screens.meetpeople

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.base.actionBar.AppActionBarController
import com.base.activities.BaseAppActivity
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.alvevel.R
import com.alvevel.customview.BottomBarTop
import com.alvevel.customview.CallWaitingLoadingView
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.newcall.base.MyCallManager
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.actionbars.ActionBarSettingController
import com.alvevel.ui.screens.chat.passiveViews.ChatAlvevelFragment
import com.alvevel.ui.screens.listconversation.model.response.ConversationItem
import com.alvevel.ui.screens.loginbonus.view.LoginBonusDialog
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.meetpeople.adapter.FooterLoadingDecoratorAdapter
import com.alvevel.ui.screens.meetpeople.adapter.HeaderHorizontalListDecoratorAdapter
import com.alvevel.ui.screens.meetpeople.adapter.MeetPeopleAdapter
import com.alvevel.ui.screens.meetpeople.adapter.MeetPeopleLoadingAdapter
import com.alvevel.ui.screens.meetpeople.adapter.SlideBannerAdapter
import com.alvevel.ui.screens.meetpeople.model.response.Banner
import com.alvevel.ui.screens.meetpeople.model.response.MeetPeople
import com.alvevel.ui.screens.meetpeople.utils.MeetPeopleSettingUtils
import com.alvevel.ui.screens.ranking.view.RankingAlvevelFragment
import com.alvevel.ui.screens.searchsetting.view.SearchSettingAlvevelFragment
import com.alvevel.ui.screens.user.profile.view.UserProfileAlvevelFragment
import com.alvevel.ui.screens.webview.view.WebViewAlvevelFragment

/**
 * The home page in normal mode: banners, filter tabs (recommended, all, new) and a ranking tab,
 * the people waiting for a call in a horizontal row, and a grid of people below it.
 * tabType 0 opens the all tab, 1 the new tab, 2 the ranking tab; any other value the filter of
 * the search settings.
 */
class MeetPeopleAlvevelFragment : BaseAppFragment(), MeetPeopleContract.View, AppActionBarLayout,
    ActionBarActionHandle {

    companion object {
        /**
         * Argument key that carries the requested tab. applyTabType reads it and then removes it.
         */
        private const val EXTRA_TAB_TYPE = "MeetPeopleAlvevelFragment.tabType"
        /**
         * Tag of the child ranking fragment. showTabRanking looks it up so that an existing
         * ranking list is kept unless a refresh is forced.
         */
        private const val TAG_RANKING = "meet.people.ranking"
        private const val TAG_LOGIN_BONUS = "meet.people.login.bonus"
        /**
         * Request codes passed with setTargetFragment to the pages opened from here, so that their
         * results come back to onActivityResult.
         */
        private const val REQUEST_SEARCH_SETTING = 1
        private const val REQUEST_USER_PROFILE = 2

        /**
         * With the default FILTER_NONE, no branch of applyTabType matches, and the tab the
         * presenter restored from its settings stays.
         */
        fun newInstance(tabType: Int = MeetPeopleSettingUtils.FILTER_NONE): MeetPeopleAlvevelFragment {
            return MeetPeopleAlvevelFragment().apply {
                arguments = Bundle().apply { putInt(EXTRA_TAB_TYPE, tabType) }
            }
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_meet_people

    override var hasBottomBar = true

    /**
     * Assigned in onCreate, so any view callback that runs before onCreate would throw.
     */
    private lateinit var meetPeoplePresenter: MeetPeopleContract.Presenter

    override fun getPresenter(): MeetPeopleContract.Presenter = meetPeoplePresenter

    private val controller = ActionBarSettingController(this)

    override fun getActionBarController(): AppActionBarController = controller

    /**
     * Stays null when the activity is not a BaseAppActivity; onResume then skips the dialog checks
     * through the safe call.
     */
    var dialogMeetpeopleFragmentController: DialogLogicMeetPeopleController? = null

    /**
     * meetPeopleAdapter and callWaitingAdapter hold the people. loadingAdapter and
     * callWaitingLoadingAdapter wrap them with a loading row that is shown and hidden on request.
     * headerAdapter joins the wrapped grid with the wrapped call-waiting list.
     */
    private lateinit var meetPeopleAdapter: MeetPeopleAdapter
    private lateinit var loadingAdapter: MeetPeopleLoadingAdapter
    private lateinit var callWaitingAdapter: MeetPeopleAdapter
    private lateinit var callWaitingLoadingAdapter: FooterLoadingDecoratorAdapter
    private lateinit var headerAdapter: HeaderHorizontalListDecoratorAdapter
    private lateinit var bannerAdapter: SlideBannerAdapter

    // the people shown when the view was destroyed, shown again by a recreated view
    private var savedMeetPeoples: List<MeetPeople> = emptyList()
    /**
     * Both lists stay empty until the first onDestroyView, so a view created for the first time
     * has nothing to restore and the presenter loads from the server.
     */
    private var savedCallWaiting: List<MeetPeople> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built with the api of the base fragment. Its onCreate then reads the search settings and
        // any saved filter and tab.
        meetPeoplePresenter = MeetPeoplePresenter(api)
        getPresenter().onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        controller.hideButtonBack()
        // The presenter needs its view before anything below calls it, because its view methods
        // all go through a nullable reference.
        getPresenter().initPassiveView(this)
        initViews(view)
        initActions(view)
        (activity as? BaseAppActivity)?.let {
            dialogMeetpeopleFragmentController = DialogLogicMeetPeopleController(api, it, childFragmentManager)
        }
        // Runs after initViews, because it appends people into the adapters. It also runs before
        // applyTabType, so that a tab requested through newInstance overrides the tab the
        // presenter restored.
        getPresenter().onViewCreated(view, savedInstanceState)
        applyTabType()
        // The preference is nullable, so only an explicit true starts the tutorial.
        if (UserPrefs.get().showTooltipsMeetPeople == true) {
            (activity as? MainAlvevelActivity)?.startTutorial(1)
        }
    }

    override fun onResume() {
        super.onResume()
        val isTutorialShowing = (activity as? MainAlvevelActivity)?.turorialRuning() == true
        // The dialog checks are told whether the tutorial is running at the moment the page
        // resumes.
        dialogMeetpeopleFragmentController?.startCheckLogicDialog(isTutorialShowing)
        // startBannerAds removes any pending step before posting a new one, so repeated resumes
        // never run two banner timers. onPause stops the timer again.
        getPresenter().startBannerAds()
    }

    override fun onPause() {
        super.onPause()
        getPresenter().stopBannerAds()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        getPresenter().onSavedInstanceState(outState)
    }

    override fun onDestroyView() {
        // Read before the presenter lets go of the view. The adapters are fields that outlive the
        // view, and initViews has always run by now.
        savedMeetPeoples = meetPeopleAdapter.getItems()
        savedCallWaiting = callWaitingAdapter.getItems()
        super.onDestroyView()
        // The presenter drops its view reference here, so server answers that arrive later touch
        // no views.
        getPresenter().onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        getPresenter().onDestroy()
    }

    /**
     * A search with new settings, or a user blocked from a profile opened here, loads the lists
     * again when the page shows next.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the search settings page marks the lists for a reload. The
        // presenter's next onViewCreated then rereads the settings and skips restoring the saved
        // people.
        if (requestCode == REQUEST_SEARCH_SETTING && resultCode == Activity.RESULT_OK) {
            getPresenter().setStateMeetPeople(MeetPeoplePresenter.STATE_RELOAD)
        }
    }

    /**
     * Marks the lists for a reload in the same way as a changed search, so they are fetched again
     * when the page shows next.
     */
    fun setStateWhenBlockUser() {
        getPresenter().setStateMeetPeople(MeetPeoplePresenter.STATE_RELOAD)
    }

    /**
     * Throws for an index outside the grid's current items.
     */
    fun getMeetPeopleItemByIndex(index: Int): MeetPeople = meetPeopleAdapter.getItems()[index]

    // The tab asked for by newInstance applies once, to the first view.
    private fun applyTabType() {
        // Falls back to FILTER_NONE both when the key is missing and when there are no arguments
        // at all.
        val tabType = arguments?.getInt(EXTRA_TAB_TYPE, MeetPeopleSettingUtils.FILTER_NONE)
            ?: MeetPeopleSettingUtils.FILTER_NONE
        // The arguments Bundle stays with the fragment across view recreations; removing the key
        // is what keeps the tab from being forced again.
        arguments?.remove(EXTRA_TAB_TYPE)
        // For example, newInstance(1) loads FILTER_NEW_REGISTER through loadNewFilter. Unlike a
        // tab tap, which goes through changeTab, this does not write the filter into the saved
        // search settings.
        when (tabType) {
            0 -> getPresenter().loadNewFilter(MeetPeopleSettingUtils.FILTER_ALL)
            1 -> getPresenter().loadNewFilter(MeetPeopleSettingUtils.FILTER_NEW_REGISTER)
            MeetPeopleSettingUtils.TAB_TYPE_RANKING -> getPresenter().onTabRankingClicked()
        }
    }

    private fun initViews(view: View) {
        // The grid starts with large tiles and the call-waiting row with small ones.
        // updateAdapterFilter later switches the grid's tile size by filter.
        meetPeopleAdapter = newPeopleAdapter(true)
        loadingAdapter = MeetPeopleLoadingAdapter(meetPeopleAdapter)
        callWaitingAdapter = newPeopleAdapter(false)
        // An anonymous subclass, so the call-waiting list gets its own CallWaitingLoadingView,
        // whose animation starts when the loading row is bound to start loading.
        callWaitingLoadingAdapter = object : FooterLoadingDecoratorAdapter(callWaitingAdapter) {
            override fun onCreateLoadingViewHolder(parent: ViewGroup): LoadingViewHolder {
                return object : LoadingViewHolder(CallWaitingLoadingView(parent.context)) {
                    override fun startLoading() {
                        (itemView as CallWaitingLoadingView).loadAnimation()
                    }
                }
            }
        }
        // The header reports the horizontal list's visible range for paging, requests a
        // user-started refresh that shows the refresh status, and can switch the page's swipe
        // refresh on or off.
        headerAdapter = HeaderHorizontalListDecoratorAdapter(
            loadingAdapter,
            callWaitingLoadingAdapter,
            { first, last, total -> getPresenter().onScrollCallWaiting(first, last, total) },
            { getPresenter().refreshListCallWaiting(true) },
            { setStateSwipeLayout(it) }
        )

        val listMeetPeople = view.findViewById<RecyclerView>(R.id.listMeetPeople)
        val layoutManager = GridLayoutManager(context, MeetPeoplePresenter.NUM_COLUMN)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // the call-waiting row and the loading row take a whole line
                return when (listMeetPeople.adapter?.getItemViewType(position)) {
                    // With NUM_COLUMN 3, every person tile takes one of the three spans. The
                    // call-waiting row and the loading row take all three.
                    R.id.view_type_meet_people_small, R.id.view_type_meet_people_large -> 1
                    else -> MeetPeoplePresenter.NUM_COLUMN
                }
            }
        }
        listMeetPeople.layoutManager = layoutManager
        // The page starts without the call-waiting row. The presenter swaps in headerAdapter once
        // call-waiting people arrive.
        listMeetPeople.adapter = loadingAdapter

        bannerAdapter = SlideBannerAdapter(view.context)
        view.findViewById<ViewPager>(R.id.vpBanner).adapter = bannerAdapter
    }

    /**
     * The click lambdas read the adapter fields only when a click happens, so referring to them
     * before they are assigned here is fine. The profile gets the whole list of the adapter that
     * was tapped, together with the tapped position.
     */
    private fun newPeopleAdapter(useLargeItem: Boolean) = MeetPeopleAdapter(
        useLargeItem,
        { position, _ ->
            val items = if (useLargeItem) meetPeopleAdapter.getItems() else callWaitingAdapter.getItems()
            getPresenter().goUserProfile(position, items)
        },
        { openChat(it) },
        { startCall(0, it) },
        { startCall(1, it) },
        { setStateSwipeLayout(it) }
    )

    private fun initActions(view: View) {
        // A pull reloads the tab that is currently checked. isNewLoad is false, so the grid keeps
        // its people until the answer arrives; the presenter then clears the grid before
        // appending.
        view.findViewById<SwipeRefreshLayout>(R.id.srlMeetPeople).setOnRefreshListener {
            getPresenter().refreshMeetPeoples(currentFilter(), false)
            getPresenter().refreshListCallWaiting()
        }
        view.findViewById<RecyclerView>(R.id.listMeetPeople).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can reach the end of the grid, so they alone ask for more
                // people.
                if (dy <= 0) return
                val manager = recyclerView.layoutManager as? GridLayoutManager ?: return
                getPresenter().onScroll(
                    manager.findFirstVisibleItemPosition(),
                    manager.findLastVisibleItemPosition(),
                    manager.itemCount
                )
            }
        })
        // Any page change, whether by the user or by the timer, restarts the banner timer.
        view.findViewById<ViewPager>(R.id.vpBanner).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                getPresenter().onPageSelected(position)
            }
        })
        // A tapped tab goes through changeTab, which also stores the filter in the search
        // settings.
        view.findViewById<View>(R.id.tvTabRecommend).setOnClickListener {
            getPresenter().changeTab(MeetPeopleSettingUtils.FILTER_RECOMMEND)
        }
        view.findViewById<View>(R.id.tvTabAll).setOnClickListener {
            getPresenter().changeTab(MeetPeopleSettingUtils.FILTER_ALL)
        }
        view.findViewById<View>(R.id.tvTabNew).setOnClickListener {
            getPresenter().changeTab(MeetPeopleSettingUtils.FILTER_NEW_REGISTER)
        }
        view.findViewById<View>(R.id.tvTabRanking).setOnClickListener {
            getPresenter().onTabRankingClicked()
        }
    }

    /**
     * Reads the filter back from the checked tab. While ranking is selected, no filter tab is
     * checked, so this returns FILTER_RECOMMEND.
     */
    private fun currentFilter(): Int = when {
        requireView().findViewById<CheckedTextView>(R.id.tvTabAll).isChecked -> MeetPeopleSettingUtils.FILTER_ALL
        requireView().findViewById<CheckedTextView>(R.id.tvTabNew).isChecked -> MeetPeopleSettingUtils.FILTER_NEW_REGISTER
        else -> MeetPeopleSettingUtils.FILTER_RECOMMEND
    }

    private fun openChat(meetPeople: MeetPeople) {
        navigationManager?.showPage(
            ChatAlvevelFragment.newInstance(
                meetPeople.userId, meetPeople.avataId, meetPeople.userName, meetPeople.gender,
                meetPeople.isVoiceCallWaiting, meetPeople.isVideoCallWaiting, false, false
            )
        )
    }

    private fun startCall(callType: Int, userId: String) {
        // Without a navigation manager, no call is started.
        val navigation = navigationManager ?: return
        MyCallManager.executeCall(
            callType, activity, navigation,
            callerName = UserPrefs.get().userName ?: "",
            friendId = userId
        )
    }

    // #region AppActionBar
    override fun setTitle(): String = getString(R.string.meet_people_title)

    /**
     * Only the settings action is handled; every other action code is ignored.
     */
    override fun doAction(actionCode: Int) {
        if (actionCode == ActionBarSettingController.ACTION_SETTING) {
            getPresenter().actionSearchSetting()
        }
    }

    override fun doBack(): Boolean = false
    // #endregion

    // #region MeetPeopleContract.View
    override val bannerPager: ViewPager?
        get() = view?.findViewById(R.id.vpBanner)

    /**
     * Returns an empty list until initViews has created the adapter.
     */
    override val listMeetPeopleFromAdapter: List<MeetPeople>
        get() = if (this::meetPeopleAdapter.isInitialized) meetPeopleAdapter.getItems() else emptyList()

    override val olderListMeetPeople: List<MeetPeople>
        get() = savedMeetPeoples

    override fun getOlderListCallWaiting(): List<MeetPeople> = savedCallWaiting

    override fun clearMeetPeoples() {
        // Empties the grid immediately. The presenter uses this both for a new filter and just
        // before it appends a reloaded page.
        meetPeopleAdapter.updateData(emptyList())
        meetPeopleAdapter.notifyDataSetChanged()
    }

    override fun smoothScrollToPosition(position: Int) {
        view?.findViewById<RecyclerView>(R.id.listMeetPeople)?.smoothScrollToPosition(position)
    }

    override fun showLoadMoreCallWaiting() {
        callWaitingLoadingAdapter.showLoading()
    }

    override fun hideLoadMoreCallWaiting() {
        callWaitingLoadingAdapter.hideLoading()
    }

    override fun smoothScrollToPositionCallWaiting(position: Int) {
        headerAdapter.smoothScrollToPosition(position)
    }

    override fun showDialogError() {
        DialogUtil.showAlertDialog(
            activity,
            getString(R.string.common_error),
            getString(R.string.msg_common_error_connect_to_server)
        )
    }

    override fun updateBadgeNotification() {
        controller.updateNotification()
    }

    override fun showListMeetPeople() {
        val root = view ?: return
        root.findViewById<View>(R.id.srlMeetPeople).visibility = View.VISIBLE
        root.findViewById<View>(R.id.flRankingContainer).visibility = View.GONE
    }

    override fun hideCallWaitingList() {
        val list = view?.findViewById<RecyclerView>(R.id.listMeetPeople) ?: return
        // The adapter is swapped only when it differs, because setting an adapter makes the
        // RecyclerView drop and rebind every row.
        if (list.adapter !== loadingAdapter) list.adapter = loadingAdapter
    }

    override fun showCallWaitingList() {
        val list = view?.findViewById<RecyclerView>(R.id.listMeetPeople) ?: return
        // Switching to headerAdapter keeps the same loadingAdapter underneath, so the grid's
        // people stay while the call-waiting row appears above them.
        if (list.adapter !== headerAdapter) list.adapter = headerAdapter
    }

    /**
     * The recommended filter shows the people in the large tiles; a new load empties the grid.
     */
    override fun updateAdapterFilter(filterMode: Int, isNewLoad: Boolean) {
        // For example, FILTER_ALL makes the grid use small tiles, and FILTER_RECOMMEND makes it
        // use large ones.
        meetPeopleAdapter.useLargeItem = filterMode == MeetPeopleSettingUtils.FILTER_RECOMMEND
        if (isNewLoad) clearMeetPeoples()
    }

    override fun onCompleteRefresh() {
        view?.findViewById<SwipeRefreshLayout>(R.id.srlMeetPeople)?.isRefreshing = false
    }

    override fun updateViewGroupFilter(filter: Int, selectedTabType: Int) {
        val root = view ?: return
        // When ranking is selected, all three filter tabs are unchecked and only the ranking tab
        // is checked.
        val isFilterTab = selectedTabType == MeetPeopleSettingUtils.TAB_TYPE_FILTER
        root.findViewById<CheckedTextView>(R.id.tvTabRecommend).isChecked =
            isFilterTab && filter == MeetPeopleSettingUtils.FILTER_RECOMMEND
        root.findViewById<CheckedTextView>(R.id.tvTabAll).isChecked =
            isFilterTab && filter == MeetPeopleSettingUtils.FILTER_ALL
        root.findViewById<CheckedTextView>(R.id.tvTabNew).isChecked =
            isFilterTab && filter == MeetPeopleSettingUtils.FILTER_NEW_REGISTER
        root.findViewById<CheckedTextView>(R.id.tvTabRanking).isChecked =
            selectedTabType == MeetPeopleSettingUtils.TAB_TYPE_RANKING
    }

    override fun showBanner() {
        view?.findViewById<View>(R.id.flBanner)?.visibility = View.VISIBLE
    }

    override fun hideBanner() {
        view?.findViewById<View>(R.id.flBanner)?.visibility = View.GONE
    }

    override fun openSearchSetting() {
        val fragment = SearchSettingAlvevelFragment()
        // The search settings page reports its result through this target and
        // REQUEST_SEARCH_SETTING.
        fragment.setTargetFragment(this, REQUEST_SEARCH_SETTING)
        navigationManager?.showPage(fragment)
    }

    override fun openUserProfile(position: Int, meetPeoples: List<MeetPeople>?) {
        val people = meetPeoples ?: return
        // A null list or a position outside it opens nothing.
        if (position !in people.indices) return
        val fragment = UserProfileAlvevelFragment.newInstance(position, people, true)
        fragment.setTargetFragment(this, REQUEST_USER_PROFILE)
        navigationManager?.showPage(fragment)
    }

    override fun setRankingVisibility(isShown: Boolean) {
        view?.findViewById<View>(R.id.tvTabRanking)?.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    override fun clearUnreadMessageWithID(userId: String) {
        // Sets the unread count to zero for every listed person with this userId and leaves all
        // the others unchanged.
        updateUnread { if (it.userId == userId) 0 else it.unreadNum }
    }

    override fun clearAllUnreadMessage() {
        updateUnread { 0 }
    }

    override fun updateItemUnreadMessage(currentMesssage: ConversationItem, isDeletedConverstationItem: Boolean) {
        // A deleted conversation clears that friend's unread count; otherwise the friend's count
        // is set to the conversation's count.
        if (isDeletedConverstationItem) {
            clearUnreadMessageWithID(currentMesssage.friendId)
        } else {
            updateUnread { if (it.userId == currentMesssage.friendId) currentMesssage.unreadNum else it.unreadNum }
        }
    }

    private fun updateUnread(unreadOf: (MeetPeople) -> Int) {
        // Checking only meetPeopleAdapter is enough, because initViews creates callWaitingAdapter
        // right after it.
        if (!this::meetPeopleAdapter.isInitialized) return
        // The same person can be in both lists, so both adapters are updated and redrawn.
        listOf(meetPeopleAdapter, callWaitingAdapter).forEach { adapter ->
            adapter.getItems().forEach { it.unreadNum = unreadOf(it) }
            adapter.notifyDataSetChanged()
        }
    }

    override fun updateNumberFootPrint(numberNewFootprint: Int) {
        bottomBarController?.setBadges(BottomBarTop.ItemBottomBar.FOOT_PRINT, numberNewFootprint)
    }

    override fun updateNumberUnReadMessage(numberUnreadMessage: Int) {
        bottomBarController?.setBadges(BottomBarTop.ItemBottomBar.CONVERSATION, numberUnreadMessage)
    }

    /**
     * The presenter adds this count to the duplicate count to work out the skip of the next page.
     */
    override fun getCountFromAdapter(): Int = meetPeopleAdapter.itemCount

    /**
     * The duplicateCount of the last add is added by the presenter to its own running total right
     * after each append.
     */
    override fun getCurrentDuplicatedFromAdapter(): Int = meetPeopleAdapter.duplicateCount

    override fun getCountCallWaiting(): Int = callWaitingAdapter.itemCount

    override fun getCurrentDuplicatedCallWaiting(): Int = callWaitingAdapter.duplicateCount

    override fun setDataBannerTop(listBanner: List<Banner>?) {
        bannerAdapter.setListBanner(listBanner ?: emptyList())
    }

    /**
     * Returns true when every one of the people was shown already.
     */
    override fun appendListCallWaiting(listCallWaiting: List<MeetPeople>, reload: Boolean): Boolean {
        return appendList(callWaitingAdapter, listCallWaiting, reload)
    }

    override fun appendListMeetPeople(listMeetPeople: List<MeetPeople>, reload: Boolean): Boolean {
        return appendList(meetPeopleAdapter, listMeetPeople, reload)
    }

    /**
     * Returns true only for a non-empty added page that left the item count unchanged. For
     * example, if the grid holds 24 people and a page of 24 brings no one new, the count stays 24
     * and the result is true; the presenter then asks for the following page. A reload always
     * returns false.
     */
    private fun appendList(adapter: MeetPeopleAdapter, people: List<MeetPeople>, reload: Boolean): Boolean {
        val countBefore = adapter.itemCount
        // A reload replaces all items, while a later page is added to the existing ones.
        if (reload) adapter.updateData(people) else adapter.addData(people)
        adapter.notifyDataSetChanged()
        return !reload && people.isNotEmpty() && adapter.itemCount == countBefore
    }

    override fun setStateSwipeLayout(isSwipe: Boolean) {
        // Switches the swipe refresh on or off as a whole; the adapters' callbacks use this as
        // well.
        view?.findViewById<SwipeRefreshLayout>(R.id.srlMeetPeople)?.isEnabled = isSwipe
    }

    override fun showBannerPage(url: String) {
        navigationManager?.showPage(WebViewAlvevelFragment.newInstance(url))
    }

    override fun findFragmentByTag(tag: String): Fragment? = childFragmentManager.findFragmentByTag(tag)

    override fun showLoadingBottom() {
        loadingAdapter.showLoading()
    }

    override fun hidenLoadingBottom() {
        loadingAdapter.hideLoading()
    }

    override fun showCallWaitingRefreshStatus(isShown: Boolean) {
        // Shows or hides the refresh status on the call-waiting row, for refreshes that the user
        // started.
        headerAdapter.showRefreshing(isShown)
    }

    /**
     * The ranking list takes the place of the grid; forceRefresh loads it anew.
     */
    override fun showTabRanking(forceRefresh: Boolean) {
        val root = view ?: return
        root.findViewById<View>(R.id.srlMeetPeople).visibility = View.GONE
        root.findViewById<View>(R.id.flRankingContainer).visibility = View.VISIBLE
        // forceRefresh comes from tapping the ranking tab while it is already selected. In that
        // case, and when no ranking fragment exists yet, a new RankingAlvevelFragment replaces the
        // container's content.
        if (forceRefresh || findFragmentByTag(TAG_RANKING) == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.flRankingContainer, RankingAlvevelFragment(), TAG_RANKING)
                .commit()
        }
    }

    override fun showLoginBonusDialog(dialog: LoginBonusDialog) {
        // Shown through the child fragment manager, so the dialog belongs to this page.
        dialog.show(childFragmentManager, TAG_LOGIN_BONUS)
    }
    // #endregion
}
