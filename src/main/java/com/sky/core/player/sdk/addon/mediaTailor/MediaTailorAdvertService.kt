/*
 * Defines what a MediaTailor advert session driver must offer the player. Because it extends
 * AdQuartileListener, the same object also receives quartile callbacks. Control follows a
 * lifecycle: startSession suspends until setup finishes and yields a nullable string. Position,
 * non-linear, companion and manifest notifications then feed it state, and destroySession ends the
 * session, optionally clearing trackers as well. sessionWillRetry reports retryable errors while a
 * session is kept going. refreshTracking can be called with no arguments, since range defaults to
 * null and force to false. updateUsingManifestAds takes each ad break paired with an ad that may
 * be absent.
 */
package com.sky.core.player.sdk.addon.mediaTailor

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdQuartileListener
import com.sky.core.player.addon.common.ads.CompanionAdBreakData
import com.sky.core.player.addon.common.ads.NonLinearAdData
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorAvail
import kotlin.ranges.ClosedRange

/**
 * This class is responsible for driving MediaTailor advert sessions using either NSS/EMP or Client Side ads.
 *
 * For NSS/EMP content, you should call [updateUsingManifestAds] after a manifest is parsed & updated.  This
 * means quartile and ad state updates can be passed through correctly.
 *
 * For Client side ads:
 *  - [nonLinearAdStarted] should be called from your player when an overlay ad starts
 *  - [nonLinearAdEnded] should be called from your player when an overlay ad completes
 *
 *  - [companionAdBreakStarted] should be called from your player when a companion ad
 *                             starts and you're happy to show the ad.
 *                             (This is driven by the presence of a NonLinearAd)
 *  - [companionAdBreakEnded] should be called from your player when a companion ad ends.
 *
 * Regardless of ad type, every time your player detects the current playback position has changed, you should
 * call [currentPositionUpdated].  This should be called irrespective of adbreak/quartile progress.
 * This is used for firing Vod & DAI tracking events.
 */
internal interface MediaTailorAdvertService: AdQuartileListener {

    /**
     * Reports whether prefetched data is held; under the startSession contract such data is used
     * instead of starting a fresh session. Only implementations can change it because it is
     * read-only from outside. It is distinct from the hasPrefetched argument that
     * updateUsingManifestAds receives with every manifest update, so the two can disagree and
     * callers should not assume one mirrors the other.
     */
    public val hasPrefetched: Boolean

    /**
     * Starts a MediaTailor session with the provided params. If present, prefetch data
     * will be used instead.
     *
     * For NSS/EMP content, this should be called prior to manifest parsing.
     * For client side ads, this should be called post manifest parsing.
     */
    public suspend fun startSession(bootstrapUrl: String): String?

    /**
     * Callback exposing MediaTailor sessions errors that are retryable. Note even if
     * error is retryable, it may not be recoverable.
     */
    public fun sessionWillRetry(error: CommonPlayerError)

    /**
     * Destroys the currently running session.
     * @param clearTrackers - If trackers should also be destroyed (should be true for NSS/EMP)
     */
    public fun destroySession(clearTrackers: Boolean)

    /**
     * Notifies the advert service that a non linear ad has been shown. For Client-Side ads, this
     * is going to trigger companion ad display.
     */
    public fun nonLinearAdShown(ad: NonLinearAdData)

    /**
     * Should be called when your non linear ad starts.
     */
    public fun nonLinearAdStarted(ad: NonLinearAdData)

    /**
     * Should be called when your non linear ad ends.
     */
    public fun nonLinearAdEnded(ad: NonLinearAdData)

    /**
     * Notifies the advert service that a companion ad break has been shown.
     */
    public fun companionAdBreakShown(adBreak: CompanionAdBreakData)

    /**
     * Called when your player considers a companion ad break as started. If this is not
     * called, no tracking events will be sent.
     */
    public fun companionAdBreakStarted(adBreak: CompanionAdBreakData)

    /**
     * Called when your player considers a companion ad break as ended. If this is not
     * called, no ad tracking events will be sent.
     */
    public fun companionAdBreakEnded(adBreak: CompanionAdBreakData)

    /**
     * This is used for VOD innovative ads tracking. This should be called every time your
     * player detects the user being at a different position.
     */
    public fun currentPositionUpdated(position: Long)

    /**
     * This will trigger an update manifest event upstream to the backend.
     */
    public fun refreshTracking(
        range: ClosedRange<Long>? = null,
        force: Boolean = false
    )

    /**
     * This is triggered when EMP sends a manifest event with ads.
     */
    public fun updateUsingManifestAds(
        avails: List<MediaTailorAvail>,
        isPrefetch: Boolean
    )
}
