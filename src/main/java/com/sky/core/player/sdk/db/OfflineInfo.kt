/*
 * Room entity for the offline table, with one row per contentId holding a bookmark, a timestamp
 * and an optional metadata map.
 */
package com.sky.core.player.sdk.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "offline")
data class OfflineInfo(
    @PrimaryKey val contentId: String,
    val bookmark: Int,
    val timestamp: Long = System.currentTimeMillis(),
    val metadata: HashMap<*, *>?
) {
    companion object
}
