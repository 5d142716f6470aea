/*
 * Declares how an advertising addon fetches ad breaks, either from a prepared
 * VideoAdsConfiguration response or from user, session, asset and playout data plus app and
 * account details. Both overloads take a coroutine Continuation as the last parameter and return
 * Object.
 */
package com.sky.core.player.addon.common;

import com.sky.core.player.addon.common.ads.AdBreakDataHolder;
import com.sky.core.player.addon.common.ads.AdBreakResponse;
import com.sky.core.player.addon.common.ads.AdListener;
import com.sky.core.player.addon.common.metadata.AssetMetadata;
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData;
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse;
import com.sky.core.player.addon.common.session.UserMetadata;
import com.sky.core.player.addon.common.videoAdsConfiguration.SessionData;

import kotlin.coroutines.Continuation;

public interface AdvertisingAddon extends AdListener {

    /**
     * Fetches ads for the given VideoAdsConfiguration response.
     *
     * @param response VideoAdsConfiguration response.
     *
     * Returns the AdBreakDataHolder; the default implementation returns an empty one.
     */
    Object fetchAds(VideoAdsConfigurationResponse response, Continuation<? super AdBreakDataHolder> continuation);

    /**
     * The flags isLive, lowPrioritySession and oxygen are passed straight through; this overload
     * has no default body in DefaultImpls, so every implementer must supply it.
     */
    Object fetchAds(
            UserMetadata userMetadata,
            SessionData videoMetadata,
            AssetMetadata assetMetadata,
            CommonPlayoutResponseData metadata,
            String vpaid,
            boolean isLive,
            String appName,
            String appVersion,
            String accountId,
            boolean lowPrioritySession,
            boolean oxygen,
            Continuation<? super AdBreakResponse> continuation
    );

    abstract class DefaultImpls {
        /**
         * Ignores the addon, the response and the continuation and returns at once, so no request
         * is made.
         */
        public static Object fetchAds(AdvertisingAddon addon, VideoAdsConfigurationResponse response,
                Continuation<? super AdBreakDataHolder> continuation) {
            return AdBreakDataHolder.Companion.empty();
        }
    }

}
