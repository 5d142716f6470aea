/*
 * Fires HTTP tracking beacons for several kinds of ad data. Each trigger method keeps only the
 * tracking events that match the requested type, have not fired yet and have a URL. It then hands
 * that list to track. Events are sent one after another inside a supervisor scope, each as a GET
 * with the device user agent and the caller's timeout. An event is flagged activated before its
 * request goes out, so a later trigger for the same type skips it even if the request failed.
 */
package com.sky.core.player.sdk.addon.freewheel.service

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.metadata.Tracking
import com.sky.core.player.addon.common.metadata.TrackingType
import com.sky.core.player.sdk.addon.freewheel.data.VastAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdBreakData
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapNonLinearAdData
import com.sky.core.player.sdk.addon.mediaTailor.analytics.isActivated
import com.sky.core.player.sdk.addon.mediaTailor.analytics.setActivated
import com.sky.core.player.sdk.addon.networkLayer.HttpMethod
import com.sky.core.player.sdk.addon.networkLayer.NetworkApi
import com.sky.core.player.sdk.addon.networkLayer.Request
import java.util.concurrent.CancellationException
import kotlinx.coroutines.supervisorScope

internal class FreewheelTrackingInteractorImpl(
    private val networkApi: NetworkApi,
    private val deviceContext: DeviceContext,
    private val logger: NativeLogger,
) : FreewheelTrackingInteractor {

    override suspend fun triggerAdTrackingEvent(data: VastAdData, type: TrackingType, timeout: Long) {
        val filteredEvents = data.trackingEvents
            .filter { shouldTrackEventOn(type, it) }
        track(filteredEvents, timeout)
    }

    override suspend fun triggerNonLinearAdTrackingEvent(data: VmapNonLinearAdData, type: TrackingType, timeout: Long) {
        val filteredEvents = data.trackingEvents
            .filter { shouldTrackEventOn(type, it) }
        track(filteredEvents, timeout)
    }

    override suspend fun triggerAdBreakTrackingEvent(vab: VmapAdBreak, type: TrackingType, timeout: Long) {
        val filteredEvents = vab.trackingEvents
            .filter { shouldTrackEventOn(type, it) }
        track(filteredEvents, timeout)
    }

    override suspend fun triggerCompanionAdTrackingEvent(data: VmapCompanionAdData, type: TrackingType, timeout: Long) {
        val filteredEvents = data.trackingEvents
            .filter { shouldTrackEventOn(type, it) }
        track(filteredEvents, timeout)
    }

    override suspend fun triggerCompanionAdBreakTrackingEvent(data: VmapCompanionAdBreakData, type: TrackingType, timeout: Long) {
        val filteredEvents = data.trackingEvents
            .filter { shouldTrackEventOn(type, it) }
        track(filteredEvents, timeout)
    }

    /**
     * Only events of the requested type with a non-empty URL that are not yet activated pass,
     * which is what lets track dereference url with !!.
     */
    private fun shouldTrackEventOn(type: TrackingType, event: Tracking) =
        event.eventType == type &&
            !event.isActivated() &&
            !event.url.isNullOrEmpty()

    private suspend fun track(events: List<Tracking>, timeout: Long) {
        // The calls run in order because each suspends until its request ends, so the timeout
        // applies to each call, not to the whole list.
        supervisorScope {
            events.forEach { track(it, timeout) }
        }
    }

    private suspend fun track(tracking: Tracking, timeout: Long) {
        // Mark the event as fired before the call so it is never sent twice
        tracking.setActivated(true)
        try {
            val request = Request(
                url = tracking.url!!,
                method = HttpMethod.get,
                headers = mapOf("User-Agent" to deviceContext.userAgent),
                timeoutMs = timeout,
            )
            networkApi.call(request)
        } catch (e: CancellationException) {
            throw e
        } catch (ex: Throwable) {
            logger.warn("${tracking.eventType} tracking call failed (${tracking.url})", ex)
        }
    }
}
