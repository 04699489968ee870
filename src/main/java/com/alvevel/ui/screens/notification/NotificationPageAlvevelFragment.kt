/*
 * Hosts a two-tab pager for news and notifications, with custom tab views whose highlight follows
 * the selected page. The fragment builds a NotificationPagePresenter in onCreate and hands it the
 * starting tab from its arguments. Once the view exists, it wires the pager, the tab layout and
 * the custom tab views, then asks the presenter to push the stored index back through selectTabAt
 * and selectedTab. Each page selection restyles both tab views and records the index in the
 * presenter. The fragment also acts as an action bar layout whose action opens the settings page.
 */
package com.alvevel.ui.screens.notification

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.caij.badge.BadgeTextView
import com.google.android.material.tabs.TabLayout
import com.alvevel.R
import com.alvevel.extensions.setNumberBage
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.interfaces.IUpdateNotificationPage
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.actionbars.ActionBarSettingController
import com.alvevel.ui.screens.notification.adapter.NotificationPageAdapter
import com.alvevel.ui.screens.settings.view.SettingsAlvevelFragment

class NotificationPageAlvevelFragment : BaseAppFragment(), ViewPager.OnPageChangeListener,
    NotificationPageContract.View, AppActionBarLayout, ActionBarActionHandle,
    IUpdateNotificationPage {

    /**
     * Inflated in createTabView and attached to the second tab; because it is lateinit,
     * updateUnreadNotification and the tab styling methods must not run before createTabView.
     */
    lateinit var tabViewNew: View
    lateinit var tabViewNoty: View
    /**
     * Created in onCreate rather than with the view, so the index it stores is still there when
     * onViewCreated runs again after onDestroyView.
     */
    lateinit var mPagePresenter: NotificationPagePresenter
    private val controller: ActionBarSettingController =
        ActionBarSettingController(this)

    override fun updateUnreadNotification() {
        // The badge is looked up in tabViewNew, the second tab's view, and set from the count held
        // in UserPrefs.
        val numberNotification: BadgeTextView = tabViewNew.findViewById(R.id.tvNumberNotification)
        numberNotification.setNumberBage(UserPrefs.get().numberNotification)
    }

    override fun getActionBarController(): AppActionBarController {
        return controller
    }

    override fun doBack(): Boolean {
        getNavigationManager()?.goBack()
        // Returns false whether or not a navigation manager exists to handle the back step.
        return false
    }

    override fun setTitle(): String {
        return getString(R.string.news_popup_title)
    }

    override fun doAction(actionCode: Int) {
        // actionCode is ignored, so every action opens the settings page.
        getNavigationManager()?.showPage(SettingsAlvevelFragment(), true)
    }

    companion object {
        val TAB_NEWS = 0
        val TAB_NOTIFICATION = 1

        val KEY_CURRENT_TAB = "KEY_CURRENT_TAB"

        /**
         * Without an explicit tab the screen opens on TAB_NOTIFICATION, index 1.
         */
        fun newInstance(): NotificationPageAlvevelFragment {
            val fragment = NotificationPageAlvevelFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_CURRENT_TAB, TAB_NOTIFICATION)
            fragment.arguments = bundle
            return fragment
        }

        fun newInstance(currentTab: Int): NotificationPageAlvevelFragment {
            val fragment = NotificationPageAlvevelFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_CURRENT_TAB, currentTab)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getPresenter(): NotificationPageContract.Presenter {
        return mPagePresenter
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_notification
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPagePresenter = NotificationPagePresenter(api, lifecycleActivity as Activity?)
        // If the fragment has no arguments the value passed is null, and the presenter turns that
        // into index 1.
        mPagePresenter.passData(arguments?.getInt(KEY_CURRENT_TAB))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPagePresenter.initPassiveView(this)
        mPagePresenter.onCreate(savedInstanceState)
        requireView().findViewById<ViewPager>(R.id.vpNotification).adapter = NotificationPageAdapter(childFragmentManager)
        // Passing false as the second argument means the tabs are not refreshed when the adapter's
        // data changes later.
        requireView().findViewById<TabLayout>(R.id.tabNotification)
            .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.vpNotification), false)
        requireView().findViewById<ViewPager>(R.id.vpNotification).addOnPageChangeListener(this)
        // Must run after setupWithViewPager has created the tabs, and before the presenter call
        // below, because selectedTab reaches the styling methods that read the lateinit tab views.
        createTabView()
        getPresenter().onViewCreated(view, savedInstanceState)
    }


    private fun createTabView() {
        // Inflated with a null parent, so layout parameters on the layout's root are not applied.
        tabViewNew = LayoutInflater.from(context).inflate(R.layout.custom_tab_layout_new, null)
        val newTabTitle: TextView? = tabViewNew.findViewById(R.id.tvTabTitle)
        newTabTitle?.setText(R.string.notification_title_noti)

        tabViewNoty = LayoutInflater.from(context).inflate(R.layout.custom_tab_layout, null)
        val notyTabTitle: TextView? = tabViewNoty.findViewById(R.id.tvTabTitle)
        notyTabTitle?.setText(R.string.notification_title_news)

        // The first tab shows tabViewNoty, the second one tabViewNew
        requireView().findViewById<TabLayout>(R.id.tabNotification).getTabAt(TAB_NEWS)?.customView = tabViewNoty
        requireView().findViewById<TabLayout>(R.id.tabNotification).getTabAt(TAB_NOTIFICATION)?.customView = tabViewNew
    }

    /**
     * Highlights tabViewNoty, the first tab, with the primary colour and its line. Dims tabViewNew
     * and records TAB_NEWS (0) as the current tab.
     */
    private fun selectNotificationTab() {
        tabViewNoty.findViewById<View>(R.id.lineTab).visibility = View.VISIBLE
        tabViewNoty.findViewById<TextView>(R.id.tvTabTitle).setTextColor(
            ContextCompat.getColor(activity as Context, R.color.colorPrimary)
        )
        tabViewNoty.findViewById<TextView>(R.id.tvTabNumber).setTextColor(
            ContextCompat.getColor(activity as Context, R.color.colorPrimary)
        )

        tabViewNew.findViewById<View>(R.id.lineTab).visibility = View.GONE
        tabViewNew.findViewById<TextView>(R.id.tvTabTitle).setTextColor(
            ContextCompat.getColor(activity as Context, R.color.outer_space)
        )
        tabViewNew.findViewById<TextView>(R.id.tvTabNumber).setTextColor(
            ContextCompat.getColor(activity as Context, R.color.outer_space)
        )

        getPresenter().setCurrentTab(TAB_NEWS)
    }

    /**
     * Mirrors selectNotificationTab: highlights tabViewNew, the second tab, dims tabViewNoty, and
     * records TAB_NOTIFICATION (1).
     */
    private fun selectNewsTab() {
        tabViewNew.findViewById<View>(R.id.lineTab).visibility = View.VISIBLE
        tabViewNew.findViewById<TextView>(R.id.tvTabTitle).setTextColor(
            ContextCompat.getColor(activity as Context, R.color.colorPrimary)
        )
        tabViewNew.findViewById<TextView>(R.id.tvTabNumber).setTextColor(
            ContextCompat.getColor(activity as Context, R.color.colorPrimary)
        )

        tabViewNoty.findViewById<View>(R.id.lineTab).visibility = View.GONE
        tabViewNoty.findViewById<TextView>(R.id.tvTabTitle).setTextColor(
            ContextCompat.getColor(activity as Context, R.color.outer_space)
        )
        tabViewNoty.findViewById<TextView>(R.id.tvTabNumber).setTextColor(
            ContextCompat.getColor(activity as Context, R.color.outer_space)
        )
        getPresenter().setCurrentTab(TAB_NOTIFICATION)
    }

    override fun selectedTab(currentIndex: Int) {
        // Calls onPageSelected directly so the styling is applied even when setting the pager's
        // current item produces no page change callback, for example when the pager is already on
        // index 0.
        onPageSelected(currentIndex)
    }

    override fun onPageScrollStateChanged(state: Int) {
        //dummy method
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        //dummy method
    }

    override fun onPageSelected(position: Int) {
        // Position 0 (NEWS_INDEX) styles the first tab; any other position, such as 1, falls to
        // selectNewsTab.
        when (position) {
            NotificationPagePresenter.NEWS_INDEX -> {
                selectNotificationTab()
            }
            else -> {
                selectNewsTab()
            }
        }
    }

    override fun selectTabAt(currentIndex: Int) {
        // When the item actually changes, the pager notifies this fragment through the listener
        // added in onViewCreated.
        requireView().findViewById<ViewPager>(R.id.vpNotification).currentItem = currentIndex
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Lets the presenter drop its view reference, so later presenter calls no longer reach
        // this destroyed view.
        getPresenter().onDestroyView()
    }
}
