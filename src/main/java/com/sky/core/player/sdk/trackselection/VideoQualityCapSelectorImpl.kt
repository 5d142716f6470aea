/*
 * Keeps the cap requested by each origin, resolves them to the lowest bitrate and lowest
 * resolution, and reports the result to a VideoQualityListener. setCap stores or removes an
 * origin's cap and re-evaluates only when the stored value changed. A mobile throttle cap from the
 * session options follows the network monitor's transport type. Events reach a listener only after
 * init, and destroy drops the listener and stops network callbacks.
 */
package com.sky.core.player.sdk.trackselection

import android.net.NetworkCapabilities
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.trackselection.CapOrigin.DrmSecurityLevel
import com.sky.core.player.sdk.trackselection.CapOrigin.ExternalDisplayDetection
import com.sky.core.player.sdk.trackselection.CapOrigin.MobileThrottling
import com.sky.core.player.sdk.trackselection.CapOrigin.User
import com.sky.core.player.sdk.trackselection.InternalQualityCap.MaxBitrateCap
import com.sky.core.player.sdk.trackselection.InternalQualityCap.MaxResolutionCap
import com.sky.core.player.sdk.util.NetworkMonitor

internal class VideoQualityCapSelectorImpl(
    private val sessionOptions: SessionOptions,
    private val networkMonitor: NetworkMonitor,
) : VideoQualityCapSelector, NetworkMonitor.NetworkMonitorListener {

    /**
     * Insertion order is kept, so logs list caps in the order they were first set. On equal
     * values, minByOrNull picks the earliest origin.
     */
    private val caps: MutableMap<CapOrigin, InternalQualityCap> = LinkedHashMap<CapOrigin, InternalQualityCap>()

    private var maxVideoQualityListener: VideoQualityListener? = null

    /**
     * Starts with no caps and no buffer clear, and is replaced only by evalCaps.
     */
    private var maxVideoQuality: MaximumVideoQuality = DEFAULT_QUALITY

    private fun addOrRemoveMobileThrottlingCapIfNeeded() {
        // The bitrate is null unless the network is cellular. Leaving cellular therefore passes a
        // null cap, and setCap removes the MobileThrottling entry.
        val bitrate = sessionOptions.mobileNetworkThrottleBitrate.takeIf {
            isMobileNetwork(networkMonitor)
        }
        val cap = bitrate?.let { MaxBitrateCap(it.toLong().toInt()) }
        val origin = MobileThrottling
        setCap(cap, origin)
    }

    private fun bitrateCaps(): Map<CapOrigin, MaxBitrateCap> = caps
        .asSequence()
        .mapNotNull { (origin, cap) -> (cap as? MaxBitrateCap)?.let { origin to it } }
        .toMap()

    private fun emitCap(previousQuality: MaximumVideoQuality?) {
        maxVideoQualityListener?.also {
            CvLog.i(TAG, message = { "Emitting max video quality: $maxVideoQuality" })
            it.onCapApplied(previousQuality, maxVideoQuality)
        }
    }

    // Picks the lowest bitrate and resolution caps and emits them if they differ from the current ones
    private fun evalCaps(shouldClearBuffer: Boolean) {
        logCapsToEvaluate()
        // For example, User 5000000 and MobileThrottling 3000000 resolve to the MobileThrottling
        // pair. Its origin is kept so that analytics can name the reason.
        val resolvedBitrateCap = bitrateCaps()
            .minByOrNull { it.value.bitsPerSecond }
        val resolvedResolutionCap = resolutionCaps()
            .minByOrNull { it.value }
        // Only the cap values are compared. A new origin with the same value, or a different
        // shouldClearBuffer, leaves the stored quality and its origin unchanged and emits nothing.
        if (resolvedBitrateCap?.value?.bitsPerSecond != maxVideoQuality.maxBitrate?.second?.bitsPerSecond ||
            resolvedResolutionCap?.value != maxVideoQuality.maxResolution?.second
        ) {
            val previousQuality = maxVideoQuality
            maxVideoQuality = MaximumVideoQuality(
                resolvedBitrateCap?.toPair(),
                resolvedResolutionCap?.toPair(),
                shouldClearBuffer
            )
            emitCap(previousQuality)
        }
    }

    private fun isMobileNetwork(networkMonitor: NetworkMonitor): Boolean = networkMonitor
        .activeNetworkTransportType == NetworkCapabilities.TRANSPORT_CELLULAR

    private fun logAddingOrRemovingCap(
        origin: CapOrigin,
        newCap: InternalQualityCap?,
        previousCap: InternalQualityCap?,
    ) {
        CvLog.d(TAG, message = {
            if (newCap == null) "Removing $origin cap (was $previousCap)"
            else "Adding $origin cap: $newCap (was $previousCap)"
        })
    }

    private fun logCapsToEvaluate() = CvLog.i(TAG) {
        if (caps.isEmpty()) "Evaluating caps: no caps to evaluate"
        else caps.entries.joinToString(prefix = "Evaluating caps: ", transform = { "${it.key}: ${it.value}" })
    }

    private fun requestCap(cap: InternalQualityCap?, origin: CapOrigin, listener: VideoQualityListener?) {
        listener?.also {
            CvLog.i(TAG, message = { "Requesting cap $cap from $origin" })
            it.onCapRequested(cap, origin)
        }
    }

    private fun resolutionCaps(): Map<CapOrigin, MaxResolutionCap> = caps
        .asSequence()
        .mapNotNull { (origin, cap) -> (cap as? MaxResolutionCap)?.let { origin to it } }
        .toMap()

    /**
     * Only these two origins ask for the buffer to be cleared, and setCap passes that on only when
     * a cap is added.
     */
    private fun shouldClearBuffer(origin: CapOrigin): Boolean = when (origin) {
        DrmSecurityLevel,
        ExternalDisplayDetection -> true
        else -> false
    }

    /**
     * Stored caps are kept, so a later init keeps an existing User cap. It also re-registers for
     * network changes when throttling is configured.
     */
    override fun destroy() {
        maxVideoQualityListener = null
        networkMonitor.unregister(listener = this)
    }

    @Synchronized
    override fun init(listener: VideoQualityListener) {
        CvLog.i(TAG, message = { "Initialising video quality cap selector" })
        // Setup runs only when no listener is held, so calling init again just swaps the listener
        // and re-emits.
        if (maxVideoQualityListener == null) {
            val origin = User
            if (!caps.containsKey(origin) && sessionOptions.maxVideoQuality !is VideoQualityCap.None) {
                // The listener is passed directly because the field is still null at this point.
                // setCap's own request and emit therefore do nothing for this cap.
                InternalQualityCap.fromPublicCap(sessionOptions.maxVideoQuality).also { cap ->
                    requestCap(cap, origin, listener)
                    setCap(cap, origin)
                }
            }
            if (sessionOptions.mobileNetworkThrottleBitrate != null) {
                addOrRemoveMobileThrottlingCapIfNeeded()
                networkMonitor.register(listener = this)
            }
        }
        // Emitting with a null previous quality makes the analytics side report each dimension
        // that currently has a cap.
        maxVideoQualityListener = listener
        emitCap(null)
    }

    override fun isInitialised(): Boolean = maxVideoQualityListener != null

    override fun onNetworkTransportTypeChanged(transportType: Int?) {
        addOrRemoveMobileThrottlingCapIfNeeded()
    }

    @Synchronized
    override fun setCap(cap: InternalQualityCap?, origin: CapOrigin) {
        requestCap(cap, origin, maxVideoQualityListener)
        // put and remove both return the entry previously held for the origin, so previousCap is
        // null when nothing was stored.
        val previousCap: InternalQualityCap? = if (cap == null) caps.remove(origin) else caps.put(origin, cap)
        logAddingOrRemovingCap(origin, cap, previousCap)
        // Setting an equal cap again, or removing one that is absent, skips evaluation. A removal
        // never asks for a buffer clear.
        if (previousCap != cap) {
            evalCaps(shouldClearBuffer = cap != null && shouldClearBuffer(origin))
        }
    }

    private companion object {
        private val DEFAULT_QUALITY = MaximumVideoQuality(null, null, false)
        private val TAG: String = VideoQualityCapSelector::class.java.simpleName
    }
}
