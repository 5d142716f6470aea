/*
 * Builds the DrmSessionManager an ExoPlayer uses for Widevine playback, sending license requests
 * through a DrmCallbackHandler that wraps the given data source factory and DRM API caller. If no
 * Widevine UUID can be resolved, a dummy manager is returned instead, so callers always get a
 * non-null manager.
 */
package com.solroria.adinsertion.components.drm

import android.content.Context
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util
import java.util.UUID

class ExoDrmUtils
{
    /**
     * Attempts to build a drm session manager for use with an ExoPlayer
     * object for widevine playbacks.
     */
    fun buildDrmSessionManager(context: Context, apiCaller: DrmApiCaller, dataSourceFactory: HttpDataSource.Factory): DrmSessionManager {
        var drmSessionManager: DrmSessionManager = DrmSessionManager.DRM_UNSUPPORTED
        val widevine:UUID? = Util.getDrmUuid("widevine")
        val mediaDrmProvider = FrameworkMediaDrm.DEFAULT_PROVIDER

        if (widevine != null) {
            val mediaDrmCallback = DrmCallbackHandler(dataSourceFactory, true, apiCaller)
            // Multi-session lets the manager hold more than one DRM session at once.
            drmSessionManager = DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(widevine, mediaDrmProvider)
                .setMultiSession(true)
                .build(mediaDrmCallback)
        }

        return drmSessionManager
    }
}
