/*
 * Room entity for the states table that records a download's state and its OVP state for a content
 * and transaction.
 */
package com.sky.core.player.sdk.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.sky.core.player.sdk.common.downloads.DownloadState
import com.sky.core.player.sdk.common.downloads.OvpDownloadState

@Entity(tableName = "states")
data class OfflineState(
    @ColumnInfo(name = "contentId") val contentId: String,
    @ColumnInfo(name = "transactionId") val transactionId: String,
    @ColumnInfo(name = "assetId") val assetId: String,
    @ColumnInfo(name = "url") val url: String,
    @ColumnInfo(name = "state") val state: DownloadState,
    @ColumnInfo(name = "ovp_state") val ovpState: OvpDownloadState,
    @PrimaryKey @ColumnInfo(name = "_id") val id: String = "$transactionId/$contentId",
) {
    companion object
}
