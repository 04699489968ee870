package com.alvevel.services.model

import com.base.api.BaseRequest

/**
 * Unlike RequestGetPoint, the token here is non-null at compile time.
 */
class RequestNotificationSetting(token: String): BaseRequest() {
  init {
    super.setApi("get_noti_set")
    super.setToken(token)
  }
}
