package com.sky.core.player.addon.common;

import com.sky.core.player.addon.common.ads.ManifestAdData;
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData;

import java.util.List;

import kotlinx.coroutines.Deferred;

/**
 * Implement this interface to provide your Server Side Ad Insertion.
 */
public interface ServerSideAdInsertion extends AdvertisingAddon {

    /**
     * Used to start the SSAI Session and get the SSAI Stream Cdn. This method when called
     * should return a future with the Stream Cdn string as a result of it completing.
     */
    Deferred<CommonPlayoutResponseData> startSessionAndGetSSAIStreamCdnAsync(
            CommonPlayoutResponseData response
    );

    /** Handling the manifest ads when available. */
    void handleManifestAds(List<ManifestAdData> adBreaks, boolean prePlaybackFetch);

}
