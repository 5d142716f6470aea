/*
 * Fetches a video ads configuration over HTTP and turns every failure into an AdBreakRequestError.
 * getConfiguration builds VAM parameters through getVamParams, flattens them into request data,
 * sends a GET to the base URL plus a fixed path and decodes the JSON body. On success the delegate
 * receives onVamSuccess. Every failure inside the request goes through onAdBreakRequestError,
 * which reports an ADS_FAILOVER reason to the delegate and the error dispatcher, calls onVamError
 * and then throws. The delegate is held weakly, so its callbacks are skipped once it has been
 * collected.
 */
package com.sky.core.player.sdk.addon.videoAdsConfiguration

import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.data.ObfuscatedPersonaId
import com.sky.core.player.addon.common.data.ObfuscatedProfileId
import com.sky.core.player.addon.common.data.VACVariant
import com.sky.core.player.addon.common.error.AdBreakRequestError
import com.sky.core.player.addon.common.error.AddonLoadingError
import com.sky.core.player.addon.common.internal.exception.AddonException
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.addon.common.util.ResourcePool
import com.sky.core.player.addon.common.videoAdsConfiguration.SessionData
import com.sky.core.player.sdk.addon.AddonErrorDispatcher
import com.sky.core.player.sdk.addon.DefaultAdvertisingConfigurationTimeOuts
import com.sky.core.player.sdk.addon.networkLayer.HttpMethod
import com.sky.core.player.sdk.addon.networkLayer.NetworkApi
import com.sky.core.player.sdk.addon.networkLayer.Request
import com.sky.core.player.sdk.addon.videoAdsConfiguration.nbcu.VAMParameters
import com.sky.core.player.sdk.addon.videoAdsConfiguration.nbcu.VAMParametersFactory

import java.lang.ref.WeakReference
import kotlin.coroutines.cancellation.CancellationException

import kotlinx.serialization.properties.Properties

import org.kodein.di.instance

/**
 * A null baseUrl makes every configuration fetch fail, while a null vacTimeout falls back to a
 * default timeout.
 */
