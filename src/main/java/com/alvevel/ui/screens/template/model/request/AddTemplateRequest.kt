/*
 * Builds the request body that adds a template: Gson writes title and content under template_title
 * and template_content, alongside the inherited api and token.
 */
package com.alvevel.ui.screens.template.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class AddTemplateRequest(pTitle : String, pContent : String) : BaseRequest() {

    @SerializedName("template_title")
    private var title : String

    @SerializedName("template_content")
    private var content : String

    init {
        api = "add_template"
        token = UserPrefs.get().token
        title = pTitle
        content = pContent
    }


}
