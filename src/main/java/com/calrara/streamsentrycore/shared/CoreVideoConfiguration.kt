/*
 * Builds the player SDK configuration from a StreamSentry configuration and starts the CoreSDK
 * singleton, sending the outcome to three caller callbacks. initCoreSdk first validates the
 * configuration. It then assembles a Configuration from client data, application data, buffering
 * and player-controller settings, an HTTP client, analytics add-ons and optional ad settings,
 * registers it, and only then initialises. DRM failures delivered through the Completable go to
 * the error manager before they reach the caller. Analytics add-ons other than Adobe are included
 * only when their sub-configuration is present.
 */
package com.calrara.streamsentrycore.shared

import android.content.Context
import android.util.Log

import com.calrara.streamsentrycore.ads.SSAIConfigurationProviderImpl
import com.calrara.streamsentrycore.config.AnalyticsConfig
import com.calrara.streamsentrycore.config.StreamSentryConfiguration
import com.calrara.streamsentrycore.error.SSErrorManager
import com.calrara.streamsentrycore.util.VPIP
import com.calrara.streamsentrycore.util.getPackageInfoCompat
import com.calrara.streamsentrycore.util.getVersionCodeCompat
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.sdk.addon.adobe.AdobeMediaConfiguration
import com.sky.core.player.sdk.addon.comScore.ComScoreConfiguration
import com.sky.core.player.sdk.addon.nielsen.NielsenConfiguration
import com.sky.core.player.sdk.addon.openMeasurement.OpenMeasurementConfiguration
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.DrmSecurityLevelMode
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.data.ApplicationData
import com.sky.core.player.sdk.data.ClientInformation
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.LoggingConfiguration
import com.sky.core.player.sdk.data.Proposition
import com.sky.core.player.sdk.data.VacConfiguration
import com.sky.core.player.sdk.exception.DrmError
import com.sky.core.player.sdk.exception.FrameworkError
import com.sky.core.player.sdk.playerController.PlayerControllerManager

import okhttp3.OkHttpClient

abstract class CoreVideoConfiguration {

