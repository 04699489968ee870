/*
 * Declares the operations the ranking screen's view calls on its presenter: loading the list for a
 * ranking type, handling taps on entries, building status text and icons, and detaching the view.
 */
package com.alvevel.ui.screens.ranking.presenter

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.ranking.model.Ranking
import com.alvevel.ui.screens.ranking.view.RankingView

interface IRankingPresenter : IPresenter<RankingView> {
    fun requestListPageRanking()
    fun onTopRankingClicked(ranking: Int)
    fun onRankingItemClicked(ranking: Ranking)
    fun changeTypeRank(typeRank: Int)
    fun getRankingStatus(rankingChangedType: Int, lastRank: Int): String
    fun getDrawableResRankingType(rankingChangedType: Int): Int
    fun onDestroyView()
}
