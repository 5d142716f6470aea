/*
 * Gives mappers shared helpers for building player ads from ad data. Subclasses may override how
 * break ids and ad tag URLs are made.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import com.comcast.helio.ads.Ad
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import java.net.MalformedURLException

@UnstableApi
internal sealed class BaseAdBreakMapper : AdBreakMapper {

    /**
     * A null stream URL aborts building the ad with MalformedURLException. Non-null strings are
     * passed on unchecked.
     */
    private fun ensureValidUrlOrThrow(url: String?): String =
        url ?: throw MalformedURLException("URL is null!")

    /**
     * Converts the duration from milliseconds to microseconds, e.g. 15000 ms becomes 15,000,000
     * µs.
     */
    protected fun adDataToHelioAd(adData: AdData): Ad = Ad(
        adId = adData.identifier,
        streamUrl = ensureValidUrlOrThrow(adData.streamUrl),
        durationUs = Util.msToUs(adData.duration),
        adTagUrl = createAdTagUrl(adData)
    )

    /**
     * An id value helio uses to identify the given ad break.
     */
    protected open fun createHelioAdBreakId(adBreakData: AdBreakData): String = adBreakData.hashCode().toString()
    /**
     * By default no ad tag URL is attached.
     */
    protected open fun createAdTagUrl(adData: AdData): String? = null

}
