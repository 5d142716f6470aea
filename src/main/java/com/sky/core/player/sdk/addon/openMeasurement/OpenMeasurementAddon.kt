/*
 * The open-measurement analytics addon: reports each ad a session plays to the Open Measurement
 * SDK through OpenMeasurementWrapper. An ad start opens one measurement session (duration in
 * seconds, current player volume, skip offset, ad id, position and the ad's verification
 * scripts); pauses, resumes, buffering, volume and screen changes and quartiles within the ad are
 * forwarded; the ad's end, a skip or the session's end closes it. Outside an ad nothing is sent.
 */
package com.sky.core.player.sdk.addon.openMeasurement

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdListener
import com.sky.core.player.addon.common.ads.AdQuartileListener
import com.sky.core.player.addon.common.ads.CompanionAdBreakData
import com.sky.core.player.addon.common.ads.CompanionAdData
import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.data.AdvertisingViews
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.ScreenState
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata

internal class OpenMeasurementAddon(
    private val wrapper: OpenMeasurementWrapper,
    private val configuration: OpenMeasurementConfiguration,
    private val advertisingViewsProvider: () -> AdvertisingViews? = { null },
) : Addon, AdListener, AdQuartileListener {

    private var volume = 1f
    private var isInsideAd = false
    private var isPaused = false
    private var isBuffering = false

    override fun name() = AddonName.OpenMeasurement.instanceName

    /**
     * Runs only for ad-carrying playback (not downloads) and only when the SDK activates with its
     * script.
     */
    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        options: CommonSessionOptions?,
        metadata: UserMetadata?,
        sessionMetadata: SessionMetadata,
    ): Boolean =
        sessionItem.assetType != CommonPlaybackType.Download &&
            wrapper.initialise(configuration, OMID_RESOURCE_NAME, OMID_RESOURCE_EXTENSION)

    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        isInsideAd = true
        isPaused = false
        isBuffering = false
        wrapper.trackAdStart(
            adData.duration / MILLIS_PER_SECOND,
            volume,
            adData.skipOffset,
            adData.identifier,
            adData.positionWithinAdBreak?.type ?: adBreak.positionWithinStream?.type,
            advertisingViewsProvider(),
            adData.adVerificationData,
        )
    }

    override fun onQuartileReached(quartile: Quartile, adData: AdData, adBreak: AdBreakData) {
        if (isInsideAd) wrapper.trackAdQuartile(quartile)
    }

    override fun onCompanionQuartileReached(quartile: Quartile, companionAdData: CompanionAdData, companionAdBreak: CompanionAdBreakData) {}

    override fun onAdSkipped(adData: AdData, adBreak: AdBreakData) {
        if (isInsideAd) wrapper.trackAdSkipped()
        endAd()
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) = endAd()

    override fun nativePlayerWillPause() {
        if (isInsideAd && !isPaused) {
            isPaused = true
            wrapper.trackAdPause()
        }
    }

    override fun nativePlayerWillPlay() {
        if (isInsideAd && isPaused) {
            isPaused = false
            wrapper.trackAdResume()
        }
        endBuffering()
    }

    override fun nativePlayerIsBuffering() {
        if (isInsideAd && !isBuffering) {
            isBuffering = true
            wrapper.trackAdDidStartBuffering()
        }
    }

    override fun nativePlayerVolumeDidChange(volume: Float) {
        this.volume = volume
        if (isInsideAd) wrapper.trackAdVolumeChange(volume)
    }

    override fun onScreenStateChanged(screenState: ScreenState) {
        if (isInsideAd) wrapper.trackPlayerEventChange(screenState)
    }

    override fun sessionWillEnd() = endAd()

    override fun onSessionKilled() = endAd()

    override fun onSessionErrored() = endAd()

    override fun onSessionEndAfterContentFinished() = endAd()

    private fun endBuffering() {
        if (isBuffering) {
            isBuffering = false
            wrapper.trackAdDidEndBuffering()
        }
    }

    private fun endAd() {
        if (!isInsideAd) return
        endBuffering()
        isInsideAd = false
        wrapper.endSession()
    }

    companion object {
        /** The Open Measurement service script, read from the app's assets as `omsdk-v1.js`. */
        const val OMID_RESOURCE_NAME = "omsdk-v1"
        const val OMID_RESOURCE_EXTENSION = "js"
        private const val MILLIS_PER_SECOND = 1000f
    }
}
