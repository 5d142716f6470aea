/*
 * Provider interface that resolves an ad service and a bootstrap URL from user, session, asset and
 * playout data, a service factory, three strings and nine boolean flags. The method has the shape
 * of a Kotlin suspend function: it takes a Continuation last and returns Object, which is either
 * the result or the coroutine suspension marker.
 */
package com.sky.core.player.sdk.addon.mediaTailor.provider;

import com.sky.core.player.addon.common.metadata.AssetMetadata;
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData;
import com.sky.core.player.addon.common.session.UserMetadata;
import com.sky.core.player.addon.common.videoAdsConfiguration.SessionData;
import com.sky.core.player.sdk.addon.mediaTailor.MediaTailorAdvertServiceFactory;

import kotlin.coroutines.Continuation;

public interface MediaTailorServiceProvider {
    Object getServiceAndBootstrapUrl(UserMetadata userMetadata, SessionData sessionData, AssetMetadata assetMetadata, CommonPlayoutResponseData commonPlayoutResponseData, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, MediaTailorAdvertServiceFactory mediaTailorAdvertServiceFactory, String value1, String value2, String value3, boolean flag7, boolean flag8, boolean flag9, Continuation continuation);
}
