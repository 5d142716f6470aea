/*
 * Hands what a MediaTailor analytics session learns on to the player: the ad breaks of each
 * tracking or manifest update and the ad break and ad starts and ends (as SSAI MediaTailor ad
 * data) go to the session's addon manager delegate, an AdListener; tracking failures and live
 * preroll breaks go back to the MediaTailor addon. The delegate is held weakly and may be absent.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdBreakDataHolder
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdOrigin
import com.sky.core.player.addon.common.ads.AdSource
import com.sky.core.player.addon.common.ads.AdType
import com.sky.core.player.addon.common.ads.CompanionAdBreakData
import com.sky.core.player.addon.common.ads.CompanionAdData
import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.ads.SSAIAdBreakSource
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.sdk.addon.freewheel.data.VastAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdBreakData
import com.sky.core.player.sdk.addon.freewheel.data.VmapNonLinearAdData
import com.sky.core.player.sdk.shared.utils.StitchedUtils
import java.lang.ref.WeakReference
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instanceOrNull

/**
 * Converts each MediaTailor analytics event into the player's common ad types and forwards it.
 * Break, advert, quartile, retry and release events go to the addon manager delegate, which is
 * looked up once from the injector. Tracking failures and live preroll breaks go instead to the
 * callback delegate in args. Every break is tagged with the same SSAI, MediaTailor origin. The
 * delegate reference is weak and optional, so any call meant for it is dropped silently when none
 * was bound or it has been collected.
 */
internal class MediaTailorAnalyticsSessionListenerImpl(
    private val args: MediaTailorAnalyticsSessionListenerArgs,
    injector: DIAware,
) : MediaTailorAnalyticsSessionListener {

    /**
     * Resolved once at construction with instanceOrNull, so it is null, rather than a failure,
     * when the container has no WeakReference<AddonManagerDelegate> binding.
     */
    private val addonManagerDelegate: WeakReference<AddonManagerDelegate>? = injector.direct.instanceOrNull()
    /**
     * Read anew on every call through the weak reference, so a delegate collected after
     * construction turns each forwarding call below into a no-op.
     */
    private val delegate: AddonManagerDelegate? get() = addonManagerDelegate?.get()
    private val origin = AdOrigin(AdType.SSAI, AdSource.MediaTailor)

    override fun adBreakListDidChange(
        added: Collection<VmapAdBreak>,
        removed: Collection<VmapNonLinearAdData>,
        updated: Collection<VmapCompanionAdBreakData>,
        timingSource: SSAIAdBreakSource,
    ) {
        // Only the added breaks are built with the origin and normalised to content time; removed
        // non-linear ads and updated companion breaks are only converted.
        val holder = AdBreakDataHolder(
            // Stitched into the stream: the player takes server-side breaks as SSAI-modified, at their content time.
            StitchedUtils.normaliseSSAIAdBreaksToContentTime(added.map { it.toAdvertData(origin) }),
            removed.map { it.toNonLinearAdData() },
            updated.map { it.toCompanionAdBreakData() },
        )
        // timingSource is passed through unchanged, and the holder is still built when the
        // delegate is gone.
        delegate?.onAdBreakDataReceived(holder, timingSource)
    }

    /**
     * The plain and onReport variants map to the delegate's matching plain and onReport methods,
     * and the break is converted with the shared origin on each call.
     */
    override fun onAdvertBreakStart(adBreak: VmapAdBreak) {
        delegate?.onAdBreakStarted(adBreak.toAdvertData(origin))
    }

    override fun onReportAdBreakStart(adBreak: VmapAdBreak) {
        delegate?.onReportAdBreakStarted(adBreak.toAdvertData(origin))
    }

    override fun onAdvertBreakEnd(adBreak: VmapAdBreak) {
        delegate?.onAdBreakEnded(adBreak.toAdvertData(origin))
    }

    override fun onAdvertStart(advert: VastAdData, adBreak: VmapAdBreak) {
        delegate?.onAdStarted(advert.toAdData(), adBreak.toAdvertData(origin))
    }

    override fun onReportAdvertStart(advert: VastAdData, adBreak: VmapAdBreak) {
        delegate?.onReportAdStarted(advert.toAdData(), adBreak.toAdvertData(origin))
    }

    override fun onAdvertEnd(advert: VastAdData, adBreak: VmapAdBreak) {
        delegate?.onAdEnded(advert.toAdData(), adBreak.toAdvertData(origin))
    }

    /**
     * The quartile arguments already use the common types, so they pass straight through with no
     * conversion.
     */
    override fun onReportQuartileReached(quartile: Quartile, adData: AdData, adBreak: AdBreakData) {
        delegate?.onReportAdQuartileReached(quartile, adData, adBreak)
    }

    override fun onReportCompanionQuartileReached(
        quartile: Quartile,
        adData: CompanionAdData,
        adBreak: CompanionAdBreakData,
    ) {
        delegate?.onReportCompanionAdQuartileReached(quartile, adData, adBreak)
    }

    /**
     * This goes to the callback delegate in args, not the addon manager delegate, so it is
     * delivered even when the weak delegate is missing.
     */
    override fun onAdvertTrackingFailed(error: Throwable) {
        args.callbackDelegate.onAdvertTrackingFailed(error)
    }

    /**
     * A retry is reported as a warning with the error's code, and a null message becomes an empty
     * string.
     */
    override fun sessionWillRetry(error: CommonPlayerError) {
        delegate?.notifyWarning(error.code, error.message.orEmpty())
    }

    override fun onLivePrerollVmapAdBreaksReceived(livePrerollAdBreaks: List<VmapAdBreak>) {
        args.callbackDelegate.onLivePrerollVmapAdBreaksReceived(livePrerollAdBreaks)
    }

    override fun notifySSAISessionReleased() {
        delegate?.onSSAISessionReleased()
    }
}
