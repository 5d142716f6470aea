/*
 * What ComScoreAddon asks of the comScore SDK: set it up with the persistent labels, set content
 * or advert metadata, and report play, pause, stop, advert start and seek start. Written from its
 * callers (ComScoreAddon, ComScoreWrapperImpl).
 */
package com.sky.core.player.sdk.addon.comScore.internal

import com.sky.core.player.sdk.addon.comScore.metadata.PersistentMetadata
import com.sky.core.player.sdk.addon.comScore.metadata.StreamingMetadata

internal interface ComScoreWrapper {
    fun initialise(persistentMetadata: PersistentMetadata)
    fun setAdMetadata(streamingMetadata: StreamingMetadata, adType: AdType)
    fun setContentMetdata(streamingMetadata: StreamingMetadata, contentType: ContentType)
    fun trackPlay()
    fun trackPause()
    fun trackStop()
    fun trackAdvertStart()
    fun trackSeekStart()
}
