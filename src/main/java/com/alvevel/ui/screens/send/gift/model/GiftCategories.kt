/*
 * Models one gift category parsed by Gson; type has no annotation, so Gson matches it by its field
 * name.
 */
package com.alvevel.ui.screens.send.gift.model

import com.google.gson.annotations.SerializedName

class GiftCategories(@SerializedName("cat_id") var categoriesId: String? = "", @SerializedName("cat_num") var categoriesNumber: Int = 0, @SerializedName("cat_name") var categoriesName: String? = "", var type: Int = -1)
