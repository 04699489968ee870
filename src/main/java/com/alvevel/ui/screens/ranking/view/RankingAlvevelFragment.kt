/*
 * Shows the ranking screen: day, week and month tabs, a highlighted top entry, and the full list
 * in a RecyclerView inside a nested scroll view. The fragment creates a RankingPresenter in
 * onCreate, wires its widgets and starts the first load in onViewCreated, and detaches itself from
 * the presenter in onDestroyView. Tab and entry taps go to the presenter. The presenter calls back
 * through the RankingView methods here to fill the top card, show errors or open a user profile.
 */
package com.alvevel.ui.screens.ranking.view

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.utils.ImageUtil
import com.alvevel.alvevel.R
import com.alvevel.ui.screens.ranking.adapter.RankingAdapter
import com.alvevel.ui.screens.ranking.model.Ranking
import com.alvevel.ui.screens.ranking.presenter.IRankingPresenter
import com.alvevel.ui.screens.ranking.presenter.RankingPresenter
import com.alvevel.ui.screens.user.profile.view.UserProfileAlvevelFragment
import kotlinx.android.synthetic.main.fragment_ranking.*

class RankingAlvevelFragment : BaseAppFragment(), View.OnClickListener, RankingView, RankingAdapter.CallBackRankingItem {
    private var isHasActionbar = false
    override fun isHasActionbar(): Boolean {
        return isHasActionbar
    }

    override fun setHasActionbar(isHasActionbar: Boolean) {
        this.isHasActionbar = isHasActionbar
    }

    override fun getPresenter(): IRankingPresenter {
        return mPresenter
    }

    // Initialised in onCreate; because it is lateinit, reading it earlier throws.
    private lateinit var mPresenter: RankingPresenter
    // Created in initView, so it exists only once the view has been built.
    private lateinit var rankingAdapter: RankingAdapter

    override fun getLayoutRes(): Int {
        return com.alvevel.R.layout.fragment_ranking
    }

    override fun isSyncBottomBar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initPresenter(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        /**
         * call request list page ranking
         */
        mPresenter.requestListPageRanking()
        // Attaches this fragment as the view the presenter calls back; onDestroyView detaches it
        // again.
        presenter.initPassiveView(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the presenter's view reference so callbacks arriving after the view is gone do
        // nothing.
        presenter.onDestroyView()
    }

    override fun isSyncAction(): Boolean {
        return false
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Each tab sends its own type code (day 1, week 2, month 3), and its checked state is
            // set right after the request starts.
            R.id.tvDay -> {
                presenter.changeTypeRank(1)
                setRankingStatus(true, false, false)
            }
            R.id.tvWeek -> {
                presenter.changeTypeRank(2)
                setRankingStatus(false, true, false)
            }
            R.id.tvMonth -> {
                presenter.changeTypeRank(3)
                setRankingStatus(false, false, true)
            }
            // The top card opens the entry at position 1, which is the first cached entry.
            R.id.item1st -> presenter.onTopRankingClicked(1)
        }
    }

    private fun setRankingStatus(statusDay: Boolean, statusWeek: Boolean, statusMonth: Boolean) {
        tvDay.isChecked = statusDay
        tvWeek.isChecked = statusWeek
        tvMonth.isChecked = statusMonth
    }

    override fun onItemRankingClicked(ranking: Ranking) {
        presenter.onRankingItemClicked(ranking)
    }

    override fun onGetListPageRanking(listRanking: List<Ranking>) {
        // Shows the container that initView hid, once a non-empty list has loaded.
        mainContainerRanking.visibility = View.VISIBLE
        rankingAdapter.updateData(listRanking)
        // Posted so the scroll to the top runs after the new rows have been laid out.
        nestedScrollView.post {
            nestedScrollView.scrollTo(0, 0)
        }
    }

    override fun goToProfile(userId: String) {
        navigationManager?.showPage(UserProfileAlvevelFragment.newInstance(userId, true))
    }

    override fun showDialogError(titleRes: Int, messageRes: Int) {
        // Both arguments go through getString, so callers must pass string resource ids.
        DialogUtil.showAlertDialog(activity, getString(titleRes), getString(messageRes))
    }

    override fun setUsername1st(username: String?) {
        tvUserName.text = username
    }

    override fun getStringValue(stringRes: Int): String {
        return resources.getString(stringRes)
    }

    override fun setAvatarRanking1st(url: String) {
        // The top card stays INVISIBLE, keeping its layout space, until its avatar is set; without
        // a context the image load is skipped.
        item1st.visibility = View.VISIBLE
        context?.let {
            ImageUtil.loadCircleAvatarImage(it, url, 1, imgAvatar1st)
        }
    }

    override fun setStatusRank1st(rankingStatus: String, drawableResRankingType: Int) {
        tvStatusRank.updateTopRankingStatus(rankingStatus, drawableResRankingType)
    }

    override fun setLastTimeLoginRanking1st(lastTimeLogin: String?, drawableRes: Int, clockDrawableRes: Int, @ColorRes textColor: Int) {
        tvLastTimeLogin.updateLastTimeLoginTextView(lastTimeLogin, drawableRes, clockDrawableRes, textColor)
    }

    private fun initPresenter(savedInstanceState: Bundle?) {
        mPresenter = RankingPresenter(getApi())
        presenter.onCreate(savedInstanceState)
    }

    private fun initView() {
        tvDay.setOnClickListener(this)
        tvWeek.setOnClickListener(this)
        tvMonth.setOnClickListener(this)
        // The list container stays hidden until the first list arrives.
        mainContainerRanking.visibility = View.GONE
        item1st.setOnClickListener(this)
        item1st.visibility = View.INVISIBLE

        rankingAdapter = RankingAdapter(context)
        rankingAdapter.setCallBackRankingItem(this)
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rankingRecycleView.layoutManager = layoutManager
        // With nested scrolling off, the list scrolls as part of nestedScrollView, which
        // onGetListPageRanking resets to the top.
        rankingRecycleView.isNestedScrollingEnabled = false
        rankingRecycleView.adapter = rankingAdapter
    }

    private fun TextView.updateTopRankingStatus(rankingStatus: String, drawableResRankingType: Int) {
        this.text = rankingStatus
        // Without a context the text is still set, but the icon is left unchanged.
        this@RankingAlvevelFragment.context?.let {
            this.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(it, drawableResRankingType), null, null, null)
        }
    }

    private fun TextView.updateLastTimeLoginTextView(lastTimeLogin: String?, drawableRes: Int, clockDrawableRes: Int, textColor: Int) {
        this.text = lastTimeLogin
        this.setBackgroundResource(drawableRes)
        // Uses the TextView's own context; textColor is a color resource id resolved here.
        this.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, clockDrawableRes), null, null, null)
        this.setTextColor(ContextCompat.getColor(context, textColor))
    }
}
