/*
 * Builds HLS media source factories over one shared data source factory and picks a load error
 * policy from the tag. TimelineAdInfo tags get an ad policy that receives removeSource. Other tags
 * get a content policy. The tag itself travels on the MediaItem. Both policies allow five retries and wrap a new CustomLoadErrorPolicy.
 */
package com.solroria.adinsertion.exoplayer.timeline

import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.solroria.adinsertion.exoplayer.error.AdLoadErrorPolicy
import com.solroria.adinsertion.exoplayer.error.ContentLoadErrorPolicy
import com.solroria.adinsertion.exoplayer.error.CustomLoadErrorPolicy
import com.solroria.adinsertion.exoplayer.hacks.CustomHlsPlaylistTracker

class MediaSourceFactoryProvider(private val dataSourceFactory: DataSource.Factory) {

    private fun getLoadErrorPolicy(
        tag: Any?,
        removeSource: () -> Unit = {}
    ): LoadErrorHandlingPolicy {
        val customPolicy = CustomLoadErrorPolicy()
        return if (tag is TimelineAdInfo)
            AdLoadErrorPolicy(RETRY_ATTEMPT, removeSource, customPolicy)
        else
            ContentLoadErrorPolicy(RETRY_ATTEMPT, customPolicy)
    }

    /**
     * Each call returns a new factory; the tag chooses the error policy.
     */
    fun getMediaSourceFactory(
        drmSessionManager: DrmSessionManager,
        tag: Any?,
        removeSource: () -> Unit = {}
    ): MediaSource.Factory =
        HlsMediaSource.Factory(dataSourceFactory).apply {
            setLoadErrorHandlingPolicy(getLoadErrorPolicy(tag, removeSource))
            // Playlists are tracked with CustomHlsPlaylistTracker rather than the default tracker.
            setPlaylistTrackerFactory(CustomHlsPlaylistTracker.FACTORY)
            setDrmSessionManagerProvider { drmSessionManager }
        }

    companion object {
        /**
         * Retry count passed to both policies.
         */
        private const val RETRY_ATTEMPT = 5
    }
}
