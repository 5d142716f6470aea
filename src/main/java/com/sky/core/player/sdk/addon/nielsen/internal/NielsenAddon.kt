/*
 * The audience-measurement (Nielsen) analytics addon. Its metadata adapter keeps the SDK's
 * dictionaries and playhead up to date before each event reaches the addon; the addon tells the
 * SDK, through a NielsenWrapper, what is playing: play with the stream's info and the content's
 * metadata when playback starts, the playhead in seconds as it moves, stop on a pause or when an
 * ad takes over (the ad's metadata is loaded in its place, then the content's again after the
 * break), and end when the session ends.
 */
package com.sky.core.player.sdk.addon.nielsen.internal

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdListener
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.addon.metadata.AddonMetadataAdapter
import com.sky.core.player.sdk.addon.metadata.AddonWithMetadata
import com.sky.core.player.sdk.addon.nielsen.NielsenConfiguration
import com.sky.core.player.sdk.addon.nielsen.internal.metadata.NielsenMetadata

@Suppress("UNCHECKED_CAST")
internal class NielsenAddon(
    private val wrapperProvider: NielsenWrapperProvider,
    private val config: NielsenConfiguration,
    adapter: AddonMetadataAdapter<*>,
    private val logger: NativeLogger,
) : AddonWithMetadata<NielsenMetadata>(adapter as AddonMetadataAdapter<NielsenMetadata>), AdListener {

    private var wrapper: NielsenWrapper? = null
    private var isPlaying = false
    private var isInsideAdBreak = false
    private var lastPlayhead: Long? = null

    override fun name() = AddonName.Nielsen.instanceName

    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        options: CommonSessionOptions?,
        metadata: UserMetadata?,
        sessionMetadata: SessionMetadata,
    ): Boolean = sessionItem.assetType in config.supportedPlaybackTypes

    override fun sessionDidStart(playoutResponseData: CommonPlayoutResponseData, assetMetadata: AssetMetadata?) {
        val metadata = metadata ?: return
        // Nothing is measured for a response that asks for no tracking.
        if (metadata.nielsenTrackingType == CommonPlayoutResponseData.NielsenTrackingType.None) return
        wrapper = wrapperProvider.get(metadata.appConfigDictionary)
        logger.debug("sessionDidStart: ${metadata.contentInfo}")
    }

    override fun updateAssetMetadata(assetMetadata: AssetMetadata?) {
        if (!isInsideAdBreak) metadata?.let { wrapper?.loadMetadata(it.contentInfo) }
    }

    override fun nativePlayerWillPlay() {
        val wrapper = wrapper ?: return
        val metadata = metadata ?: return
        if (isPlaying) return
        isPlaying = true
        wrapper.play(metadata.streamInfoForPlay)
        wrapper.loadMetadata(if (isInsideAdBreak) metadata.adInfo else metadata.contentInfo)
    }

    override fun nativePlayerWillPause() = stop()

    override fun nativePlayerIsBuffering() = stop()

    override fun playbackCurrentTimeChanged(currentTimeInMillis: Long) = reportPlayhead()

    override fun playbackCurrentTimeChangedWithoutSSAI(currentTimeInMillis: Long) = reportPlayhead()

    override fun onAdPositionUpdate(position: Long, duration: Long, adData: AdData, adBreak: AdBreakData) = reportPlayhead()

    override fun onAdBreakStarted(adBreak: AdBreakData) {
        // The content's last playhead (rounded up by the adapter) closes its segment.
        reportPlayhead()
        stop()
        isInsideAdBreak = true
    }

    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        metadata?.let { wrapper?.loadMetadata(it.adInfo) }
        lastPlayhead = null
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        reportPlayhead()
        wrapper?.stop()
    }

    override fun onAdBreakEnded(adBreak: AdBreakData) {
        isInsideAdBreak = false
        lastPlayhead = null
        metadata?.let { wrapper?.loadMetadata(it.contentInfo) }
    }

    override fun sessionWillEnd() = end()

    override fun onSessionKilled() = end()

    override fun onSessionErrored() = end()

    override fun onSessionEndAfterContentFinished() = end()

    /** Sends the playhead in whole seconds, once per new second. */
    private fun reportPlayhead() {
        val playhead = metadata?.nielsenPlayheadPosition ?: return
        if (playhead == lastPlayhead) return
        lastPlayhead = playhead
        wrapper?.setPlayheadPosition(playhead)
    }

    private fun stop() {
        if (!isPlaying) return
        isPlaying = false
        wrapper?.stop()
    }

    private fun end() {
        val wrapper = wrapper ?: return
        this.wrapper = null
        isPlaying = false
        wrapper.end()
    }
}
