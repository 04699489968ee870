/*
 * Request for get_random_apple_user, carrying only the stored user token.
 */
package com.alvevel.ui.screens.recorder.model.request

import com.base.api.BaseRequest
import com.alvevel.prefers.UserPrefs

class RandomUserRequest : BaseRequest("get_random_apple_user", UserPrefs.get().token)
