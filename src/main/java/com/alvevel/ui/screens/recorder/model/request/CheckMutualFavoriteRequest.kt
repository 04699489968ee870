/*
 * Request body for the check_mutual_favorite call, sending friend_id plus the user token read from
 * UserPrefs at construction.
 */
package com.alvevel.ui.screens.recorder.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class CheckMutualFavoriteRequest(@SerializedName("friend_id")
                                 private val friendId: String) : BaseRequest("check_mutual_favorite", UserPrefs.get().token)
