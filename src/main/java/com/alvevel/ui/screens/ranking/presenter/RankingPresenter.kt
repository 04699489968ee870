/*
 * Fetches a ranking list for the selected period from the API, caches it, and pushes the first
 * entry's details and the full list into the attached RankingView. The view is held in a nullable
 * field that initPassiveView sets and onDestroyView clears, so every view call is null-safe and a
 * response arriving after the view is gone has no visible effect. changeTypeRank sets the period
 * for the next request. Tap handlers look up entries in the cached list, check the entry's flag
 * and block state, and then open a profile.
 */
package com.alvevel.ui.screens.ranking.presenter

import android.os.Bundle

import com.base.api.Api
import com.base.utils.DateUtil
import com.base.utils.DialogUtil
import com.base.utils.Utilities
import com.alvevel.CircleImageRequest
import com.alvevel.R
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.ranking.RankingHelper
import com.alvevel.ui.screens.ranking.model.ListPageRankingRequest
import com.alvevel.ui.screens.ranking.model.Ranking
import com.alvevel.ui.screens.ranking.view.RankingView

class RankingPresenter(val api: Api?) : IRankingPresenter {

    private var rankingView: RankingView? = null
    /**
     * Last successful list, in server order; index 0 is the top entry. onTopRankingClicked reads
     * from it.
     */
    private val mListRanking = ArrayList<Ranking>()
    /**
     * Ranking period sent in each request; it starts at 1, the same code the fragment's day tab
     * sends.
     */
    private var currentTypeRank: Int = 1

    override fun initPassiveView(view: RankingView) {
        rankingView = view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
    }

    override fun onSavedInstanceState(outState: Bundle?) {
    }

    override fun onDestroy() {
    }

    override fun onDestroyView() {
        rankingView = null
    }

    override fun requestListPageRanking() {
        val request = ListPageRankingRequest(currentTypeRank)
        // Results arrive through callbacks tagged LIST_PAGE_RANKING, and with a null api nothing
        // is requested and no error is shown. The error callback ignores tag and body and uses
        // common_error as both title and message.
        api?.getListPageRanking(LIST_PAGE_RANKING, request, apiError = { tag, body ->
            rankingView?.showDialogError(R.string.common_error, R.string.common_error)
        }, apiSuccess = finishHandler@{ _, response ->
            // 60: the current user is blocked
            if (response.code == 60) {
                rankingView?.showDialogError(R.string.ranking_error_is_blocked, DialogUtil.getMesageFromCode(response.code))
                return@finishHandler
            }
            // Any other nonzero code shows the common error and returns before the cached list is
            // touched.
            if (response.code != 0) {
                rankingView?.showDialogError(R.string.common_error, DialogUtil.getMesageFromCode(response.code))
                return@finishHandler
            }
            // A success code with null data leaves the cache and the screen as they were.
            response.data?.let {
                handleListPageRanking(it)
            }
        })
    }

    override fun onTopRankingClicked(ranking: Int) {
        // The position is 1-based: position 1 reads index 0. The tap is ignored while the cache
        // holds fewer entries than the position, for example before the first load.
        if (mListRanking.size >= ranking)
            onRankingItemClicked(mListRanking[ranking - 1])
    }

    /**
     * Also reached from adapter rows through the fragment; the flag check runs first, then the
     * block check, then navigation.
     */
    override fun onRankingItemClicked(ranking: Ranking) {
        // flag 0 / -1: disabled or deactivated user
        if (ranking.flag == 0 || ranking.flag == -1) {
            rankingView?.showDialogError(R.string.common_error, R.string.ranking_error_disable_deactivate)
            return
        }
        // Matches userId against the stored blocked ids. A null preference counts as no blocked users.
        if (Utilities.isBlockedWithUser(ranking.userId)) {
            rankingView?.showDialogError(R.string.common_error, R.string.ranking_error_blocked)
        } else {
            rankingView?.goToProfile(ranking.userId)
        }
    }

    override fun changeTypeRank(typeRank: Int) {
        // Stored before requesting so the new request carries it; the old list stays cached until
        // the response replaces it.
        currentTypeRank = typeRank
        requestListPageRanking()
    }

