/*
 * Tells the session (through the addon manager delegate) when client- or server-side ad insertion
 * goes wrong: a VMAP/VAST that fails to parse, or an advert whose stream is not of the preferred
 * media type (the engine cannot insert it). Each advert is reported at most once; a session release
 * forgets what was reported. Written from its callers (FreewheelAddon, MediaTailorAddon, the
 * addon injector binding it per preferred media type).
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.error.AdInsertionException

class AdInsertionErrorDispatcher(
    private val preferredMediaType: String,
    private val onAdInsertionException: (AdInsertionException) -> Unit,
) {
    private val reportedAdIds = mutableSetOf<String>()

    /** Ad breaks arrived: a list with no advert at all is reported as NoAdvertsReturned. */
    fun onAdDataReceived(adBreaks: List<AdBreakData>) {
        if (adBreaks.isNotEmpty() && adBreaks.all { it.ads.isEmpty() }) {
            onAdInsertionException(
                AdInsertionException(AdInsertionException.Type.NoAdvertsReturned, "No adverts in ${adBreaks.size} ad breaks")
            )
        }
    }

    fun onAdBreakStarted(adBreak: AdBreakData) {
        adBreak.ads.forEach { checkMediaFormat(it, adBreak) }
    }

    fun onAdvertStarted(adData: AdData, adBreak: AdBreakData) = checkMediaFormat(adData, adBreak)

    fun onParsingError(exception: Exception, message: String) {
        onAdInsertionException(
            AdInsertionException(AdInsertionException.Type.FailedToParseAdvert, message, cause = exception)
        )
    }

    fun onSessionRelease() {
        synchronized(reportedAdIds) { reportedAdIds.clear() }
    }

    private fun checkMediaFormat(adData: AdData, adBreak: AdBreakData) {
        val format = adData.streamFormat ?: return
        if (format.equals(preferredMediaType, ignoreCase = true)) return
        val first = synchronized(reportedAdIds) { reportedAdIds.add(adData.identifier) }
        if (first) {
            onAdInsertionException(
                AdInsertionException(
                    AdInsertionException.Type.IncorrectMediaFormat,
                    "Advert ${adData.identifier} is $format, expected $preferredMediaType",
                    adData,
                    adBreak,
                )
            )
        }
    }
}
