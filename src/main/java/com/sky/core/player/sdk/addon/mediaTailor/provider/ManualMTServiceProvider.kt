/*
 * Supplies a manually configured advert service together with the URL its tracking starts from.
 * The configuration passed to the constructor is not kept. Each call requires user data and builds
 * a new service through the supplied factory from plain bootstrap parameters and the caller's
 * flags. It pairs that service with an https URL built from the tracking host name.
 */
package com.sky.core.player.sdk.addon.mediaTailor.provider

import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.addon.common.internal.di.AddonInjector
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.addon.common.videoAdsConfiguration.SessionData
import com.sky.core.player.sdk.addon.mediaTailor.MediaTailorAdvertServiceFactory
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorServiceProviderData
import com.sky.core.player.sdk.addon.mediaTailor.bootstrap.PeacockMTBootstrapParametersBuilder

import org.kodein.di.instance

internal class ManualMTServiceProvider(
  configuration: SSAIConfiguration.MediaTailor.ManualMediaTailor,
  private val injector: AddonInjector
) : MediaTailorServiceProvider {

  override suspend fun getServiceAndBootstrapUrl(
    userData: UserMetadata?,
    sessionData: SessionData?,
    assetData: AssetMetadata?,
    playoutData: CommonPlayoutResponseData,
    canReturnServiceWhenDisabled: Boolean,
    canStreamVideoAds: Boolean,
    canDoMoreFrequentPings: Boolean,
    canUseApiGateway: Boolean,
    canUseSsoKey: Boolean,
    canUsePublisherId: Boolean,
    serviceFactory: MediaTailorAdvertServiceFactory,
    serviceInitialisationTrelliseUrl: String?,
    publisherId: String?,
    trackingHostName: String?,
    disableCsaiAds: Boolean,
    isAddonDisabled: Boolean,
    useMockBaseUrl: Boolean
  ): MediaTailorServiceProviderData {
    // User data is mandatory here, so a null value throws instead of yielding a null result.
    val nonNullUserData = userData ?: throw IllegalStateException("Client data was not provided to MediaTailor")
    // Delegated resolution is lazy, so the injector lookup happens when the value is first read in
    // the create call below, and a missing binding fails at that point.
    val appConfiguration: AppConfiguration by injector.instance()
    // The bootstrap URL is only the https scheme put in front of trackingHostName, with no path
    // added.
    val bootstrapUrl = "https://$trackingHostName"
    // This version's factory builds the service from bootstrap parameters and the provider's flags
    // (in MediaTailorServiceProvider's order), not from the user, session and app data.
    return MediaTailorServiceProviderData(
      serviceFactory.createService(
        PeacockMTBootstrapParametersBuilder(null, emptyMap(), mapOf("mode" to "OFF")).build(),
        canReturnServiceWhenDisabled, canUsePublisherId, canStreamVideoAds, canDoMoreFrequentPings, isAddonDisabled,
      ),
      bootstrapUrl
    )
  }
}
