/*
 * Works as a read-only property delegate that builds user metadata from the session metadata each
 * time the property is read. It copies the session's user fields and adds the asset genre and the
 * analytics custom properties. It also derives a buffer duration from the asset and reports the
 * device's current network transport. When the session has no user metadata, the property reads as
 * null.
 */
package com.sky.core.player.sdk.sessionController

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.sky.core.player.addon.common.metadata.VodMetadata
import com.sky.core.player.addon.common.session.InitialConnection
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.toCommonLocation
import com.sky.core.player.sdk.util.activeNetworkCapabilities
import kotlin.reflect.KProperty
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class ClientDataDelegate(private val context: Context, private val sessionMetadata: SessionMetadata) {
    /**
     * The check runs on every read, so it reflects the network at the moment of access. It returns
     * null when there are no active network capabilities.
     */
    private fun getInitialConnection(): InitialConnection? =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkCapabilities()?.let {
                // Wi-Fi is tested first, so a network that reports both Wi-Fi and cellular maps to
                // WIFI. Any other transport gives null.
                when {
                    it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> InitialConnection.WIFI
                    it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> InitialConnection.MOBILE
                    else -> null
                }
            }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): UserMetadata? =
        sessionMetadata.userMetadata?.run {
            // A VOD asset supplies its own duration. A non-VOD asset, or a VOD asset with a null
            // duration, falls back to 10 minutes, which is 600000 ms.
            val bufferDuration = when (val it = sessionMetadata.assetMetadata) {
                is VodMetadata -> it.durationInMilliseconds
                else -> null
            } ?: DEFAULT_BUFFER_DURATION.toDuration(DurationUnit.MINUTES).inWholeMilliseconds
            // initialConnection is the detected transport.
            UserMetadata(
                brand = brand,
                videoDurationInMillis = bufferDuration,
                coppaApplies = coppaApplies,
                deviceAdvertisingId = deviceAdvertisingId,
                deviceAdvertisingIdType = deviceAdvertisingIdType,
                deviceAdvertisingTrackingConsent = deviceAdvertisingTrackingConsent,
                bingeCount = bingeCount,
                isMiniPlayer = isMiniPlayer,
                accountSegment = accountSegment,
                contentSegment = contentSegment,
                personaSegment = personaSegment,
                data = null,
                initialConnection = getInitialConnection(),
                location = location?.toCommonLocation(),
                siteSection = siteSection,
                genre = sessionMetadata.assetMetadata?.genre,
                caid = caid,
                fwVcid2 = fwVcid2,
                fwCuratorId = fwCuratorId,
                brightlineEnabled = enableBrightline,
                fwObfuscatedId = fwObfuscatedId,
                product = product,
                syndicator = syndicator,
                geostation = geostation,
                // The addons' UserMetadata takes the properties of all addons as one map of strings.
                customProperties = sessionMetadata.analyticsCustomProperties.values.flatMap { it.entries }.associate { (key, value) -> key to value?.toString() },
                dataProtection = dataProtection,
                mvpdHash = mvpdHash,
                appBrand = appBrand,
                callSign = callSign,
                gpp = gpp,
                gppSid = gppSid,
            )
        }

    @Suppress("UndocumentedPublicClass")
    companion object {
        /**
         * The value is in minutes and is converted to milliseconds where it is used.
         */
        const val DEFAULT_BUFFER_DURATION = 10L
    }
}
