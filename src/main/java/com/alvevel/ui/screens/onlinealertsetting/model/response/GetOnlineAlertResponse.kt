/*
 * Gson model of a saved online alert setting; both fields stay 0 when absent from the JSON.
 */
package com.alvevel.ui.screens.onlinealertsetting.model.response

import com.google.gson.annotations.SerializedName

class GetOnlineAlertResponse {
    @SerializedName("is_alt")
    var isChecked = 0

    @SerializedName("alt_fre")
    var alertTimes = 0

}
