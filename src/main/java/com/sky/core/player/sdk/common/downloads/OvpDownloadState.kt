package com.sky.core.player.sdk.common.downloads

/** State of a download as reported to the OVP (the download's server-side record). */
enum class OvpDownloadState {
    DownloadInProgress,
    Downloaded,
    PendingCancellation,
    PendingDelete,
}
