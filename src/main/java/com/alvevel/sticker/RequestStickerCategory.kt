/*
 * Builds a down_stk_cat request for one category, reading the token from UserPrefs when
 * constructed.
 */
package com.alvevel.sticker

import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName
import com.alvevel.prefers.UserPrefs

class RequestStickerCategory(@field:SerializedName("sticker_cat_id")
var categoryId: String) : BaseRequest() {

  init {
    this.api = "down_stk_cat"
    this.token = UserPrefs.get().token
  }

  /**
   * Joins fields as a query string without URL encoding.
   */
  override fun toString(): String {
    return "api=" + api + "&" + "token=" + token + "&" +
        "sticker_cat_id=" + categoryId
  }

}
