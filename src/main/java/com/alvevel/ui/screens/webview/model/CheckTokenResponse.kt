/*
 * Holds the token field parsed from a check_token reply by Gson.
 */
package com.alvevel.ui.screens.webview.model

import com.google.gson.annotations.SerializedName

data class CheckTokenResponse (
        @SerializedName("token")
        var token : String? = null
)