    companion object {
        fun initCoreSdk(
            context: Context,
            vpip: VPIP,
            streamSentryConfiguration: StreamSentryConfiguration,
            adobeAppId: String,
            loggingConfiguration: LoggingConfiguration,
            callbackInitializationSuccess: () -> Unit,
            callbackInitializationFailed: (FrameworkError) -> Unit,
            callbackDRMInitializationFailed: (DrmError) -> Unit
        ) {
            // An uninitialised configuration stops here. The failure callback has already fired,
            // and nothing is registered or initialised.
            if (checkSSConfigValidity(streamSentryConfiguration, callbackInitializationFailed))
            {
                val sdkConfiguration = getAddonsOnConfiguration(
                    context,
                    streamSentryConfiguration,
                    adobeAppId,
                    loggingConfiguration
                )
                // Registration sits outside the try, so any exception it throws is not turned into
                // a callback and propagates to the caller.
                CoreSDK.get().register(sdkConfiguration, context, vpip)

                // Only a FrameworkError or DrmError thrown synchronously by initialise is caught,
                // and it goes straight to the callbacks. A DrmError thrown here is therefore not
                // reported to SSErrorManager, unlike one delivered through the Completable.
                try {
                    //Use callbacks on initialise to get any failures in initialisation
                    CoreSDK.get().initialise (
                        Completable(
                            { callbackInitializationSuccess() },
                            { error ->
                                // Completable reports any Throwable; only a DrmError is a DRM failure.
                                if (error is DrmError) showDrmInitializationError(error, callbackDRMInitializationFailed)
                                else callbackInitializationFailed(error as? FrameworkError ?: FrameworkError("CVSDK Init error", error.message))
                            }
                        )
                    )
                } catch (fe: FrameworkError) {
                    callbackInitializationFailed(fe)
                } catch (de: DrmError) {
                    callbackDRMInitializationFailed(de)
                }
            }
        }

        /**
         * Receives the threshold event from the PlayerControllerManager configured in
         * getAddonsOnConfiguration, and only logs it at debug level.
         */
        private class PlayerControllerListener : PlayerControllerManager.Listener {
            companion object {
                private val TAG = "CoreVideoConfig"
            }

            override fun onThresholdReached(activeControllers: List<PlayerControllerManager.Data>) {
                Log.d(PlayerControllerListener.TAG, "PlayerController threshold reached")
            }
        }

        internal fun showDrmInitializationError(
            error: DrmError,
            callbackDRMInitializationFailed: (DrmError) -> Unit
        ) {
            // The error is reported before the callback runs, so the report is made even if the
            // callback throws.
            SSErrorManager.sendErrorDRMInit(
                error.stackTraceToString(),
                error.message,
                error.errorCode
            )

            callbackDRMInitializationFailed(error)

        }

        /**
         * Client identity and the DRM level are passed through the constructor. The remaining
         * fields are set inside apply, so the expression yields the finished Configuration.
         */
        private fun getAddonsOnConfiguration(
            context: Context,
            configuration: StreamSentryConfiguration,
            adobeAppId: String,
            loggingConfiguration: LoggingConfiguration
        ) = Configuration(
            clientInformation = ClientInformation(
                userId = "provider",
                proposition = Proposition.OneApp,
                countryIso = "US"
            ),
            drmSecurityLevelModeOverride = DrmSecurityLevelMode.USE_MAX_DEVICE_LEVEL,
            loggingConfiguration = loggingConfiguration
        ).apply {
            clientName = configuration.cvsdk.clientName

            applicationData = getApplicationData(context, configuration)

            // Zero is passed as the SDK-wide buffering limit, while the player-controller manager
            // gets its own limit below.
            bufferingLimitInMilliseconds = 0

            // PlayerControllerListener is attached here, so reaching this manager's limit produces
            // only a debug log.
            playerControllerManagerConfig = PlayerControllerManager.Config(
                maxThreshold = 1,
                listener = PlayerControllerListener()
            )
            okHttpClient = getOkHttpClient()

            addonConfigurations = getAddonsConfigurationList(
                config = configuration.cvsdk.analytics,
                context = context,
                adobeAppId = adobeAppId
            )

            // This form of Configuration has no display-addons setting (sessions carry it as
            // SessionOptions.displayAddonsConfigurationOverride), so none is set here.

            // Ad support is optional. When cvsdk.ads is null, neither the VAC nor the SSAI
            // settings are assigned, and Configuration keeps its own values for them.
            configuration.cvsdk.ads?.also { ads ->
                vacConfiguration = VacConfiguration(ads.vacBaseUrl, "StreamSentry")
                ssaiConfigurationProvider = SSAIConfigurationProviderImpl(ads.mediaTailorProxyEndpoint)
            }
        }

        /**
         * Adobe is always first in the list. ComScore, Nielsen and OpenMeasurement follow in that
         * order, each only when its sub-configuration is non-null, so the list holds one to four
         * entries.
         */
        private fun getAddonsConfigurationList(
            config: AnalyticsConfig,
            context: Context,
            adobeAppId: String
        ) = buildList {
            // Adobe (Mandatory)
            add(
                AdobeMediaConfiguration(
                    // This form has no debug-logging switch; downloads are not played here.
                    shouldReportDownloadPlayback = false,
                    adobeAppId = adobeAppId
                )
            )

            // ComScore (Optional)
            config.comscore?.also { comscore ->
                add(
                    ComScoreConfiguration(
                        publisherId = comscore.publisherId,
                        publisherSecret = comscore.publisherSecret
                    )
                )
            }

            // Nielsen (Optional)
            config.nielsen?.also { nielsen ->
                add(
                    NielsenConfiguration(
                        appId = nielsen.appId,
                        sfcode = nielsen.sfCode,
                        customSegment = nielsen.segB,
                        // We use CommonPlaybackType.values().toList() to filter for any playback type.
                        supportedPlaybackTypes = CommonPlaybackType.values().toList()
                    )
                )
            }

            // OpenMeasurement (Optional)
            config.openMeasurement?.also { om ->
                add(
                    getOMConfig(
                        context = context,
                        partnerName = om.partnerName
                    )
                )
            }
        }

        private fun getApplicationData(context: Context, configuration: StreamSentryConfiguration): ApplicationData {
            val packageManager = context.packageManager
            // Flag 0 asks for basic package info, which supplies the version name and version code
            // used below.
            val packageInfo = packageManager.getPackageInfoCompat(context.packageName, 0)
            // A missing ads section yields an empty app name instead of a failure.
            val appName = configuration.cvsdk.ads?.appName ?: ""
            return ApplicationData(
                appName = appName,
                appVersion = packageInfo.versionName,
                appBundle = context.packageName,
                packageVersion = packageInfo.getVersionCodeCompat().toString()
            )
        }

        /**
         * Reads the package info again, separately from getApplicationData, to use the app's
         * version name as the partner version.
         */
        private fun getOMConfig(
            context: Context,
            partnerName: String?
        ): OpenMeasurementConfiguration {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfoCompat(context.packageName, 0)
            return OpenMeasurementConfiguration(
                partnerName = partnerName.orEmpty(),
                playerVersion = packageInfo.versionName.orEmpty()
            )
        }

        private fun getOkHttpClient(): OkHttpClient {
            // Returns a client with OkHttp's default settings; each call builds a new one.
            return OkHttpClient().newBuilder().build()
        }

        private fun checkSSConfigValidity(
            ssConfiguration: StreamSentryConfiguration,
            callbackInitializationFailed: (FrameworkError) -> Unit
        ) : Boolean {
            // Failure is signalled twice, through the callback and through the false return, which
            // makes initCoreSdk stop before registering.
            if (!ssConfiguration.isInitialized()) {
                callbackInitializationFailed(
                    FrameworkError(
                        "SSConfig Error",
                        "Invalid Streamsentry config, fields are not initialized."
                    )
                )
                return false
            }
            return true
        }
    }
}
