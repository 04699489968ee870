package com.alvevel.database.entities

import androidx.room.Entity
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.alvevel.database.DBConst
import com.alvevel.ui.screens.buypoint.model.response.PointActionPacket

/**
 * A purchase the user started: the backend's transaction id for a store product, with the point
 * package bought. One row per user and product.
 */
@Entity(tableName = DBConst.TABLE_PURCHASE_INFO, primaryKeys = ["userId", "itemId"])
@TypeConverters(PurchaseInfo.PacketConverter::class)
class PurchaseInfo(
    var userId: String,
    var itemId: String,
    var transactionId: String,
    var pointPackage: PointActionPacket
) {
    /** The package is stored as its JSON (PointActionPacket.toString and its String constructor). */
    class PacketConverter {
        @TypeConverter
        fun fromPacket(packet: PointActionPacket): String = packet.toString()

        @TypeConverter
        fun toPacket(data: String): PointActionPacket = PointActionPacket(data)
    }
}
