package com.alvevel.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.alvevel.database.entities.StickerCategory

/**
 * Room DAO for sticker categories, keyed by `catId` and listed in ascending `orderId`.
 */
@Dao
interface StickerDao {

    /**
     * Conflicting categories are skipped and reported as -1 in the returned ids.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(stickers: Array<StickerCategory>): LongArray

    /**
     * Default ABORT strategy, so inserting a conflicting category throws.
     */
    @Insert
    fun insert(sticker: StickerCategory): Long

    @Update
    fun update(sticker: StickerCategory): Int

    @Query("SELECT * FROM tblStickers ORDER BY orderId ASC")
    fun selectAll(): List<StickerCategory>

    /**
     * Returns null when no category has this `catId`.
     */
    @Query("SELECT * FROM tblStickers WHERE catId = :catId LIMIT 1")
    fun selectByCatId(catId: String): StickerCategory?

    @Query("DELETE FROM tblStickers WHERE catId = :catId")
    fun deleteByCatId(catId: String): Int

    /**
     * Counts all stored categories.
     */
    @Query("SELECT COUNT(*) FROM tblStickers")
    fun count(): Int
}
