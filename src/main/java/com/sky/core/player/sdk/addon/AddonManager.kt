/*
 * What the SDK asks of the addons of a session: it starts them, fetches ads through the advert
 * addons and passes every player, ad and session event on to all of them.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.VideoQualityCapEvent
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdBreakDataHolder
import com.sky.core.player.addon.common.ads.AdBreakResponse
import com.sky.core.player.addon.common.ads.AdListener
import com.sky.core.player.addon.common.ads.AdvertisingDisabledReason
import com.sky.core.player.addon.common.ads.CompanionAdBreakData
import com.sky.core.player.addon.common.ads.LiveAdRequestParameters
import com.sky.core.player.addon.common.ads.ManifestAdData
import com.sky.core.player.addon.common.ads.NonLinearAdData
import com.sky.core.player.addon.common.data.CommonAdaptiveTrackSelectionInfo
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.data.StartupMilestone
import com.sky.core.player.addon.common.data.track.CommonAudioTrackMetadata
import com.sky.core.player.addon.common.data.track.CommonTextTrackMetadata
import com.sky.core.player.addon.common.error.AdBreakRequestError
import com.sky.core.player.addon.common.error.AddonError
import com.sky.core.player.addon.common.error.AddonSessionCreationError
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.error.CommonPlayerWarning
import com.sky.core.player.addon.common.logging.VideoStartUpTime
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonTimedMetaData
import com.sky.core.player.addon.common.playout.DeviceHealth
import com.sky.core.player.addon.common.playout.DisplayProperties
import com.sky.core.player.addon.common.playout.ExternalDisplayType
import com.sky.core.player.addon.common.playout.ScreenState
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.scte35Parser.data.AdCue
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.addon.common.videoAdsConfiguration.SessionData
import com.sky.core.player.sdk.addon.data.PlayoutSession
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow

/**
 * Groups the calls the SDK makes into a session's addons: session lifecycle, ad fetching, error
 * relay and native player events. It also extends AdListener, so ad playback callbacks go through
 * the same object. Setup calls return Deferred values that the caller awaits (the PlayoutSession,
 * then the playout response). Most ad fetches come in two forms: a suspend or Flow form, and a
 * callback form with the same inputs. The two error methods have the same signatures as
 * AddonErrorListener, which AddonErrorDispatcher calls.
 */
interface AddonManager : AdListener {

    /** The progress of an ads request; Ready carries the (possibly updated) playout response and the ads. */
    sealed class AdsFetchProgress {
        /**
         * As a data class, two Ready values are equal when their AdBreakResponse values are equal.
         */
        data class Ready(val adBreakResponse: AdBreakResponse) : AdsFetchProgress()
    }

    // Session
    fun initialiseSession(
        sessionItem: CommonSessionItem,
        sessionOptions: CommonSessionOptions,
        userMetadata: UserMetadata?,
        sessionMetadata: SessionMetadata,
    ): Deferred<PlayoutSession>

    /**
     * Takes the AdvertisingConfiguration whose strategy provider AddonFactory.getAdvertisingAddOns
     * consults to pick advert addons; unlike initialiseSession, this returns nothing to await.
     */
    fun initialiseAdvertAddons(
        sessionItem: CommonSessionItem,
        sessionOptions: CommonSessionOptions,
        userMetadata: UserMetadata?,
        advertisingConfiguration: AdvertisingConfiguration,
        sessionMetadata: SessionMetadata,
    )

