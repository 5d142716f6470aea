/*
 * The offline database: bookmarks of downloaded assets ("offline" table) and download states
 * ("states" table).
 */
package com.sky.core.player.sdk.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * OfflineInfoDatabaseImpl returns the same wrapper DAO objects on every call, and those wrappers
 * notify database observers after each write.
 */
interface OfflineInfoDatabase {
    fun offlineInfoDao(): OfflineInfoDao

    fun offlineStateDao(): OfflineStateDao
}

@Dao
interface OfflineInfoDao {
    @Query("SELECT * FROM offline")
    fun all(): List<OfflineInfo>

    /**
     * Gives null when no row has that contentId.
     */
    @Query("SELECT * FROM offline WHERE contentId = :contentId")
    fun get(contentId: String): OfflineInfo?

    @Delete
    fun delete(info: OfflineInfo)

    /**
     * Empties only the offline table; rows in the states table stay.
     */
    @Query("DELETE FROM offline")
    fun clear()
}

@Dao
interface OfflineStateDao {
    @Query("SELECT * FROM states")
    fun all(): List<OfflineState>

    /**
     * REPLACE turns this into an upsert: a state whose primary key is already stored overwrites
     * that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun createOrUpdate(state: OfflineState)

    @Delete
    fun delete(state: OfflineState)
}
