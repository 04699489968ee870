/*
 * Request body that turns the current user's ranking participation on or off; Gson writes the flag
 * under the key is_participation.
 */
package com.alvevel.ui.screens.settings.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.settings.presenter.UPDATE_PARTICIPATION_RANKING

class UpdateParticipationRankingRequest(
    @SerializedName("is_participation") private val isParticipation: Boolean) : BaseRequest() {

    /**
     * The api name and the session token are set when the object is built, so the token is the one
     * UserPrefs holds at that moment.
     */
    init {
        api = UPDATE_PARTICIPATION_RANKING
        token = UserPrefs.get().token
    }
}
