/*
 * The events the download event manager carries: an offline playback started with a stored licence
 * (the download manager then readies that licence for playback), and a stored licence that expired.
 */
package com.sky.core.player.sdk.downloads

import com.comcast.helio.offline.OfflineLicense
import com.sky.core.player.sdk.common.downloads.DownloadItem

sealed class DownloadEvent {
    data class InitialiseOfflineLicenseForPlaybackEvent(val data: OfflineLicense) : DownloadEvent()

    data class ExpiredOfflineLicenseEvent(val data: DownloadItem) : DownloadEvent()
}
