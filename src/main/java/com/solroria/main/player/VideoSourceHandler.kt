/*
 * Decides whether a newly authorised video source needs a first load or a player restart, and
 * remembers the last accepted source so that repeated identical states trigger nothing.
 */
package com.solroria.main.player

import com.solroria.common.models.leap.videosources.VideoSource

class VideoSourceHandler() {


    var videoSource: VideoSource? = null

    fun handleAuthAppliedVideoSource(
        newStateVideoSource: VideoSource,
        restartPlayerAction: () -> Unit,
        onVideoSourceToLoad: (url: String) -> Unit
    ) {
        if (videoSource != newStateVideoSource) {
            val areCDNsTheSame = newStateVideoSource.arePrimaryCdnSourcesEqual(videoSource)
            val otherValuesTheSame = newStateVideoSource.allEqualExceptCdnSources(videoSource)

            // When the primary CDNs and all other values both match, nothing runs and the stored
            // source is not replaced.
            if(!areCDNsTheSame || !otherValuesTheSame) {

                // The first source is loaded by its URL, and later changes restart the player
                // instead; a null sourceUrl skips the load but the source is still stored.
                if (videoSource == null) {
                    newStateVideoSource.sourceUrl?.let { onVideoSourceToLoad(it) }
                } else {
                    restartPlayerAction.invoke()
                }
                videoSource = newStateVideoSource
            }
        }
    }
}
