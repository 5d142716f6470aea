/*
 * Builds the MediaTailor advert service and SSAI bootstrap URL for a session. It first fetches a
 * video ads configuration through the inherited VAC handler. When the ad instructions enable
 * mid-roll DAI, it points the stream URL at the configured proxy endpoint with the returned
 * mt.config. It then merges, de-duplicates and URL-encodes that configuration's targeting
 * parameters for the factory-built service. The playout response is changed in place, so callers
 * read the SSAI-modified session from it after this returns.
 */
package com.sky.core.player.sdk.addon.mediaTailor.provider

import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.data.VACVariant
import com.sky.core.player.addon.common.internal.util.URLComponents
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.playout.flatten
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.addon.common.videoAdsConfiguration.SessionData
import com.sky.core.player.sdk.addon.mediaTailor.MediaTailorAdvertService
import com.sky.core.player.sdk.addon.mediaTailor.MediaTailorAdvertServiceFactory
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorServiceProviderData
import com.sky.core.player.sdk.addon.mediaTailor.bootstrap.PeacockMTBootstrapParametersBuilder

import org.kodein.di.DIAware

/**
 * Reads its proxy endpoint from the AutomaticMediaTailor configuration; vacHandler, logger,
 * urlEncoder and adSuppressionStrategy come from the base class.
 */
internal class AutomaticMTServiceProvider(
    injector: DIAware,
    private val configuration: SSAIConfiguration.MediaTailor.AutomaticMediaTailor,
    addonName: String,
) : MediaTailorServiceProviderImpl(injector, addonName, "AutomaticMTServiceProvider") {

    /**
     * With mid-roll DAI off, the service and bootstrap are null, but the VAC request still runs
     * and its live preroll is still returned for Yo sessions.
     */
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
        // Both metadata values are required: error throws IllegalStateException, and the elvis
        // smart-casts each value to non-null for the VAC call below.
        userMetadata ?: error(
            "SessionData or UserMetadata was not provided to MediaTailor"
        )

        sessionData ?: error(
            "SessionData or UserMetadata was not provided to MediaTailor"
        )

        val streamUrlComponents = URLComponents(playoutResponse.session.streamUrl)

        val path = streamUrlComponents.path

        val vacResponse = vacHandler.getConfiguration(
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

        val mtConfig = vacResponse.mtConfig

        // These checks run only after the VAC request completes; each throws IllegalStateException
        // and smart-casts its value to non-null for the URL below.
        checkNotNull(mtConfig) { "VAC did not return the expected configuration" }
        checkNotNull(path) { "Playback path could not be built for MediaTailor" }

        // orDefaults supplies instructions when the playout response carries none, so
        // daiMidRollEnabled can be read directly.
        val instructions =
            CommonPlayoutResponseData.AdInstructions.orDefaults(playoutResponse.adInstructions)

        val service: MediaTailorAdvertService?
        val bootstrap: String?

        if (instructions.daiMidRollEnabled) {
            bootstrap =
                "https://${configuration.proxyEndpoint}/${path}?mt.config=$mtConfig"
                    .let { url ->
                        if (disableJwtModifiedAppend) {
                            url + "&${streamUrlComponents.queryString}"
                        } else {
                            url
                        }
                    }

            // The session is replaced with one recording both the original stream URL and the
            // bootstrap URL, so the caller's playout response carries the modified session.
            playoutResponse.session = playoutResponse.session.makeSSAIModified(
                storedStreamUrl = playoutResponse.session.streamUrl,
                ssaiUrl = bootstrap
            )

            service = setUpAdvertService(
                configuration = vacResponse,
                host = streamUrlComponents.host,
                isPreview = isPreview,
                isDownload = isDownload,
                daiPreRollEnabled = daiPreRollEnabled,
                daiMidrollEnabled = daiMidrollEnabled,
                factory = mtAdvertServiceFactory,
                includeStitchQueryParams = includeStitchQueryParams,
            )
        } else {
            logger.info("$instructions: will not create MT Advert Service. Session will not be SSAI modified.")

            service = null
            bootstrap = null
        }

        // The live preroll JSON is passed on only for Yo sessions, and it is returned even when no
        // service was created.
        val astraLivePreroll = vacResponse.livePrerollJson?.takeIf { sessionIsYo }
        return MediaTailorServiceProviderData(service, bootstrap, astraLivePreroll)
    }

    private fun setUpAdvertService(
        configuration: VideoAdsConfigurationResponse,
        host: String?,
        isPreview: Boolean,
        isDownload: Boolean,
        daiPreRollEnabled: Boolean,
        daiMidrollEnabled: Boolean,
        factory: MediaTailorAdvertServiceFactory,
        includeStitchQueryParams: Boolean,
    ): MediaTailorAdvertService {
        val entireLotOfValues =
            configuration.globalParameters.asSequence()+
            configuration.keyValues.asSequence() +
            configuration.slotParameters?.flatten(true)?.mapValues { it.value.toString() }?.asSequence().orEmpty()

        // distinct drops only entries equal in both key and value, so a key repeated with
        // different values survives here as several entries.
        val uniques =
            entireLotOfValues
                .distinct()

        // groupBy keeps keys in first-seen order and each key's values in sequence order. So
        // first() below favours global parameters, then key-values, then slot parameters: for
        // global a=1 and key-values a=2, a maps to [1, 2] and 1 is used.
        val ordered =
            uniques
                .groupBy(
                    keySelector = Map.Entry<String, String>::key,
                    valueTransform = Map.Entry<String, String>::value
                )

        val urlEncoded =
            ordered
                .mapValues { (tag, options) ->
                    if (tag in preEncodedParameters) {
                        options.first()
                    } else {
                        urlEncoder.encodeString(options.first())
                    }
                }
                .mapKeys { (tag, _) -> urlEncoder.encodeString(tag) }

        // This is empty when the stream URL has no host; otherwise it is a single origin_domain
        // header holding the encoded host.
        val headers =
            host
                ?.let { mapOf("origin_domain" to it) }
                ?.mapValues { (_, value) -> urlEncoder.encodeString(value) }
                .orEmpty()

        val adSuppressionStrategy = adSuppressionStrategy

        val bootstrapParameters = PeacockMTBootstrapParametersBuilder(
            adsParams = urlEncoded,
            playerParams = headers,
            adSuppressionStrategy = adSuppressionStrategy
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

    companion object {
        /**
         * Tag names whose values arrive already encoded, so encoding them again is avoided.
         */
        private val preEncodedParameters = arrayOf("hb_dynamic_kv")
    }
}
