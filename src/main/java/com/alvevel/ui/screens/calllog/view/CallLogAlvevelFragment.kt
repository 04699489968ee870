/*
 * Hosts a two-page call log screen: a ViewPager of list pages linked to a TabLayout whose tabs use
 * custom views, driven by a CallLogPresenter. The presenter is created in onCreate and bound to
 * this view in onViewCreated, before the pager, tabs and page listener are set up and before
 * presenter.onViewCreated is called. Page changes are forwarded to the presenter. The
 * selectInCallTab and selectOutCallTab methods restyle the two custom tab views.
 */
package com.alvevel.ui.screens.calllog.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.google.android.material.tabs.TabLayout
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.screens.calllog.presenter.CallLogPresenter
import com.alvevel.ui.screens.calllog.presenter.ICallLogPresenter

class CallLogAlvevelFragment : BaseAppFragment(), ViewPager.OnPageChangeListener, ICallLogView,
    AppActionBarLayout, ActionBarActionHandle {
    /**
     * These are tab positions for the two custom tab views. They match the adapter order, where
     * position 0 gets the receiver title and position 1 the sender title.
     */
    private var CALL_IN_INDEX = 0
    private val CALL_OUT_INDEX = 1

    /**
     * This is a back-only action bar whose title is filled from the presenter at the end of
     * onViewCreated.
     */
    private var controller = ActionBarOnlyBackController(this)
    override fun getActionBarController(): AppActionBarController = controller


    override fun doAction(actionCode: Int) {}

    lateinit var callInTabView: View
    lateinit var callOutTabView: View
    /**
     * Set in onCreate. getPresenter and every later lifecycle callback rely on it, and reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var callLogPresenter: CallLogPresenter
    override fun getPresenter(): ICallLogPresenter = callLogPresenter
    override fun getLayoutRes(): Int {
        return R.layout.fragment_call_log
    }

    override fun doBack(): Boolean {
        // navigationManager may be null, in which case nothing navigates; the method returns false
        // either way.
        navigationManager?.goBack()
        return false
    }


    override fun setTitle(): String {
        return ""
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        callLogPresenter = CallLogPresenter()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter gets this view before any page event or its own onViewCreated call can
        // reach it.
        callLogPresenter.initPassiveView(this)
        requireView().findViewById<ViewPager>(R.id.vpCallLog).setAdapter(CallLogPageAdapter(childFragmentManager))
        // setupWithViewPager builds one tab per adapter page, which is two here, so the tabs exist
        // by the time createTabView asks for them.
        requireView().findViewById<TabLayout>(R.id.tabTypeCall).setupWithViewPager(requireView().findViewById(R.id.vpCallLog))
        requireView().findViewById<ViewPager>(R.id.vpCallLog).addOnPageChangeListener(this)
        // This must run after the tab layout is linked. Before that, getTabAt returns null and the
        // safe calls skip the custom views without error.
        createTabView()
        getPresenter().onViewCreated()
        controller.setTitle(getPresenter().getTitle())
    }

    /**
     * Inflates one custom view per tab and attaches it. selectInCallTab and selectOutCallTab
     * restyle these same instances, so they must not run before this has.
     */
    fun createTabView() {
        callInTabView = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_layout, null)
        callInTabView.findViewById<TextView>(R.id.tvTabTitle).setText(R.string.call_log_tab_receiver_title)

        callOutTabView = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_layout, null)
        callOutTabView.findViewById<TextView>(R.id.tvTabTitle).setText(R.string.call_log_tab_sender_title)

        requireView().findViewById<TabLayout>(R.id.tabTypeCall).getTabAt(CALL_IN_INDEX)?.setCustomView(callInTabView)
        requireView().findViewById<TabLayout>(R.id.tabTypeCall).getTabAt(CALL_OUT_INDEX)?.setCustomView(callOutTabView)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Only forwards the new page index, 0 or 1, to the presenter; no tab is restyled here.
        getPresenter().onPageSelected(position)
    }

    /**
     * Shows the position-0 tab as selected: its underline is visible and its title and number use
     * colorPrimary. The other tab's underline is GONE, taking no space, and its texts use
     * outer_space. Casting activity to Context requires the fragment to be attached.
     */
    override fun selectInCallTab() {
        callInTabView.findViewById<View>(R.id.lineTab).visibility = View.VISIBLE
        callInTabView.findViewById<TextView>(R.id.tvTabTitle).setTextColor(ContextCompat.getColor(activity as Context, R.color.colorPrimary))
        callInTabView.findViewById<TextView>(R.id.tvTabNumber).setTextColor(ContextCompat.getColor(activity as Context, R.color.colorPrimary))

        callOutTabView.findViewById<View>(R.id.lineTab).visibility = View.GONE
        callOutTabView.findViewById<TextView>(R.id.tvTabTitle).setTextColor(ContextCompat.getColor(activity as Context, R.color.outer_space))
        callOutTabView.findViewById<TextView>(R.id.tvTabNumber).setTextColor(ContextCompat.getColor(activity as Context, R.color.outer_space))
    }

    /**
     * This mirrors selectInCallTab with the roles of the two tab views swapped.
     */
    override fun selectOutCallTab() {
        callOutTabView.findViewById<View>(R.id.lineTab).visibility = View.VISIBLE
        callOutTabView.findViewById<TextView>(R.id.tvTabTitle).setTextColor(ContextCompat.getColor(activity as Context, R.color.colorPrimary))
        callOutTabView.findViewById<TextView>(R.id.tvTabNumber).setTextColor(ContextCompat.getColor(activity as Context, R.color.colorPrimary))

        callInTabView.findViewById<View>(R.id.lineTab).visibility = View.GONE
        callInTabView.findViewById<TextView>(R.id.tvTabTitle).setTextColor(ContextCompat.getColor(activity as Context, R.color.outer_space))
        callInTabView.findViewById<TextView>(R.id.tvTabNumber).setTextColor(ContextCompat.getColor(activity as Context, R.color.outer_space))
    }

    override fun setTextCallInActionbar() {
    }

    override fun setTextCallOutActionbar() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Notifies the presenter after the fragment's own view teardown has run.
        getPresenter().onDestroyView()
    }
}
