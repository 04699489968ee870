package com.alvevel.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.alvevel.database.DBConst
import com.alvevel.database.entities.PurchaseInfo
import com.alvevel.prefers.UserPrefs
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Room DAO for purchase records, returning RxJava `Completable` and `Single`. Each query is scoped
 * to a user id that defaults to the id currently held in `UserPrefs`, which is read again on every
 * call.
 */
@Dao
interface PurchaseInfoDao {

    /**
     * REPLACE overwrites any existing row with the same primary key, so recording a purchase again
     * does not fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun makePurchase(purchaseInfo: PurchaseInfo): Completable

    @Query("DELETE FROM ${DBConst.TABLE_PURCHASE_INFO} WHERE userId = :userId")
    fun removePurchases(userId: String = UserPrefs.get().userId ?: ""): Completable

    /**
     * Room's `Single` fails with an empty-result error when no purchase matches, so callers must
     * handle that error.
     */
    @Query("SELECT * FROM ${DBConst.TABLE_PURCHASE_INFO} WHERE itemId = :sku AND userId = :userId LIMIT 1")
    fun queryPurchase(
        sku: String,
        userId: String = UserPrefs.get().userId ?: ""
    ): Single<PurchaseInfo>

    /**
     * Consuming a purchase deletes its row for the user, so a later `queryPurchase` for that sku
     * fails.
     */
    @Query("DELETE FROM ${DBConst.TABLE_PURCHASE_INFO} WHERE itemId = :sku AND userId = :userId")
    fun consumePurchase(
        sku: String,
        userId: String = UserPrefs.get().userId ?: ""
    ): Completable
}
