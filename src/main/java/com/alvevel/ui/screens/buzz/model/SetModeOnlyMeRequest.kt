/*
 * Request for the "setting_mode_only_me" api that sends the chosen boolean as mode_only.
 */
package com.alvevel.ui.screens.buzz.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class SetModeOnlyMeRequest(@field:SerializedName("mode_only")
                      val isOnlyMeMode: Boolean) : BaseRequest("setting_mode_only_me", UserPrefs.get().token)
