/*
 * Defines the Room database that stores chat messages and sticker categories and hands out its two
 * DAOs. `getInstance` builds the file-backed database on first use from the application context
 * and then keeps returning that shared instance. `switchToInMemory` replaces the shared instance,
 * so only later `getInstance` calls see the in-memory database.
 */
package com.alvevel.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.alvevel.MyApplication
import com.alvevel.database.dao.ChatMessageDao
import com.alvevel.database.dao.StickerDao
import com.alvevel.database.entities.DbMessage
import com.alvevel.database.entities.StickerCategory

@Database(
    entities = [
        DbMessage::class,
        StickerCategory::class
    ], version = 5, exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun messageDao(): ChatMessageDao
    abstract fun stickerDao(): StickerDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(): AppDatabase {
            // Double-checked locking: the unsynchronized read is the fast path, and the second
            // null check inside the lock stops two racing threads from each building a database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(MyApplication.get()).also { INSTANCE = it }
            }
        }

        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java, DBConst.DB_NAME
            ).build()
    }

    /**
     * This is an instance method, so an instance must already exist to call it. Code that captured
     * a DAO earlier, such as `ChatDBManager`'s field, keeps using the old database.
     */
    fun switchToInMemory(context: Context) {
        INSTANCE = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    }
}
