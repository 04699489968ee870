/*
 * Builds the request that deletes one template, sending its id as template_id; the token is copied
 * from UserPrefs once, when built.
 */
package com.alvevel.ui.screens.template.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class DeleteTemplateRequest(pTemplateID : String) : BaseRequest() {

    @SerializedName("template_id")
     private var templateId : String

    init {
        api = "delete_template"
        token = UserPrefs.get().token
        templateId = pTemplateID
    }


}
