package com.sky.core.player.sdk.prefetch

import com.sky.core.player.addon.common.AddonManagerAction
import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdBreakDataHolder
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.ads.SSAIAdBreakSource
import com.sky.core.player.addon.common.data.AdvertisingViews
import com.sky.core.player.addon.common.error.AdBreakRequestError
import com.sky.core.player.addon.common.error.AdInsertionException
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.sdk.cvLogger.CvLog
import org.kodein.di.DIAware
import org.kodein.di.instance
import java.util.Queue

/**
 * Buffers addon manager events while no forwarding delegate is set, so they can be replayed later.
 */
internal class PrecursorAddonManagerDelegate(
    private val observer: Observer,
    coreInjector: DIAware,
) : AddonManagerDelegate {
    private val tag = PrecursorAddonManagerDelegate::class.java.simpleName
    /**
     * The event queue is resolved lazily from the injector on first use rather than created here.
     * Only six event kinds ever go into it: warnings, ad break data, addon errors, VAM errors, VAM
     * successes and actions.
     */
    private val prefetchAddonDelegateBuffer: Queue<AddonManagerDelegateEvent> by coreInjector.instance()
    /**
     * Null means prefetch mode, where callbacks are either queued or only logged. Once set, nearly
     * every callback passes straight through to it. It changes only through setDelegate.
     */
    private var forwardingDelegate: AddonManagerDelegate? = null

    /**
     * Holds the last ad break data received while no delegate was set. It starts empty and is not
     * updated once events are being forwarded.
     */
    private var adBreakDataHolder = AdBreakDataHolder.empty()

    val prefetchAdBreaks: AdBreakDataHolder
        get() = adBreakDataHolder

    /**
     * With no delegate, the warning is queued so replayEvents can deliver it later with the same
     * code and message.
     */
    override fun notifyWarning(
        code: String,
        message: String,
    ) {
        CvLog.d(tag) { "notifyWarning() called" }
        if (forwardingDelegate != null) {
            forwardingDelegate?.notifyWarning(code, message)
        } else {
            prefetchAddonDelegateBuffer.offer(
                AddonManagerDelegateEvent.Warning(code, message),
            )
        }
    }

    /**
     * Playback callbacks like this one are never queued. With no delegate they are only logged and
     * dropped, so replayEvents never delivers ad break start or end events.
     */
    override fun onAdBreakEnded(adBreak: AdBreakData) {
        if (forwardingDelegate != null) {
            forwardingDelegate?.onAdBreakEnded(adBreak)
        } else {
            CvLog.d(tag) { "onAdBreakEnded() called" }
        }
    }

    override fun onAdBreakStarted(adBreak: AdBreakData) {
        if (forwardingDelegate != null) {
            forwardingDelegate?.onAdBreakStarted(adBreak)
        } else {
            CvLog.d(tag) { "onAdBreakStarted() called" }
        }
    }

    override fun onAdEnded(
        adData: AdData,
        adBreak: AdBreakData,
    ) {
        if (forwardingDelegate != null) {
            forwardingDelegate?.onAdEnded(adData, adBreak)
        } else {
            CvLog.d(tag) { "onAdEnded() called" }
        }
    }

    /**
     * Ad errors follow the same drop-when-unset rule as the other playback callbacks, so an ad
     * error raised during prefetch is lost apart from the log line.
     */
    override fun onAdError(
        error: CommonPlayerError,
        adData: AdData?,
        adBreak: AdBreakData,
    ) {
        if (forwardingDelegate != null) {
            forwardingDelegate?.onAdError(error, adData, adBreak)
        } else {
            CvLog.d(tag) { "onAdError() called" }
        }
    }

    /**
     * This callback is never forwarded, even when a delegate is set; it only logs the code and
     * message.
     */
    override fun onAdFailoverReason(
        code: String?,
        message: String?,
    ) {
        CvLog.d(tag) { "onAdFailoverReason(code = $code, message = $message) called" }
    }

    /**
     * With no delegate, the exception is logged at error level together with its stack trace but
     * is not queued.
     */
    override fun onAdInsertionException(exception: AdInsertionException) {
        if (forwardingDelegate != null) {
            forwardingDelegate?.onAdInsertionException(exception)
        } else {
            CvLog.e(tag, exception) { "onAdInsertionException() called" }
        }
    }

    override fun onAdStarted(
        adData: AdData,
        adBreak: AdBreakData,
    ) {
        if (forwardingDelegate != null) {
            forwardingDelegate?.onAdStarted(adData, adBreak)
        } else {
            CvLog.d(tag) { "onAdStarted() called" }
        }
    }

    override fun onAdBreakDataReceived(
        adBreakDataHolder: AdBreakDataHolder?,
        adBreakSource: SSAIAdBreakSource?,
    ) {
        CvLog.d(tag) {
            "onAdBreakDataReceived(ssaiAdBreakSource = ${adBreakSource?.let { it::class.java.simpleName }}, " +
                "adBreakDataHolder = $adBreakDataHolder) called"
        }
        // In prefetch mode the holder is both stored and queued. If data arrives twice before a
        // delegate is set, prefetchAdBreaks returns only the second holder, while replayEvents
        // delivers both in arrival order.
        if (forwardingDelegate != null) {
            forwardingDelegate?.onAdBreakDataReceived(adBreakDataHolder, adBreakSource)
        } else {
            adBreakDataHolder?.let { this.adBreakDataHolder = it }
            prefetchAddonDelegateBuffer.offer(
                AddonManagerDelegateEvent.AdDataHolder(adBreakDataHolder, adBreakSource),
            )
        }
    }

    /**
     * Addon errors are queued rather than dropped, so a failure during prefetch still reaches the
     * delegate on replay.
     */
    override fun onAddonError(error: Throwable) {
        CvLog.d(tag) { "onAddonError() called" }
        if (forwardingDelegate != null) {
            forwardingDelegate?.onAddonError(error)
        } else {
            prefetchAddonDelegateBuffer.offer(
                AddonManagerDelegateEvent.Error(error),
            )
        }
    }

    override fun onReportAdBreakStarted(adBreak: AdBreakData) {
        if (forwardingDelegate != null) {
            forwardingDelegate?.onReportAdBreakStarted(adBreak)
        } else {
            CvLog.d(tag) { "onReportAdBreakStarted() called" }
        }
    }

    override fun onReportAdQuartileReached(
        quartile: Quartile,
        adData: AdData,
        adBreak: AdBreakData,
    ) {
        if (forwardingDelegate != null) {
            forwardingDelegate?.onReportAdQuartileReached(quartile, adData, adBreak)
        } else {
            CvLog.d(tag) { "onReportAdQuartileReached() called" }
        }
    }

    override fun onReportAdStarted(
        adData: AdData,
        adBreak: AdBreakData,
    ) {
        if (forwardingDelegate != null) {
            forwardingDelegate?.onReportAdStarted(adData, adBreak)
        } else {
            CvLog.d(tag) { "onReportAdStarted() called" }
        }
    }

    /**
     * The observer is told first, whatever the delegate state. The release itself is not queued,
     * so a delegate set later never hears of it.
     */
    override fun onSSAISessionReleased() {
        observer.onSSAISessionReleased()
        if (forwardingDelegate != null) {
            forwardingDelegate?.onSSAISessionReleased()
        } else {
            CvLog.d(tag) { "onSSAISessionReleased() called" }
        }
    }

    override fun onVamError(adBreakRequestError: AdBreakRequestError) {
        // The observer hears of the error before it is forwarded or queued. When it is queued, the
        // error is also logged at error level.
        observer.onVamError(adBreakRequestError)
        if (forwardingDelegate != null) {
            forwardingDelegate?.onVamError(adBreakRequestError)
        } else {
            CvLog.e(tag) { "onVamError(error = $adBreakRequestError)" }
            prefetchAddonDelegateBuffer.offer(
                AddonManagerDelegateEvent.VamError(adBreakRequestError),
            )
        }
    }

    override fun onVamSuccess(videoAdsConfigurationResponse: VideoAdsConfigurationResponse?) {
        CvLog.d(tag) { "onVamSuccess() called" }
        // The observer is notified without the response. The response itself is either forwarded
        // or queued for replay.
        observer.onVamSuccess()
        if (forwardingDelegate != null) {
            forwardingDelegate?.onVamSuccess(videoAdsConfigurationResponse)
        } else {
            prefetchAddonDelegateBuffer.offer(
                AddonManagerDelegateEvent.VamSuccess(videoAdsConfigurationResponse),
            )
        }
    }

    /**
     * Actions requested during prefetch are kept in order and run on the delegate only when
     * replayEvents drains the queue.
     */
    override fun performAction(addonManagerAction: AddonManagerAction) {
        CvLog.d(tag) { "performAction(${addonManagerAction::class.java.simpleName}) called" }
        if (forwardingDelegate != null) {
            forwardingDelegate?.performAction(addonManagerAction)
        } else {
            prefetchAddonDelegateBuffer.offer(
                AddonManagerDelegateEvent.PerformAction(addonManagerAction),
            )
        }
    }

    /**
     * There is no fallback: calling this with no delegate throws IllegalStateException, so callers
     * must only ask once a delegate is set.
     */
    override fun provideAdvertisingViews(): AdvertisingViews {
        return forwardingDelegate?.provideAdvertisingViews()
            ?: error("Advertising views aren't available in prefetch mode")
    }

    /**
     * Setting a delegate does not replay anything; the caller has to call replayEvents afterwards.
     * Any events arriving between the two calls reach the delegate before the older queued ones.
     * Passing null discards every queued event.
     */
    fun setDelegate(addonManagerDelegate: AddonManagerDelegate?) {
        CvLog.d(tag) { "setDelegate() called" }
        forwardingDelegate = addonManagerDelegate
        if (addonManagerDelegate == null) {
            prefetchAddonDelegateBuffer.clear()
        }
    }

    /**
     * Drains the queue in first-in, first-out order. With no delegate this does nothing and the
     * queue is kept. Each event is removed before it is dispatched, so if a dispatch throws, that
     * event is gone but the ones behind it stay queued.
     */
    fun replayEvents() {
        forwardingDelegate?.let { addonDelegate ->
            while (!prefetchAddonDelegateBuffer.isEmpty()) {
                when (val event = prefetchAddonDelegateBuffer.remove()) {
                    is AddonManagerDelegateEvent.AdDataHolder -> addonDelegate.onAdBreakDataReceived(event.adBreakDataHolder, event.adbreakSource)
                    is AddonManagerDelegateEvent.Error -> addonDelegate.onAddonError(event.error)
                    is AddonManagerDelegateEvent.PerformAction -> addonDelegate.performAction(event.addonManagerAction)
                    is AddonManagerDelegateEvent.VamError -> addonDelegate.onVamError(event.adBreakRequestError)
                    is AddonManagerDelegateEvent.VamSuccess -> addonDelegate.onVamSuccess(event.videoAdsConfigurationResponse)
                    is AddonManagerDelegateEvent.Warning -> addonDelegate.notifyWarning(event.code, event.message)
                }
            }
        }
    }

    /**
     * Receives the VAM outcome and the SSAI session release in both modes, always before any
     * forwarding happens.
     */
    internal interface Observer {
        fun onVamSuccess()

        fun onVamError(adBreakRequestError: AdBreakRequestError)

        fun onSSAISessionReleased()
    }
}
