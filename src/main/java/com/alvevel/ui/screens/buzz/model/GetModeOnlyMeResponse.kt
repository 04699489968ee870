/*
 * Reads the "mode_only" flag, which is null when the reply omits that key.
 */
package com.alvevel.ui.screens.buzz.model

import com.google.gson.annotations.SerializedName

class GetModeOnlyMeResponse(@field:SerializedName("mode_only")
                      val isOnlyMeMode: Boolean?)
