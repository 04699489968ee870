/*
 * Holds the template_id returned for a newly added template, or null if absent.
 */
package com.alvevel.ui.screens.template.model.response

import com.google.gson.annotations.SerializedName

class AddTemplateResponse {

    @SerializedName("template_id")
     var tempId : String? = null
}
