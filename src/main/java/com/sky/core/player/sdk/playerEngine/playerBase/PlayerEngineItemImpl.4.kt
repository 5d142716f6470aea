/*
 * Builds and drives a single playback item on top of the Helio player. It resolves its
 * collaborators through Kodein and turns a playout response into Media, from a prefetch cache or
 * from the response itself, checking any offline licence along the way. It also assembles DRM
 * settings, track-selection limits and the video view provider. Ad-break events from the player
 * update the shared isAdCurrentlyPlaying flag before listeners are notified. Exited and missed
 * breaks are then routed through the same completion path as finished breaks.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import android.os.Handler
import android.os.Looper
import android.view.accessibility.CaptioningManager
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.comcast.helio.api.HelioVideoViewProvider
import com.comcast.helio.api.player.BasePlayerComponentFactory
import com.comcast.helio.api.player.trackselection.HelioAudioTrackFilter
import com.comcast.helio.drm.DrmConfig
import com.comcast.helio.drm.KeySystem
import com.comcast.helio.hacks.Hacks
import com.comcast.helio.offline.OfflineLicense
import com.comcast.helio.offline.OfflineLicenseManager
import com.comcast.helio.player.media.Media
import com.comcast.helio.source.offline.OfflineMedia
import com.comcast.helio.subscription.AdBreakCompleteEvent
import com.comcast.helio.subscription.AdBreakExitedEvent
import com.comcast.helio.subscription.AdBreakMissedEvent
import com.comcast.helio.subscription.HelioEventTime
import com.sky.core.player.sdk.common.BufferingStrategy
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.debug.DeviceHealthCollector
import com.sky.core.player.sdk.debug.VideoDebugEventProvider
import com.sky.core.player.sdk.debug.stats.DataCollector
import com.sky.core.player.sdk.debug.stats.PlaybackData
import com.sky.core.player.sdk.downloads.DownloadEvent
import com.sky.core.player.sdk.downloads.DownloadEventManager
import com.sky.core.player.sdk.exception.DrmError
import com.sky.core.player.sdk.networkStats.NetworkStats
import com.sky.core.player.sdk.playerEngine.playerBase.seek.SeekController
import com.sky.core.player.sdk.prefetch.PrefetchedItemImpl
import com.sky.core.player.sdk.time.toStringDateTime
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.Capabilities
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs
import kotlin.time.DurationUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * The Kodein-delegated fields are resolved lazily on first access. The container therefore only
 * has to provide each binding by the time that field is first used.
 */
