/*
 * Declares the screen operations RankingPresenter calls on its view: rendering the list and top
 * entry, showing errors, opening a profile and resolving string resources, so the presenter needs
 * no Android context of its own.
 */
package com.alvevel.ui.screens.ranking.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.ranking.model.Ranking
import com.alvevel.ui.screens.ranking.presenter.IRankingPresenter

interface RankingView: IView<IRankingPresenter> {
    fun onGetListPageRanking(listRanking: List<Ranking>)
    fun goToProfile(userId: String)
    fun showProgressDialog()
    fun hideProgressDialog()
    fun showDialogError(titleRes: Int, messageRes: Int)
    fun setUsername1st(username: String?)
    fun getStringValue(stringRes: Int): String
    fun setAvatarRanking1st(url: String)
    fun setStatusRank1st(rankingStatus: String, drawableResRankingType: Int)
    fun setLastTimeLoginRanking1st(lastTimeLogin: String?, drawableRes: Int, clockDrawableRes: Int, textColor: Int)
}
