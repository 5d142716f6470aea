/*
 * Provider interface that resolves an ad service and a bootstrap URL from user, session, asset and
 * playout data, a service factory, three strings and nine boolean flags. A suspend function (the
 * decompiled Java form took a Continuation last); its parameters carry the names its caller,
 * MediaTailorAddon, passes them by.
 */
package com.sky.core.player.sdk.addon.mediaTailor.provider

import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.addon.common.videoAdsConfiguration.SessionData
import com.sky.core.player.sdk.addon.mediaTailor.MediaTailorAdvertServiceFactory
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorServiceProviderData

internal interface MediaTailorServiceProvider {
    suspend fun getServiceAndBootstrapUrl(
        initialUserMetadata: UserMetadata?,
        sessionData: SessionData?,
        assetMetadata: AssetMetadata?,
        playbackData: CommonPlayoutResponseData,
        isAdsOnPauseRequested: Boolean,
        infiniteDvrWindow: Boolean,
        disablePreInit: Boolean,
        isOffline: Boolean,
        livePrerollRequested: Boolean,
        frameAdsRequested: Boolean,
        advertServiceFactory: MediaTailorAdvertServiceFactory,
        deviceSerialNumber: String?,
        deviceManufacturerName: String?,
        deviceOsVersion: String?,
        isUnknownDrm: Boolean,
        dynamicVamPaginationEnabled: Boolean,
        isRefreshedManifest: Boolean,
    ): MediaTailorServiceProviderData
}
