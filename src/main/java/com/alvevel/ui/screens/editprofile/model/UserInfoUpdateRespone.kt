/*
 * Gson fills this from the upd_user_inf reply. A key missing from the JSON keeps its default, so
 * isReview reads false, the two flags and the image id read null, and regDate reads empty.
 */
package com.alvevel.ui.screens.editprofile.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of upd_user_inf. isReview: the new profile waits for review.
 */
class UserInfoUpdateRespone {
    @SerializedName("is_review")
    var isReview: Boolean = false

    @SerializedName("finish_register_flag")
    var finishRegisterFlag: Int? = null

    @SerializedName("verification_flag")
    var verificationFlag: Int? = null

    @SerializedName("login_bonus_img_id")
    var loginBonusImgId: String? = null

    @SerializedName("reg_date")
    var regDate: String = ""
}
