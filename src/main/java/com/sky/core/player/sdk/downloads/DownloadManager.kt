/*
 * Declares the download controls: pause, resume or delete one item, or delete all items, with
 * callbacks that signal when deletion finishes.
 */
package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.downloads.DownloadItem

interface DownloadManager {
    fun pauseDownload(assetToPause: DownloadItem)

    fun resumeDownload(assetToPause: DownloadItem)

    fun deleteDownload(assetToRemove: DownloadItem, callback: Completable<Unit>? = null)

    fun deleteAllDownloads(forceDelete: Boolean = false, callback: () -> Unit)
}
