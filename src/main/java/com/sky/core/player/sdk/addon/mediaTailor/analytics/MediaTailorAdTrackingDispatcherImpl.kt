/*
 * Sends MediaTailor ad tracking requests through the network service, or, when caching is on and
 * the ad or ad break has no tracking events yet, stores a small record in the replay buffer to
 * send later. Every request runs as a coroutine in the supplied scope under one shared mutex, so
 * requests never overlap each other or a replay pass. dispatchQueuedEventsIfNeeded drains the
 * buffer against a newly supplied set of ad breaks and companion breaks. It finds each record's
 * target by identifier, tells the optional cache observer of every record but a companion quartile,
 * and logs an error when the target is missing.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.metadata.TrackingType
import com.sky.core.player.addon.common.util.ReplayBuffer
import com.sky.core.player.sdk.addon.freewheel.data.VastAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdBreakData
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapNonLinearAdData
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorCachedTrackingEvent
import com.sky.core.player.sdk.addon.mediaTailor.network.MediaTailorNetworkService
import com.sky.core.player.sdk.addon.networkLayer.Request
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class MediaTailorAdTrackingDispatcherImpl constructor(
    internal val networkService: MediaTailorNetworkService,
    private val scope: CoroutineScope,
    private val replayBuffer: ReplayBuffer<MediaTailorCachedTrackingEvent>,
    private val enableCaching: Boolean,
    private val logger: NativeLogger,
) : MediaTailorAdTrackingDispatcher {

    // Serialises tracking requests and cached dispatches
    private val mutex = Mutex()

    private var cacheObserver: TrackingCacheObserver? = null

    /**
     * Only one observer is kept, so a second call replaces the first.
     */
    override fun addCacheObserver(observer: TrackingCacheObserver) {
        this.cacheObserver = observer
    }

    override fun reportAdBreakTracking(
        adBreak: VmapAdBreak,
        trackingType: TrackingType,
        onAdBreakCallback: (() -> Unit)?
    ) {
        // An event is queued only when caching is enabled and the break has no tracking events.
        // With enableCaching false, an empty break is still sent at once. The record holds only
        // the identifier and type, and the callback is dropped, so a queued event never invokes
        // onAdBreakCallback.
        val shouldQueueTrackingRequest = adBreak.trackingEvents.isEmpty() && enableCaching
        if (shouldQueueTrackingRequest) {
            replayBuffer.enqueue(
                MediaTailorCachedTrackingEvent.AdBreakEvent(
                    adBreak.identifier,
                    trackingType
                )
            )
        } else {
            launchTrackingRequest {
                // Requests time out after 10 seconds
                networkService.triggerAdBreakTrackingEvent(adBreak, trackingType, Request.DEFAULT_TIMEOUT_MS)
                // The callback runs only after the network call returns, while the mutex is still
                // held.
                onAdBreakCallback?.invoke()
            }
        }
    }

    override fun reportAdTracking(
        ad: VastAdData,
        trackingType: TrackingType,
        onAdCallback: (() -> Unit)?
    ) {
        // Same rule as for ad breaks: the queued record keeps only adId and type, so the replay
        // must find the ad again by adId.
        val shouldQueueTrackingRequest = ad.trackingEvents.isEmpty() && enableCaching
        if (shouldQueueTrackingRequest) {
            replayBuffer.enqueue(MediaTailorCachedTrackingEvent.AdEvent(ad.adId, trackingType))
        } else {
            launchTrackingRequest {
                networkService.triggerAdTrackingEvent(ad, trackingType, Request.DEFAULT_TIMEOUT_MS)
                onAdCallback?.invoke()
            }
        }
    }

    override fun reportQuartileEvent(
        quartile: Quartile,
        ad: VastAdData,
        onAdCallback: (() -> Unit)?
    ) {
        val shouldQueueTrackingRequest = ad.trackingEvents.isEmpty() && enableCaching
        if (shouldQueueTrackingRequest) {
            replayBuffer.enqueue(MediaTailorCachedTrackingEvent.QuartileEvent(ad.adId, quartile))
        } else {
            // A quartile for which trackingTypeForQuartile returns null sends nothing, and its
            // callback is never invoked.
            val trackingRequestType = quartile.trackingTypeForQuartile()
            if (trackingRequestType != null) {
                launchTrackingRequest {
                    networkService.triggerAdTrackingEvent(ad, trackingRequestType, Request.DEFAULT_TIMEOUT_MS)
                    onAdCallback?.invoke()
                }
            }
        }
    }

    override fun reportCompanionQuartileEvent(
        quartile: Quartile,
        ad: VmapCompanionAdData,
        onAdCallback: (() -> Unit)?
    ) {
        val shouldQueueTrackingRequest = ad.trackingEvents.isEmpty() && enableCaching
        if (shouldQueueTrackingRequest) {
            // Queued as a companion quartile, keyed only by adId, so the replay looks it up among
            // the companion breaks; the callback is dropped.
            replayBuffer.enqueue(MediaTailorCachedTrackingEvent.CompanionQuartileEvent(ad.adId, quartile))
        } else {
            val trackingRequestType = quartile.trackingTypeForQuartile()
            if (trackingRequestType != null) {
                launchTrackingRequest {
                    networkService.triggerCompanionAdTrackingEvent(ad, trackingRequestType, Request.DEFAULT_TIMEOUT_MS)
                    onAdCallback?.invoke()
                }
            }
        }
    }

    override fun reportNonLinearAdTracking(
        nonLinearAdData: VmapNonLinearAdData,
        trackingType: TrackingType
    ) {
        // Non-linear and companion-break reports are never cached and always launch straight away.
        launchTrackingRequest {
            networkService.triggerNonLinearAdTrackingEvent(nonLinearAdData, trackingType, Request.DEFAULT_TIMEOUT_MS)
        }
    }

    override fun reportCompanionAdTracking(
        companionAdData: VmapCompanionAdBreakData,
        trackingType: TrackingType
    ) {
        launchTrackingRequest {
            networkService.triggerCompanionAdBreakTrackingEvent(companionAdData, trackingType, Request.DEFAULT_TIMEOUT_MS)
        }
    }

    override fun dispatchQueuedEventsIfNeeded(
        vmapAdBreaks: Collection<VmapAdBreak>,
        vmapCompanionAdBreaks: Collection<VmapCompanionAdBreakData>
    ) {
        // The lock is held for the whole drain, so tracking requests launched meanwhile wait until
        // the buffer is empty. isEmpty is checked on every pass, so records enqueued during the
        // drain are sent in the same run.
        scope.launch {
            mutex.withLock {
                while (!replayBuffer.isEmpty) {
                    val replayable = replayBuffer.dequeue()
                    when (replayable) {
                        is MediaTailorCachedTrackingEvent.AdBreakEvent -> {
                            // The observer is told before the lookup, so it hears of every record
                            // even when its break is not found.
                            cacheObserver?.onCachedAdBreakEvent(
                                replayable.identifier,
                                replayable.trackingType
                            )
                            // The break is looked up in the collection passed to this call, not in
                            // any earlier one.
                            vmapAdBreaks.getAdBreakOrNull(replayable.identifier)?.let { adBreak ->
                                networkService.triggerAdBreakTrackingEvent(
                                    adBreak,
                                    replayable.trackingType,
                                    Request.DEFAULT_TIMEOUT_MS
                                )
                            } ?: logger.error("Queued tracking ${replayable.trackingType} for ad-break: ${replayable.identifier} not found in Ad-breaks")

                        }

                        is MediaTailorCachedTrackingEvent.AdEvent -> {
                            cacheObserver?.onCachedAdEvent(
                                replayable.id,
                                replayable.trackingType
                            )
                            // getAdOrNull searches every break's ads, so the ad is found whichever
                            // break now holds it.
                            vmapAdBreaks.getAdOrNull(replayable.id)?.let { ad ->
                                networkService.triggerAdTrackingEvent(ad, replayable.trackingType, Request.DEFAULT_TIMEOUT_MS)
                            } ?: logger.error("Queued tracking ${replayable.trackingType} failed for ad: ${replayable.id} not found in Ad-breaks")
                        }

                        is MediaTailorCachedTrackingEvent.QuartileEvent -> {
                            cacheObserver?.onCachedQuartileAdEvent(
                                replayable.quartile,
                                replayable.adId
                            )
                            val ad = vmapAdBreaks.getAdOrNull(replayable.adId)
                            val trackingType = replayable.quartile.trackingTypeForQuartile()
                            // Both the ad and a mapped tracking type are needed. An unmapped
                            // quartile is logged with the same not-found message as a missing ad.
                            if (ad != null && trackingType != null) {
                                networkService.triggerAdTrackingEvent(ad, trackingType, Request.DEFAULT_TIMEOUT_MS)
                            } else {
                                logger.error("Queued quartile Tracking ${replayable.quartile} failed for ad: ${replayable.adId} not found in Ad-breaks")
                            }
                        }

                        is MediaTailorCachedTrackingEvent.CompanionQuartileEvent -> {
                            // The observer has no companion callback, so only the tracking is sent.
                            val ad = vmapCompanionAdBreaks.flatMap { it.ads }.find { it.adId == replayable.adId }
                            val trackingType = replayable.quartile.trackingTypeForQuartile()
                            if (ad != null && trackingType != null) {
                                networkService.triggerCompanionAdTrackingEvent(ad, trackingType, Request.DEFAULT_TIMEOUT_MS)
                            } else {
                                logger.error("Queued companion quartile Tracking ${replayable.quartile} failed for ad: ${replayable.adId} not found in companion Ad-breaks")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each request gets its own coroutine but takes the shared mutex, so requests run one at a
     * time in the order they reach the lock. A slow request, which can take up to its 10 second
     * timeout, holds up all the ones behind it.
     */
    private fun launchTrackingRequest(request: suspend () -> Unit) {
        scope.launch {
            mutex.withLock {
                request.invoke()
            }
        }
    }

    /**
     * Breaks are searched in collection order and the first matching ad across all breaks is
     * returned. The sequence stops at the first match. A null identifier matches only an ad whose
     * adId is null.
     */
    private fun Collection<VmapAdBreak>.getAdOrNull(identifier: String?) =
        asSequence()
            .mapNotNull { adBreak ->
                adBreak.ads.find { it.adId == identifier }
            }
            .firstOrNull()

    /**
     * Returns the first break with an equal identifier, or null when none matches or the
     * collection is empty.
     */
    private fun Collection<VmapAdBreak>.getAdBreakOrNull(identifier: String) =
        find { it.identifier == identifier }
}
