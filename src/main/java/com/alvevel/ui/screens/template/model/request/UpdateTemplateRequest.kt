/*
 * Builds the request that edits a template: template_id picks which one, and the new title and
 * content are sent under template_title and template_content.
 */
package com.alvevel.ui.screens.template.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class UpdateTemplateRequest(pID : String, pTitle : String, pContent : String) : BaseRequest() {

    @SerializedName("template_id")
    private var id : String

    @SerializedName("template_title")
    private var title : String

    @SerializedName("template_content")
    private var content : String

    init {
        api = "update_template"
        token = UserPrefs.get().token

        id = pID
        title = pTitle
        content = pContent
    }



}