abstract class PlayerEngineItemImpl(
        private val videoPlayerView: VideoPlayerView,
        private val capabilities: Capabilities,
        private val kodein: DI,
) : AbstractPlayerEngineItem(),
    DataCollector,
    PlaybackErrorInducer {

    // region DI objects
    private val captioningManager: CaptioningManager by kodein.instance()
    private val deviceHealthCollector: DeviceHealthCollector by kodein.instance()
    private val downloadEventManager: DownloadEventManager by kodein.instance()
    private val helioAudioTrackFilter: HelioAudioTrackFilter by kodein.instance()
    private val mediaFactory: MediaFactory by kodein.instance()
    private val networkStats: NetworkStats by kodein.instance()
    private val offlineLicenseManager: OfflineLicenseManager by kodein.instance()
    private val seekController: SeekController by kodein.instance()
    private val videoQualitySelector: MaximumVideoQualitySelector by kodein.instance()

    // endregion

    internal var isAdCurrentlyPlaying: Boolean = false

    private val tag = PlayerEngineItemImpl::class.java.simpleName
    /**
     * Bound to the main looper, so delayed track clearing runs on the UI thread whatever thread
     * posted it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var media: Media? = null
    private var offlineLicense: OfflineLicense? = null
    private lateinit var playerComponentFactory: BasePlayerComponentFactory
    private var playoutResponse: PlayoutResponse? = null
    private var prefetchBitrateSelector: PrefetchBitrateSelector? = null
    /**
     * Nothing here ever sets this to true. While it stays false, canFetchNextAvailableCdn depends
     * only on whether the media factory still has CDNs left.
     */
    private var startedPlaybackWithinMainAsset = false
    /**
     * Resolved eagerly at construction, unlike the delegated fields above.
     */
    private var videoDebugEventProvider: VideoDebugEventProvider = kodein.direct.instance()

    private fun canFetchNextAvailableCdn(): Boolean =
        mediaFactory.hasAvailableCdns() && !startedPlaybackWithinMainAsset

    /**
     * Does nothing when the manager has no licence for the id. An invalid licence throws DrmError
     * before it is broadcast or stored, so a rejected licence never reaches getDrmConfiguration.
     */
    private fun checkOfflineLicenseBeforePlayback(contentId: String) {
        val offlineLicense = offlineLicenseManager.obtain(contentId)

        if (offlineLicense != null) {
            if (!offlineLicense.isValid) {
                // A value of -1 is treated as an unset bound and reported as NOT SPECIFIED instead
                // of being formatted as a date.
                val validFrom = if (offlineLicense.validFromMillis != -1L) toStringDateTime(offlineLicense.validFromMillis) else "NOT SPECIFIED"
                val expiresOn = if (offlineLicense.expiresOnMillis != -1L) toStringDateTime(offlineLicense.expiresOnMillis) else "NOT SPECIFIED"
                val message = "Drm license is not currently valid or it has expired (valid from $validFrom; expires on $expiresOn)"
                CvLog.e(tag) { message }
                throw DrmError(message)
            }

            downloadEventManager.broadcast(DownloadEvent.OfflinePlayback(offlineLicense))

            // Stored so the Widevine branch of getDrmConfiguration can pass its data on, so this
            // check must run before that configuration is built.
            this.offlineLicense = offlineLicense

            forEachListener {
                it.forceSoftwareDecoding = isForceSoftwareBackedDrmKeyDecoding()
            }
        }
    }

    /**
     * Chooses the available track whose bitrate is closest to the target, not the lowest. For
     * example, tracks of 1M, 3M and 6M with a target of 2.5M give 3M. It switches only when the
     * current track is heavier, so with 6M playing it selects 3M.
     */
    private fun clearBuffer(targetBitrate: Int) {
        player?.let { player ->
            val lowestQualityTrack = player.trackProvider.availableVideoTracks.minByOrNull { abs(targetBitrate - it.bitrate) }

            if (lowestQualityTrack != null) {
                player.trackProvider.currentVideoTrack?.let { currentVideoTrack ->
                    if (currentVideoTrack.bitrate > lowestQualityTrack.bitrate) {
                        player.selectTrack(lowestQualityTrack)

                        // After 50 ms the override is cleared on whatever player exists then. If
                        // the player has been released by that point, the null-safe call does
                        // nothing.
                        mainHandler.postDelayed({
                            this@PlayerEngineItemImpl.player?.clearTrack(lowestQualityTrack)
                        }, 50L)
                    }
                }
            }
        }
    }

    /**
     * Reports only the last known playhead as the playback snapshot.
     */
    override suspend fun collect(): PlaybackData =
        PlaybackData(lastKnownPlayhead)

    private fun configurePerMinQualityCap(
        trackSelectionBuilder: DefaultTrackSelector.Parameters.Builder,
        videoQualityCap: VideoQualityCap
    ): DefaultTrackSelector.Parameters.Builder =
        with (trackSelectionBuilder) {
            // Both minimums are reset first, so a cap from an earlier call does not linger when
            // the new cap is None or DRM-based.
            setMinVideoBitrate(0)
            setMinVideoSize(0, 0)

            when (videoQualityCap) {
                VideoQualityCap.None,
                is VideoQualityCap.DrmCapabilityVideoQualityCap -> { }

                is VideoQualityCap.MaxResolutionCap -> {
                    // Raises the minimum size to one pixel above the cap. A null width becomes 0,
                    // so a cap of null by 720 gives a minimum of 0 by 721.
                    setMinVideoSize(videoQualityCap.widthPixels?.plus(1) ?: 0, videoQualityCap.heightPixels + 1)

                    videoDebugEventProvider.onMinVideoResolutionCapChanged(
                        videoQualityCap.widthPixels, videoQualityCap.heightPixels
                    )
                }

                is VideoQualityCap.MaxBitrateCap -> {
                    // A MaxBitrateCap of 3,000,000 sets the minimum bitrate to 3,000,001.
                    setMinVideoBitrate(videoQualityCap.maxVariantBps + 1)

                    videoDebugEventProvider.onMinVideoBitrateCapChanged(videoQualityCap.maxVariantBps)
                }
            }

            this
        }

    private fun createHelioVideoViewProvider(): HelioVideoViewProvider {
        val isDrmProtected = isLicenseProtected()
        val animationEnabled = sessionOptions.requestPlayerAnimation
        // Hardware acceleration is requested only for live assets, and then only if the device
        // check in Hacks or the high-end hardware capability agrees. VOD always gets false.
        val isHardwareAccelerated = if (PlaybackType.isLive(playoutResponse?.assetType)) {
            Hacks.isAmazonFireTVDevice(videoPlayerView.context) || capabilities.hardware.isHardwareHighEnd()
        } else false

        return videoPlayerView.createHelioVideoViewProvider(isDrmProtected, animationEnabled, isHardwareAccelerated)
    }

    private fun createMedia(response: PlayoutResponse, loadParams: PlayerEngineLoadParams) {
        // A prefetched item takes priority, and it is the only path that creates a
        // PrefetchBitrateSelector. Otherwise media is built from the response with the caller's
        // URL transformer.
        media = (loadParams.prefetchedItem as PrefetchedItemImpl?)
            ?.let {
                CvLog.d(tag) { "Creating media from prefetched item" }
                prefetchBitrateSelector = kodein.direct.instance<PrefetchBitrateSelector>()

                mediaFactory.fromPrefetchCache(playerComponentFactory, response, it.contentUrl)
            }
            ?: run {
                CvLog.d(tag) { "Creating media from playout response" }

                mediaFactory.fromPlayoutResponse(playerComponentFactory, response, loadParams.urlTransformer)
            }

        // The stream URL serves as the licence lookup id, and only for offline media.
        if (media is OfflineMedia) checkOfflineLicenseBeforePlayback(response.session.streamUrl)
    }

    private fun currentAudioTrackMetaData() =
        PlayerEngineTrackUtils.getAudioTrackMetaData(player, capabilities)

    private fun currentTextTrackMetaData() =
        PlayerEngineTrackUtils.getTextTrackMetaData(player, sessionOptions.preferredSubtitleFormatType)

    /**
     * The callback is delayed once, by one tick interval, and only if an ad is playing when the
     * coroutine starts. It then runs whether or not the ad has ended.
     */
    private fun delayEventIfAdStillInProgress(c: () -> Unit) =
        mainThreadCoroutineScope.launch {
            if (isAdCurrentlyPlaying) {
                delay(sessionOptions.tickIntervalFrequency)
            }

            c()
        }

    /**
     * Determine the buffering strategy to use: 0 for live buffering, 1 for VOD buffering. If not explicitly set via
     * [SessionOptions], the asset type of the current playout decides it.
     *
     * Callers can override this behaviour by explicitly setting a [BufferingStrategy] in the [SessionOptions].
     */
    private fun getBufferingStrategy(options: SessionOptions): Int =
        with (options.bufferingStrategy) {
            when (this) {
                BufferingStrategy.Live -> 0
                BufferingStrategy.Vod -> 1
                // With no explicit strategy, the asset type of the stored playout response
                // decides.
                null -> when (PlaybackType.isLive(playoutResponse?.assetType)) {
                    true -> 0
                    false -> 1
                }
            }
        }

    private fun getDrmConfiguration(drmType: DrmType): DrmConfig =
        with(playoutResponse?.protection) {
            val licenceAcquisitionUrl = this?.licenceAcquisitionUrl ?: ""

            when (drmType) {
                DrmType.PlayReady -> DrmConfig(
                    keySystem = KeySystem.PlayReady,
                    licenceAcquisitionUrlOverride = licenceAcquisitionUrl,
                    extraHeaders = kodein.direct.instance<String>("DRM_DEVICE_ID").takeIf { it.isNotEmpty() }?.let {
                        hashMapOf<String, String>().apply {
                            this["PRCustomData"] = "01$it"
                        }
                    } ?: hashMapOf(),
                )

                // Carries the stored offline licence data, if any, and the same software-decoding
                // decision that checkOfflineLicenseBeforePlayback pushed to listeners.
                DrmType.Widevine -> DrmConfig(
                    keySystem = KeySystem.Widevine,
                    licenceAcquisitionUrlOverride = licenceAcquisitionUrl,
                    offlineLicense = offlineLicense?.data,
                    forceSoftwareBackedDecoding = isForceSoftwareBackedDrmKeyDecoding()
                )

                else -> throw NotImplementedError()
            }
        }

    private fun getPresentationTimeInSeconds(time: HelioEventTime): BigDecimal {
        val secondsValue = toPresentationTimeInMillis(time).toDouble(DurationUnit.SECONDS)
        val bd = BigDecimal(secondsValue)
        // Rounds up to two decimals. For example, 1.2341 seconds becomes 1.24.
        return bd.setScale(2, RoundingMode.CEILING)
    }

    /**
     * Listeners get onAdBreakComplete only when the break id maps to known data. The post-ad seek
     * handling runs either way and receives null when no data is mapped.
     */
    private fun handleAdBreakCompleteEvent(event: AdBreakCompleteEvent) {
        isAdCurrentlyPlaying = false

        fireAdHocListeners(event)
        reportTrackChangedEvent()

        val adBreakData = obtainMappedAdBreak(event.adBreakId)

        adBreakData?.let { data -> forEachListener { it.onAdBreakComplete(data) } }
        handleSeekAfterAdBreak(adBreakData)
    }

    private fun handleAdBreakExitedEvent(event: AdBreakExitedEvent) {
        isAdCurrentlyPlaying = false

        fireAdHocListeners(event)
        // Fires the break-specific exited callback first, then reuses the completion path with a
        // synthesized event. Ad-hoc listeners therefore see both the exited event and a complete
        // event.
        handleMissedOrExitedAdBreak(event.adBreakId) { e, cdi, _ -> cdi.fireAdBreakExited(e) }
        handleAdBreakCompleteEvent(AdBreakCompleteEvent(event.adBreakId))
    }

    private fun handleAdBreakMissedEvent(event: AdBreakMissedEvent) {
        isAdCurrentlyPlaying = false

        fireAdHocListeners(event)
        // Same pattern as the exited case: the missed callback fires first, followed by the full
        // completion handling.
        handleMissedOrExitedAdBreak(event.adBreakId) { e, cdi, _ -> cdi.fireAdBreakMissed(e) }
        handleAdBreakCompleteEvent(AdBreakCompleteEvent(event.adBreakId))
    }

}
