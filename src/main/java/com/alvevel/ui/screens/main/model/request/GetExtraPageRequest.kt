/*
 * Builds a request for the get_ext_page API that carries the stored user token.
 */
package com.alvevel.ui.screens.main.model.request

import com.base.api.BaseRequest
import com.alvevel.prefers.UserPrefs

class GetExtraPageRequest : BaseRequest() {
  init {
    api = "get_ext_page"
    token = UserPrefs.get().token
  }
}
