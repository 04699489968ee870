/*
 * Builds the parameterless request that lists templates, carrying only the api name and token.
 */
package com.alvevel.ui.screens.template.model.request

import com.base.api.BaseRequest
import com.alvevel.prefers.UserPrefs

class ListTemplateRequest : BaseRequest() {
    init {
        api = "list_template"
        token = UserPrefs.get().token
    }
}
