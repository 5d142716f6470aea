/*
 * A download as the app sees it (DownloadManager): its transaction id, stream and content, state,
 * transport, progress, metadata, licence and bookmark. uniqueId names it across transactions
 * ("transactionId/contentId", the key of its stored state).
 */
package com.sky.core.player.sdk.common.downloads

import com.sky.core.player.sdk.common.ovp.OVP

data class DownloadItem(
    val id: String,
    val url: String,
    val contentId: String,
    val assetId: String,
    val state: DownloadState,
    val transport: OVP.Transport,
    val estimatedBitrateBPS: Int = 0,
    val availableDownloadSizeKb: Long = 0,
    val estimatedTotalDownloadSizeKb: Long = 0,
    val metaData: HashMap<String, String>? = null,
    val licenseInformation: DownloadLicenseInformation? = null,
    val bookmark: Bookmark? = null,
) {
    val uniqueId: String get() = "$id/$contentId"
}
