/*
 * Builds the request body for the get_ranking_list API, carrying the ranking type and the stored
 * user token.
 */
package com.alvevel.ui.screens.ranking.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class ListPageRankingRequest(@SerializedName("type") private val type: Int) : BaseRequest() {
    init {
        this.api = "get_ranking_list"
        token = UserPrefs.get().token
    }
}
