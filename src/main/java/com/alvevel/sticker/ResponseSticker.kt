/*
 * Parses a sticker category's id, zip file and optional order list, defaulting strings to empty.
 */
package com.alvevel.sticker

import com.google.gson.annotations.SerializedName

class ResponseSticker {
  @SerializedName("cat_id") var categoryId: String = ""
  @SerializedName("zip_file") var zipFile: String = ""
  @SerializedName("order") var order: ArrayList<String>? = null
}