    fun updateAssetMetadata(assetMetadata: AssetMetadata?)
    fun updatePrefetchStage(prefetchStage: PrefetchStage)
    /**
     * Creation problems come back as a list instead of being thrown, so one call can report any
     * number of errors, including none.
     */
    fun sessionWillStart(assetMetadata: AssetMetadata?): List<AddonSessionCreationError>
    /**
     * The result is deferred and typed as a playout response, so the caller must await it and use
     * it in place of the one passed in; isRetry marks a call made on the retry path.
     */
    fun sessionDidStart(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        sessionOptions: CommonSessionOptions,
        isRetry: Boolean,
    ): Deferred<CommonPlayoutResponseData>
    fun sessionWillEnd()
    fun sessionWillRetry(error: CommonPlayerError)
    /**
     * Pairs with sessionWillRetry and sessionFailedToRetry: this one carries the new playout
     * response and the RetryMode used.
     */
    fun sessionDidRetry(playoutResponseData: CommonPlayoutResponseData, assetMetadata: AssetMetadata?, mode: RetryMode)
    fun sessionFailedToRetry(error: CommonPlayerError)
    fun onSessionKilled()
    fun onSessionErrored()
    fun onSessionEndAfterContentFinished()
    fun onSessionVideoStartUpTimeGathered(times: List<VideoStartUpTime>)
    fun onStartupMilestone(milestone: StartupMilestone)
    fun onStartupOptionsChanged(options: Map<String, Any?>)
    fun onUpdateDeviceContext(deviceContext: DeviceContext)
    fun resetPrefetchBuffers()

    // Ads
    suspend fun fetchAds(
        userMetadata: UserMetadata?,
        sessionData: SessionData?,
        assetMetadata: AssetMetadata?,
        playoutResponse: CommonPlayoutResponseData,
        assetId: String,
        isPrefetch: Boolean,
        isDoubleBoxEnabled: Boolean,
    ): Flow<AdsFetchProgress>
    /**
     * Callback form of the suspend fetchAds above, with the same inputs; success delivers the
     * AdBreakResponse that AdsFetchProgress.Ready wraps, and any failure arrives as a Throwable.
     */
    fun fetchAds(
        userMetadata: UserMetadata?,
        sessionData: SessionData?,
        assetMetadata: AssetMetadata?,
        playoutResponse: CommonPlayoutResponseData,
        assetId: String,
        isPrefetch: Boolean,
        isDoubleBoxEnabled: Boolean,
        onSuccess: (AdBreakResponse) -> Unit,
        onError: (Throwable) -> Unit,
    )
    /**
     * Fetches from a video ads configuration response; the result is an AdBreakDataHolder rather
     * than the AdBreakResponse of the other two forms.
     */
    suspend fun fetchAds(vac: VideoAdsConfigurationResponse): AdBreakDataHolder
    /**
     * Callback form of the live in-stream request; its error callback is typed
     * AdBreakRequestError, narrower than the Throwable of the callback fetchAds.
     */
    fun getInstreamCSAIAds(
        params: LiveAdRequestParameters,
        onSuccess: (AdBreakDataHolder) -> Unit,
        onError: (AdBreakRequestError) -> Unit,
    )
    /**
     * Suspend form of getInstreamCSAIAds, taking the same live request parameters.
     */
    suspend fun getInstreamCSAIAds(params: LiveAdRequestParameters): AdBreakDataHolder
    fun getSSAIAdverts(): List<AdBreakData>
    fun onSSAISessionReleased()
    fun onNonLinearAdStarted(nonLinearAdData: NonLinearAdData)
    fun onNonLinearAdShown(nonLinearAdData: NonLinearAdData)
    fun onNonLinearAdEnded(nonLinearAdData: NonLinearAdData)
    fun onCompanionAdBreakStarted(companionAdBreakData: CompanionAdBreakData)
    fun onCompanionAdBreakShown(companionAdBreakData: CompanionAdBreakData)
    fun onCompanionAdBreakEnded(companionAdBreakData: CompanionAdBreakData)
    fun onAdCueProcessed(adCue: AdCue)
    fun skipCurrentAdBreak()
    /**
     * Both seek bounds and the returned breaks are in milliseconds; the input breaks are passed
     * in, not read from the manager.
     */
    fun getEnforcedBreaksForSeeking(seekStartMs: Long, seekEndMs: Long, adBreaks: List<AdBreakData>): List<AdBreakData>
    /**
     * Same as the seeking variant but with a single start position in milliseconds instead of a
     * seek span.
     */
    fun getEnforcedBreaksForPlaybackStart(startTimeMs: Long, adBreaks: List<AdBreakData>): List<AdBreakData>
    fun shouldSkipWatchedAdBreaks(): Boolean
    /**
     * Overload that answers for a given playback type; the no-argument form takes no type.
     */
    fun shouldSkipWatchedAdBreaks(playbackType: CommonPlaybackType): Boolean
    fun notifyAdvertisingWasDisabled(reason: AdvertisingDisabledReason)
    /**
     * Nullable, so a caller has to tell null apart from an empty list of tags.
     */
    fun getExpectedTimedID3Tags(): List<String>?
    fun handleManifestAdsData(mtManifestAds: List<ManifestAdData>, fromPrefetch: Boolean)

