/*
 * Gson target for a point count and a new-device flag; each stays null when its key is absent.
 */
package com.alvevel.ui.models

import com.google.gson.annotations.SerializedName

class GetFreePointResponse{
    @SerializedName("point")
    var pointTutorial: Int? = null
    @SerializedName("is_new_device")
    var isNewDevice: Boolean? = null
}
