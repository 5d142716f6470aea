/*
 * The offline database: bookmarks of downloaded assets ("offline" table) and download states
 * ("states" table).
 */
package com.sky.core.player.sdk.db

interface OfflineInfoDatabase {
    fun offlineInfoDao(): OfflineInfoDao

    fun offlineStateDao(): OfflineStateDao
}

interface OfflineInfoDao {
    fun all(): List<OfflineInfo>

    fun get(contentId: String): OfflineInfo?

    fun delete(info: OfflineInfo)

    fun clear()
}

interface OfflineStateDao {
    fun all(): List<OfflineState>

    fun createOrUpdate(state: OfflineState)

    fun delete(state: OfflineState)
}
