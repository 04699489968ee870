/*
 * Names the database file and the table and column names used by Room entities and queries.
 */
package com.alvevel.database

object DBConst {
    const val DB_NAME = "database.db"

    // Messages
    const val TABLE_CHAT_MESSAGE = "tblChatMessage"
    const val TABLE_CHAT_MESSAGE_ID = "messageId"

    // Stickers
    const val TABLE_STICKER = "tblStickers"

    // Purchase info
    const val TABLE_PURCHASE_INFO = "tblPurchaseInfo"
}
