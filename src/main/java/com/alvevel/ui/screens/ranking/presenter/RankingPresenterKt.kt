/*
 * Holds the tag string that identifies the ranking list request.
 */
@file:JvmName("RankingPresenterKt")

package com.alvevel.ui.screens.ranking.presenter

const val LIST_PAGE_RANKING = "list_page_ranking"
