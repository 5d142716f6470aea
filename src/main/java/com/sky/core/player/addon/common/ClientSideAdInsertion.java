package com.sky.core.player.addon.common;

import com.sky.core.player.addon.common.ads.AdBreakDataHolder;
import com.sky.core.player.addon.common.ads.LiveAdRequestParameters;

import kotlin.coroutines.Continuation;

/**
 * Implement this interface to provide your Client Side Ad Insertion for live.
 */
public interface ClientSideAdInsertion extends AdvertisingAddon {

    /**
     * Used to fetch the CSAI instream ads.
     *
     * @param liveAdRequestParameters parameter object for getInstreamCSAIAds().
     * Returns list of instream ads for live stream.
     */
    Object getInstreamCSAIAds(LiveAdRequestParameters liveAdRequestParameters, Continuation<? super AdBreakDataHolder> continuation);
}
