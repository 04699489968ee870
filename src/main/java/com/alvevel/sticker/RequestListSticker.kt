/*
 * Builds a list_default_sticker_category request whose language, skip and take constructor
 * properties are serialized under those keys.
 */
package com.alvevel.sticker

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

class RequestListSticker(token: String, @SerializedName("language") var language: String, @SerializedName("skip") var skip: Int,
                         @SerializedName("take") var take: Int) : BaseRequest() {

  init {
    this.api = "list_default_sticker_category"
    this.token = token
  }

}
