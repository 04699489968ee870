/*
 * Turns a Ranking's current and previous rank into a change-type code and maps that code to a
 * status text and an icon resource. calculateRankingType produces the code that getRankingStatus
 * and getDrawableResRankingType then take as input.
 */
package com.alvevel.ui.screens.ranking

import android.content.res.Resources

import com.alvevel.R
import com.alvevel.ui.screens.ranking.model.Ranking

object RankingHelper {

    // Ranking types: 0 = new, 1 = up, 2 = down, 3 = not changed
    fun calculateRankingType(ranking: Ranking): Int {
        return if (ranking.isFirstTime) {
            0
        } else {
            when {
                // A larger rank number counts as moving down, so current 5 after last 3 gives 2.
                ranking.currentRank > ranking.lastRank -> 2
                ranking.currentRank < ranking.lastRank -> 1
                else -> 3
            }
        }
    }

    fun getRankingStatus(resources: Resources, typeRanking: Int, lastRank: Int): String {
        return when (typeRanking) {
            0 -> resources.getString(R.string.ranking_update_new)
            // Up, down and unchanged share one text filled with lastRank; unknown codes give an
            // empty string.
            1,
            3,
            2 -> {
                val string = resources.getString(R.string.ranking_update_change)
                String.format(string, lastRank)
            }
            else -> ""
        }
    }

    fun getDrawableResRankingType(rankingChangedType: Int): Int {
        // Unknown codes fall back to a transparent color resource.
        return when (rankingChangedType) {
            0 -> R.drawable.ic_item_ranking_new_join
            1 -> R.drawable.ic_item_ranking_up
            2 -> R.drawable.ic_item_ranking_down
            3 -> R.drawable.ic_item_ranking_not_change
            else -> android.R.color.transparent
        }
    }
}
