/*
 * Holds the three integer flags from the get_update_info_flag response; any key missing from the
 * JSON stays 0.
 */
package com.alvevel.ui.screens.splash.models.response

import com.google.gson.annotations.SerializedName

class GetUpdateInfoFlag {

    @SerializedName("update_email_flag")
    var updateEmailFlag: Int = 0

    @SerializedName("verification_flag")
    var verificationFlag: Int = 0

    @SerializedName("finish_register_flag")
    var finishRegisterFlag: Int = 0

}
