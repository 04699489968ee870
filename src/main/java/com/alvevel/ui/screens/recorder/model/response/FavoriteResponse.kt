/*
 * Gson model holding the is_mutual_favorite flag from a response.
 */
package com.alvevel.ui.screens.recorder.model.response

import com.google.gson.annotations.SerializedName

data class FavoriteResponse(
        @SerializedName("is_mutual_favorite")
        var isMutualFavorite: Boolean
)
