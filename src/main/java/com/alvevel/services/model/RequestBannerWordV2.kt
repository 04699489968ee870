/*
 * Builds a get_banned_word_v2 request whose constructor version is serialized under the "version"
 * key.
 */
package com.alvevel.services.model

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

class RequestBannerWordV2(version: Int) : BaseRequest(){
  @SerializedName("version") var version = 0

  init {
    this.api = "get_banned_word_v2"
    this.version = version
  }
}
