/*
 * Builds a get_noti_set request carrying the given non-null token.
 */
package com.alvevel.services.model

import com.base.api.BaseRequest

class RequestNotificationSetting(token: String): BaseRequest() {
  init {
    this.api = "get_noti_set"
    this.token = token
  }
}
