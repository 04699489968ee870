/*
 * Builds a static_page request whose page_type is derived from the screen's page type.
 */
package com.alvevel.ui.screens.webview.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

class GetStaticPageRequest(pageType: Int) : BaseRequest() {
    @SerializedName("page_type")
    private var pageType: Int = 0

    init {
        api = "static_page"
        // Maps the screen's page type to the server's static page id
        when (pageType) {
            3 -> {
                // The qualified name is needed because the constructor parameter pageType shadows
                // this property.
                this@GetStaticPageRequest.pageType = 0
            }
            4 -> {
                this@GetStaticPageRequest.pageType = 1
            }
            5 -> {
                this@GetStaticPageRequest.pageType = 2
            }
        }
    }
}
