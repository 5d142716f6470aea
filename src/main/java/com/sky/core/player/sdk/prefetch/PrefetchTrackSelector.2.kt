/*
 * Turns a chosen set of tracks into a running prefetch. It filters the helper's stream keys with
 * the download util's predicate and rebuilds the callback's media item with those keys. It then
 * reports the new item and launches the prefetch task on the manager's IO scope.
 */
package com.sky.core.player.sdk.prefetch

import androidx.media3.exoplayer.offline.DownloadHelper
import kotlinx.coroutines.launch

private class PrefetchTrackSelector(
    private val helper: DownloadHelper,
    private val manager: PrefetchManagerImpl,
    private val callback: PrefetchManagerImpl.PrefetchDownloadHelperCallback
) : (Set<TrackKey>) -> Unit {
    override fun invoke(tracks: Set<TrackKey>) {
        val predicate = manager.downloadUtil.getTrackSelectionPredicate(tracks)
        val streamKeys = helper.getStreamKeys(predicate)
        val prefetchedItem = PrefetchedItemImpl(manager.contentUrl)
        val mediaItem = callback.mediaItem.buildUpon()
            .setStreamKeys(streamKeys)
            .build()
        // The ready response goes out before the downloader is created and the job is launched, so
        // the caller holds the item before any download work starts.
        callback.mainCallback(PrefetchResponse.PrefetchedItemReady(prefetchedItem))
        manager.segmentDownloader = callback.createSegmentDownloader(mediaItem, callback.contentId)
        manager.prefetchJob = manager.ioScope.launch {
            callback.prefetchTask(manager, helper, prefetchedItem)
        }
    }
}
