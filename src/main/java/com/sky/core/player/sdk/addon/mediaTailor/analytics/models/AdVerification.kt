/*
 * An ad verification of a MediaTailor tracking response (vendor, verification scripts, tracking
 * events, parameters), and its form as the VAST AdVerifications extension the analytics addons
 * read.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics.models

import com.sky.core.player.addon.common.metadata.Extension
import com.sky.core.player.addon.common.metadata.JavaScriptResource
import com.sky.core.player.addon.common.metadata.Tracking
import com.sky.core.player.addon.common.metadata.TrackingType
import kotlinx.serialization.Serializable
import com.sky.core.player.addon.common.metadata.AdVerification as VastAdVerification

@Serializable
internal data class AdVerification(
    val vendor: String? = null,
    val javaScriptResource: List<VerificationResource> = emptyList(),
    val trackingEvents: List<VerificationTrackingEvent> = emptyList(),
    val verificationParameters: String? = null,
) {
    @Serializable
    data class VerificationResource(
        val apiFramework: String? = null,
        val browserOptional: String? = null,
        val uri: String? = null,
    )

    @Serializable
    data class VerificationTrackingEvent(val event: String = "", val uri: String? = null)

    /** The first script is the one used; a verification without one still carries its vendor. */
    val adVerificationExtension: Extension.AdVerificationExtension
        get() = Extension.AdVerificationExtension(
            mutableListOf(
                VastAdVerification(
                    vendor = vendor,
                    javaScriptResource = javaScriptResource.firstOrNull()?.let { resource ->
                        JavaScriptResource().apply {
                            jsUrl = resource.uri?.trim()
                            apiFramework = resource.apiFramework
                            browserOptional = resource.browserOptional
                        }
                    },
                    trackingEvents = trackingEvents.map { Tracking(it.uri?.trim(), TrackingType.getTrackingType(it.event)) },
                    verificationParams = verificationParameters?.trim(),
                ),
            ),
        )
}