    // Errors
    fun onAddonError(error: AddonError)
    /**
     * Mirrors AddonErrorListener.onAddonErrorResolved; AddonErrorDispatcher calls its listener
     * here only for an error that was sent and not yet resolved.
     */
    fun onAddonErrorResolved(error: AddonError)

    // Player
    fun nativePlayerWillPlay()
    fun nativePlayerWillPause()
    fun nativePlayerWillStop()
    fun nativePlayerIsBuffering()
    /**
     * Reported before the seek; nativePlayerDidSeek below reports the position after it, both in
     * milliseconds.
     */
    fun nativePlayerWillSeek(positionInMs: Long)
    fun nativePlayerDidSeek(positionInMs: Long)
    fun nativePlayerVolumeDidChange(volume: Float)
    fun nativePlayerWillSetAudioTrack()
    fun nativePlayerDidSetAudioTrack(audioTrack: CommonAudioTrackMetadata)
    /**
     * Unlike the audio-track call, the text track may be null.
     */
    fun nativePlayerDidSetTextTrack(textTrack: CommonTextTrackMetadata?)
    fun nativePlayerDidError(playerError: CommonPlayerError)
    fun nativePlayerDidWarning(playerWarning: CommonPlayerWarning)
    fun onPositionDiscontinuity(reason: String?)
    fun onBookmarkSet(positionInMs: Long?)
    fun onEndOfEventMarkerReceived(markerPositionInMillis: Long)
    fun onPinDecisionRequired()
    fun onPinDecisionHandled()
    fun userInputWaitStarted()
    fun userInputWaitEnded()
    /**
     * The rate is in bits per second, as an Int.
     */
    fun bitrateChanged(bitrateBps: Int)
    fun onDroppedFrames(droppedFrames: Int)
    fun frameRateChanged(frameRate: Float)
    fun liveEdgeDeltaUpdated(liveEdgeDelta: Long)
    fun playbackDurationChanged(durationInMilliseconds: Long)
    /**
     * A ClosedRange includes both ends, in milliseconds.
     */
    fun playbackSeekableRangeChanged(rangeInMilliseconds: ClosedRange<Long>)
    /**
     * The second value is nullable and separate from the first, so consumers must not assume it is
     * always present.
     */
    fun playbackCurrentTimeChanged(currentTimeInMillis: Long, currentTimeWithoutSSAIinMillis: Long?)
    fun onTimedMetaData(timedMetaData: CommonTimedMetaData)
    /**
     * Carries the failover URL and CDN name together with the player error passed with the switch.
     */
    fun onCdnSwitched(failoverUrl: String, failoverCdn: String, error: CommonPlayerError)
    fun onScreenStateChanged(screenState: ScreenState)
    fun onExternalPlaybackStarted(screen: ExternalDisplayType)
    fun onExternalPlaybackEnded(screen: ExternalDisplayType)
    fun onExternalDisplayDetectedError(displayProperties: DisplayProperties)
    fun onDeviceHealthUpdate(deviceHealth: DeviceHealth)
    fun reportPlayerNetworkAccessEvent(reportedMetrics: Map<String, Any?>)
    fun userAgentDidChange(userAgent: String)
    /**
     * Requested and applied caps are reported by separate calls, so a request can be seen before
     * it takes effect.
     */
    fun onVideoQualityCapRequested(cap: VideoQualityCapEvent)
    fun onVideoQualityCapApplied(cap: VideoQualityCapEvent)
    fun videoSizeChanged(width: Int, height: Int)
    fun onAdaptiveTrackSelectionInfoChanged(info: CommonAdaptiveTrackSelectionInfo)
}
