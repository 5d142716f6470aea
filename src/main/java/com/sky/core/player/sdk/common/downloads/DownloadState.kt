package com.sky.core.player.sdk.common.downloads

/** State of a download on the device. */
enum class DownloadState {
    Initialising,
    Queued,
    Downloading,
    Paused,
    Downloaded,
    Failed,
    Expired,
    Deleted,
}
