/*
 * Reply of the popup check; the two flags stay null when their keys are missing.
 */
package com.alvevel.ui.screens.buypoint.model.response

import com.google.gson.annotations.SerializedName

class CheckShowPopupBuyPointResponse {
    @SerializedName("is_show")
    var isShow: Boolean? = null

    @SerializedName("is_verify_sms")
    var isVerifySms: Boolean? = null

    /**
     * Starts as an empty string, but an explicit JSON null overwrites it with null.
     */
    @SerializedName("img_id")
    var imgId: String? = ""
}
