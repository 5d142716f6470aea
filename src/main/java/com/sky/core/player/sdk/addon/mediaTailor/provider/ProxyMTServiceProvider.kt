/*
 * Builds the MediaTailor advert service and bootstrap URL for a session that is routed through the
 * configured proxy endpoint. When the ad instructions enable mid-roll DAI, the stream URL is
 * rewritten to that endpoint with requestVamAPI=true. VAM parameters are then fetched from the
 * inherited VAC handler, flattened to strings and encoded into bootstrap parameters with an
 * origin_domain header, and the supplied factory creates the service. The playout response is
 * changed in place; with mid-roll off, no VAC call is made and both results are null.
 */
package com.sky.core.player.sdk.addon.mediaTailor.provider

import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.data.VACVariant
import com.sky.core.player.addon.common.internal.util.URLComponents
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.addon.common.videoAdsConfiguration.SessionData
import com.sky.core.player.sdk.addon.mediaTailor.MediaTailorAdvertService
import com.sky.core.player.sdk.addon.mediaTailor.MediaTailorAdvertServiceFactory
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorServiceProviderData
import com.sky.core.player.sdk.addon.mediaTailor.bootstrap.PeacockMTBootstrapParametersBuilder
import com.sky.core.player.sdk.addon.videoAdsConfiguration.nbcu.VAMParameters

import kotlinx.serialization.properties.Properties

import org.kodein.di.DIAware

/**
 * Accepts any MediaTailor configuration; proxyEndpoint is read from every kind, and the debug flag
 * only from the AutomaticMediaTailor subtype.
 */
internal class ProxyMTServiceProvider(
    injector: DIAware,
    private val configuration: SSAIConfiguration.MediaTailor,
    addonName: String,
) : MediaTailorServiceProviderImpl(injector, addonName,"ProxyMTServiceProvider") {

    override suspend fun getServiceAndBootstrapUrl(
        userMetadata: UserMetadata?,
        sessionData: SessionData?,
        assetMetadata: AssetMetadata?,
        playoutResponse: CommonPlayoutResponseData,
        isPreview: Boolean,
        daiPreRollEnabled: Boolean,
        daiMidrollEnabled: Boolean,
        targetingUrlRedirectsEnabled: Boolean,
        sessionIsYo: Boolean,
        isDownload: Boolean,
        mtAdvertServiceFactory: MediaTailorAdvertServiceFactory,
        cpid: String?,
        trackingServerURL: String?,
        config: String?,
        disableJwtModifiedAppend: Boolean,
        includeStitchQueryParams: Boolean,
        suppressAdMode: Boolean,
    ): MediaTailorServiceProviderData {

        val streamUrlComponents = URLComponents(playoutResponse.session.streamUrl)

        val path = streamUrlComponents.path

        // Both checks come before any remote call and throw IllegalStateException; afterwards
        // userMetadata, sessionData and path are smart-cast to non-null.
        check(userMetadata != null && sessionData != null) { "Session or client data was not provided to MediaTailor" }
        checkNotNull(path) { "Playback path could not be built for MediaTailor" }

        val instructions =
            CommonPlayoutResponseData.AdInstructions.orDefaults(playoutResponse.adInstructions)

        val service: MediaTailorAdvertService?
        val bootstrap: String?

        if (instructions.daiMidRollEnabled) {
            bootstrap = createBootstrapUrl(path)
                .let { url ->
                    if (disableJwtModifiedAppend) {
                        url + "&${streamUrlComponents.queryString}"
                    } else {
                        url
                    }
                }

            // The caller's playout response now holds a session carrying both the original URL and
            // the bootstrap URL.
            playoutResponse.session = playoutResponse.session.makeSSAIModified(
                storedStreamUrl = playoutResponse.session.streamUrl,
                ssaiUrl = bootstrap
            )

            // VAM parameters are fetched only when mid-roll is enabled, and only after the session
            // has been rewritten.
            val params = vacHandler.getVamParams(
                userMetadata,
                sessionData,
                targetingUrlRedirectsEnabled,
                sessionIsYo,
                isDownload,
                assetMetadata,
                VACVariant.MediaTailor,
                cpid,
                trackingServerURL,
                config,
                suppressAdMode,
            )

            // Properties.encodeToMap turns the serializable VAMParameters into a flat map of
            // property names to values; each value is then stringified for encoding.
            val parameters = Properties.encodeToMap(VAMParameters.serializer(), params)
                .mapValues { (_, value) -> value.toString() }

            service = setUpAdvertService(
                parameters = parameters,
                host = streamUrlComponents.host,
                isPreview = isPreview,
                isDownload = isDownload,
                daiPreRollEnabled = daiPreRollEnabled,
                daiMidrollEnabled = daiMidrollEnabled,
                factory = mtAdvertServiceFactory,
                includeStitchQueryParams = includeStitchQueryParams,
            )

        } else {
            val msg = buildString {
                append("$instructions: ")

                // Pre-roll enabled without mid-roll gets an extra warning, since the proxy path is
                // skipped entirely here and, per the message, the SLE preroll is not fetched.
                if (instructions.daiPreRollEnabled) {
                    append("This combination will not work while using MT VAM Proxy! SLE preroll will not be fetched! ")
                }

                append("Will not create MT Advert Service and call VAM via proxy. ")
                append("Session will not be SSAI modified.")
            }

            logger.info(msg)

            service = null
            bootstrap = null
        }

        // No live preroll is passed here, unlike the automatic provider.
        return MediaTailorServiceProviderData(service, bootstrap)
    }

    /**
     * as? yields null for other configuration types, so debug=true is appended only for an
     * AutomaticMediaTailor configuration with enableDebug set.
     */
    private fun createBootstrapUrl(path: String): String =
        "https://${configuration.proxyEndpoint}/${path}?requestVamAPI=true"
            .let { url ->
                val conf = configuration as? SSAIConfiguration.MediaTailor.AutomaticMediaTailor

                if (conf?.enableDebug == true) {
                    url + "&debug=true"
                } else {
                    url
                }
            }

    /**
     * Here urlEncoded is null: the string map goes through the encoder's mapToEncodeString as
     * encodedParameters instead. The origin_domain header is built the same way as in the
     * automatic provider, and is empty when host is null.
     */
    private fun setUpAdvertService(
        parameters: Map<String, String>,
        host: String?,
        isPreview: Boolean,
        isDownload: Boolean,
        daiPreRollEnabled: Boolean,
        daiMidrollEnabled: Boolean,
        factory: MediaTailorAdvertServiceFactory,
        includeStitchQueryParams: Boolean,
    ): MediaTailorAdvertService {
        val adSuppressionStrategy = adSuppressionStrategy

        val headers =
            host
                ?.let { mapOf("origin_domain" to it) }
                ?.mapValues { (_, value) -> urlEncoder.encodeString(value) }
                .orEmpty()

        val bootstrapParameters = PeacockMTBootstrapParametersBuilder(
            adsParams = null,
            playerParams = headers,
            adSuppressionStrategy = adSuppressionStrategy,
            vamParams = urlEncoder.mapToEncodeString(parameters)
        ).build()

        return factory.createService(
            bootstrapParameters,
            isPreview,
            isDownload,
            daiPreRollEnabled,
            daiMidrollEnabled,
            includeStitchQueryParams
        )
    }

    companion object
}