    private fun handleListPageRanking(pageRankingList: List<Ranking>) {
        // The cache is replaced before the empty check, so an empty response clears it, while the
        // top card and adapter are not updated and keep showing the previous list.
        mListRanking.clear()
        mListRanking.addAll(pageRankingList)
        if (pageRankingList.isEmpty()) return
        val firstRanking = pageRankingList[0]
        // The type code from RankingHelper drives both the status text and its icon; for example,
        // 0 gives the ranking_update_new text.
        val compareIndex = RankingHelper.calculateRankingType(firstRanking)
        val changedType = getDrawableResRankingType(compareIndex)
        rankingView?.setStatusRank1st(getRankingStatus(compareIndex, firstRanking.lastRank), changedType)
        // A waiting voice call or a waiting video call is enough to switch the top card to the
        // call-waiting style.
        setTopLastTimeLogin(firstRanking.lastLoginTime, firstRanking.voiceCallWaiting || firstRanking.videoCallWaiting)
        // Without an avatar id the view gets an empty URL; otherwise the URL is built from the
        // stored token and the id.
        if (firstRanking.avaId == null) {
            rankingView?.setAvatarRanking1st("")
        } else {
            val mCircleImgRequest = CircleImageRequest(UserPrefs.get().token, firstRanking.avaId!!)
            rankingView?.setAvatarRanking1st(mCircleImgRequest.toURL())
        }
        rankingView?.setUsername1st(firstRanking.userName)
        rankingView?.onGetListPageRanking(pageRankingList)
    }

    private fun setTopLastTimeLogin(lastLoginTime: String?, isCallWaiting: Boolean) {
        var lastTime: String? = null
        var backgroundDrawableRes = 0
        var timerDrawableRes = 0
        var colorRes = 0
        // Call waiting takes priority over login time: the card shows the ranking_i_can_call_you
        // text in white, whatever lastLoginTime holds.
        if (isCallWaiting) {
            lastTime = rankingView?.getStringValue(R.string.ranking_i_can_call_you)
            backgroundDrawableRes = R.drawable.bg_item_top_ranking_in_call_waiting
            timerDrawableRes = R.drawable.ic_item_ranking_clock_in_call_waiting
            colorRes = R.color.white
        } else {
            // A null login time stays null and is passed to the view as null.
            if (lastLoginTime != null) lastTime = getLastTimeLogin(lastLoginTime)
            backgroundDrawableRes = R.drawable.bg_item_top_ranking_not_in_call_waiting
            timerDrawableRes = R.drawable.ic_item_ranking_clock_not_in_call_waiting
            colorRes = R.color.manatee
        }
        rankingView?.setLastTimeLoginRanking1st(lastTime, backgroundDrawableRes, timerDrawableRes, colorRes)
    }

    /**
     * Type 0 gives the new-entry text, and types 1 to 3 all format ranking_update_change with
     * lastRank; for example, lastRank 5 fills its placeholder with 5. Any other type, or no
     * attached view, returns an empty string.
     */
    override fun getRankingStatus(rankingChangedType: Int, lastRank: Int): String {
        var rankingStatus = ""
        rankingView?.also {
            when (rankingChangedType) {
                0 -> {
                    rankingStatus = it.getStringValue(R.string.ranking_update_new)
                }
                1 -> {
                    val rankingStatusOrigin = it.getStringValue(R.string.ranking_update_change)
                    rankingStatus = String.format(rankingStatusOrigin, lastRank)
                }
                2 -> {
                    val rankingStatusOrigin = it.getStringValue(R.string.ranking_update_change)
                    rankingStatus = String.format(rankingStatusOrigin, lastRank)
                }
                3 -> {
                    val rankingStatusOrigin = it.getStringValue(R.string.ranking_update_change)
                    rankingStatus = String.format(rankingStatusOrigin, lastRank)
                }
            }
        }
        return rankingStatus
    }

    override fun getDrawableResRankingType(rankingChangedType: Int): Int {
        return RankingHelper.getDrawableResRankingType(rankingChangedType)
    }


    private fun getLastTimeLogin(lastLoginTime: String): String? {
        // Uses the time text from DateUtil and falls back to the common_now text when it returns
        // null.
        return DateUtil.getLastTimeLoginJapaneseTimeZone(lastLoginTime, true) ?: rankingView?.getStringValue(R.string.common_now)
    }
}
