/*
 * Request with no fields of its own beyond the "get_mode_only_me" api name and token.
 */
package com.alvevel.ui.screens.buzz.model

import com.base.api.BaseRequest
import com.alvevel.prefers.UserPrefs

class GetModeOnlyMeRequest : BaseRequest("get_mode_only_me", UserPrefs.get().token)