internal class VideoAdsConfigurationHandler(
    private val args: VideoAdsConfigurationHandlerArgs,
    private val baseUrl: String?,
    private val vacTimeout: Long?,
    private val addonManagerDelegate: WeakReference<AddonManagerDelegate>?,
) : VideoAdsConfigurationHandlerInterface {

    /**
     * Each dependency is a delegated property, so it is resolved from args.kodein on first access
     * rather than at construction.
     */
    private val networkApi by args.kodein.instance<NetworkApi>()
    private val deviceContext by args.kodein.instance<DeviceContext>()
    private val addonErrorDispatcher by args.kodein.instance<AddonErrorDispatcher>()
    private val playerName: String by args.kodein.instance(tag = "PLAYER_NAME")
    private val obfuscatedFreewheelProfileId: String by args.kodein.instance(tag = "OBFUSCATED_PROFILE_ID", arg = ObfuscatedProfileId.Freewheel)
    private val obfuscatedFreewheelPersonaId: String by args.kodein.instance(tag = "OBFUSCATED_PERSONA_ID", arg = ObfuscatedPersonaId.Freewheel)
    private val obfuscatedmParticleProfileId: String by args.kodein.instance(tag = "OBFUSCATED_PROFILE_ID", arg = ObfuscatedProfileId.MParticle)

    override fun getVamParams(
            userMetadata: UserMetadata,
            sessionData: SessionData,
            isLive: Boolean,
            isScrubberShowing: Boolean,
            isPlayingOffline: Boolean,
            assetMetadata: AssetMetadata?,
            variant: VACVariant?,
            programId: String?,
            serviceKey: String?,
            assetType: String?,
            isPlayingAd: Boolean): VAMParameters {
        // Builds a new factory on each call from the injected device context, player name and IDs.
        // Note that createFrom takes assetMetadata third, ahead of isLive, which differs from this
        // method's parameter order.
        val factory = VAMParametersFactory(
                deviceContext = deviceContext,
                playerName = playerName,
                obfuscatedFreewheelProfileId = obfuscatedFreewheelProfileId,
                obfuscatedFreewheelPersonaId = obfuscatedFreewheelPersonaId,
                obfuscatedmParticleProfileId = obfuscatedmParticleProfileId,
        )
        return factory.createFrom(
                userMetadata,
                sessionData,
                assetMetadata,
                isLive,
                isScrubberShowing,
                isPlayingOffline,
                variant,
                programId,
                serviceKey,
                assetType,
                isPlayingAd,
        )
    }

    /**
     * Returns a decoded response or throws AdBreakRequestError; it never returns null.
     */
    override suspend fun getConfiguration(
            userMetadata: UserMetadata,
            sessionData: SessionData,
            isLive: Boolean,
            isScrubberShowing: Boolean,
            isPlayingOffline: Boolean,
            assetMetadata: AssetMetadata?,
            variant: VACVariant?,
            programId: String?,
            serviceKey: String?,
            assetType: String?,
            isPlayingAd: Boolean
    ): VideoAdsConfigurationResponse {

        // This throw sits outside the try block, so a missing URL sends no failover reason and no
        // onVamError.
        val baseUrl = baseUrl ?: throw AdBreakRequestError("missing VAC URL", null)

        val vacTimeOut = vacTimeout ?: DefaultAdvertisingConfigurationTimeOuts.VAC_DEFAULT_TIMEOUT
        val vacParameters = getVamParams(
                userMetadata,
                sessionData,
                isLive,
                isScrubberShowing,
                isPlayingOffline,
                assetMetadata,
                variant,
                programId,
                serviceKey,
                assetType,
                isPlayingAd,
        )

        // The URL is baseUrl with the path appended directly, so a base ending in a slash gives a
        // doubled slash. Properties.encodeToMap flattens the serializable parameters into a
        // string-keyed map.
        val request = Request(
                url = "$baseUrl$vacPath",
                method = HttpMethod.get,
                requestData = Properties.encodeToMap(VAMParameters.serializer(), vacParameters),
                timeoutMs = vacTimeOut,
        )

        try {
            // getOrThrow rethrows a failed Result, which the catch below reports with a null
            // status.
            val httpResponse = networkApi.call(request).getOrThrow()

            when {
                // An empty body counts as 204 even under status 200. Because this branch is
                // checked first, a 500 with an empty body is also reported here as 204 with the
                // description coppa.
                httpResponse.httpResponseCode == 204 || httpResponse.response.isEmpty() -> {
                    onAdBreakRequestError("204 No content", 204, "coppa")
                }

                // Any other non-200 status, for example 302 with a body, is reported with that
                // body as the message.
                httpResponse.httpResponseCode != 200 -> {
                    onAdBreakRequestError("${httpResponse.response}", httpResponse.httpResponseCode, "vam")
                }
            }

            // This is reached only for status 200 with a non-empty body. A decoding failure is not
            // an AdBreakRequestError, so it lands in the catch block and is reported as vam.
            val vacResponse: VideoAdsConfigurationResponse = ResourcePool.jsonParser()
                    .decodeFromString(VideoAdsConfigurationResponse.serializer(), httpResponse.response)

            addonManagerDelegate?.get()?.onVamSuccess(vacResponse)
            return vacResponse
        } catch (e: Throwable) {
            // Errors raised by the branches above have already been reported, so they are rethrown
            // unchanged to avoid reporting them twice.
            if (e is AdBreakRequestError || e is CancellationException) {
                throw e
            } else {
                // The message falls back to "Error" when the throwable has none.
                onAdBreakRequestError("${e.message ?: "Error"}", null, "vam")
            }
        }
    }

    /**
     * The Nothing return type lets the when branches and the catch block end without producing a
     * value. The failover report comes first, then onVamError, then the throw.
     */
    private fun onAdBreakRequestError(message: String, statusCode: Int?, description: String): Nothing {
        val error = AdBreakRequestError(message, statusCode)
        reportAdsFailoverError(description)
        addonManagerDelegate?.get()?.onVamError(error)
        throw error
    }

    /**
     * The same description goes to the delegate as a failover reason and to the dispatcher inside
     * an AddonLoadingError. The dispatcher is not held weakly, so it always receives the error.
     */
    private fun reportAdsFailoverError(description: String?) {
        addonManagerDelegate?.get()?.onAdFailoverReason(code = "ADS_FAILOVER", message = description)
        addonErrorDispatcher.sendAddonError(
                error = AddonLoadingError(
                        addonLoadingName = args.addonName,
                        exception = AddonException(
                                code = "ADS_FAILOVER",
                                message = description,
                        )
                )
        )
    }

    companion object {
        private const val vacPath = "/freewheel-params"
    }
}
