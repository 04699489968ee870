/*
 * Separate Room database for purchase records. It keeps a file-backed instance and an in-memory
 * one, both with destructive migration in either direction.
 */
package com.alvevel.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.alvevel.MyApplication
import com.alvevel.database.dao.PurchaseInfoDao
import com.alvevel.database.entities.PurchaseInfo

@Database(entities = [PurchaseInfo::class], version = 2, exportSchema = false)
abstract class PurchaseDatabase : RoomDatabase() {

    abstract fun purchaseInfoDao(): PurchaseInfoDao

    companion object {

        private const val DB_NAME = "PurchaseDatabase"

        /**
         * Built when the companion object is first initialized. Any schema version change, up or
         * down, drops the stored purchases instead of migrating them.
         */
        val instance: PurchaseDatabase = Room.databaseBuilder(
            MyApplication.get(),
            PurchaseDatabase::class.java,
            DB_NAME
        ).fallbackToDestructiveMigration().fallbackToDestructiveMigrationOnDowngrade().build()

        /**
         * Created together with `instance` whenever the companion object is initialized, whether
         * or not it is ever used.
         */
        val inMemoryInstance: PurchaseDatabase = Room.inMemoryDatabaseBuilder(
            MyApplication.get(),
            PurchaseDatabase::class.java
        ).fallbackToDestructiveMigration().fallbackToDestructiveMigrationOnDowngrade().build()
    }
}
