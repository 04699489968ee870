package com.alvevel.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.alvevel.database.DBConst
import com.google.gson.annotations.SerializedName

/**
 * A sticker category of list_default_sticker_category, kept in the order the server gives.
 */
@Entity(tableName = DBConst.TABLE_STICKER)
class StickerCategory(
    @PrimaryKey
    @SerializedName("cat_id")
    var catId: String = "",
    @SerializedName("order_id")
    var orderId: Int = 0
)
