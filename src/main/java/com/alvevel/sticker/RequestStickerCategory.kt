package com.alvevel.sticker

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class RequestStickerCategory(@field:SerializedName("sticker_cat_id")
var categoryId: String) : BaseRequest() {

  /**
   * The token is read from UserPrefs when the request is built, not when it is sent.
   */
  init {
    super.setApi("down_stk_cat")
    super.setToken(UserPrefs.get().token)
  }

  override fun toString(): String {
    return "api=" + super.getApi() + "&" + "token=" + super.getToken() + "&" +
        "sticker_cat_id=" + categoryId
  }

}
