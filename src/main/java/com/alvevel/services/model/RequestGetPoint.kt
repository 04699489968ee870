/*
 * Builds a get_point request; the token may be null.
 */
package com.alvevel.services.model

import com.base.api.BaseRequest

class RequestGetPoint(token: String?): BaseRequest() {
  init {
    this.api = "get_point"
    this.token = token
  }
}
