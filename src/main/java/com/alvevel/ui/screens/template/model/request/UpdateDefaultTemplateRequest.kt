/*
 * Builds the request that marks one template as the default, sending its id as template_id with
 * the api name and token.
 */
package com.alvevel.ui.screens.template.model.request

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class UpdateDefaultTemplateRequest(pTemplateID : String) : BaseRequest() {

    @SerializedName("template_id")
    private var templateId : String

    init {
        api = "update_default_template"
        token = UserPrefs.get().token
        templateId = pTemplateID
    }



}
