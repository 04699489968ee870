/*
 * Holds the maintenance reply parsed by Gson; onErrorServerMaintain copies its fields into
 * AppPrefs.
 */
package com.alvevel.api

import com.google.gson.annotations.SerializedName

data class MaintainData (
    @SerializedName("use_redirect_url")
    var is_ause_redirect_urllt: Boolean? = null,
    @SerializedName("redirect_url")
    var redirect_url: String? = null,
    @SerializedName("maintain_page_content")
    var maintain_page_content: String? = null
)
