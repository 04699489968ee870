/*
 * Report request naming a subject id, report type and subject type, sent to the rpt endpoint.
 */
package com.alvevel.ui.models

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class ReportRequest(
    @SerializedName("subject_id") private val userId: String,
    @SerializedName("rpt_type") private val reportType: Int,
    @SerializedName("subject_type") private val subjectType: Int
) : BaseRequest() {


    /**
     * The token comes from UserPrefs at construction, so a later login change is not reflected.
     */
    init {
        api = "rpt"
        token = UserPrefs.get().getToken()
    }

}
