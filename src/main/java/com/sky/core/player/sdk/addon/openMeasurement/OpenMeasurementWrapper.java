/*
 * Wrapper interface over an ad measurement session. initialise takes a configuration plus a
 * partner name and version and returns a boolean result. trackAdStart passes duration, volume, an
 * optional skip offset, the ad id, its position, the views and the verification resources. Later
 * calls report quartiles, pause, resume, skip, buffering, volume changes and screen state, and
 * endSession closes the session.
 */
package com.sky.core.player.sdk.addon.openMeasurement;

import com.sky.core.player.addon.common.ads.AdPositionType;
import com.sky.core.player.addon.common.ads.AdVerificationData;
import com.sky.core.player.addon.common.ads.Quartile;
import com.sky.core.player.addon.common.data.AdvertisingViews;
import com.sky.core.player.addon.common.playout.ScreenState;

import java.util.List;

public interface OpenMeasurementWrapper {
    void endSession();

    boolean initialise(OpenMeasurementConfiguration openMeasurementConfiguration, String partnerName, String partnerVersion);

    void trackAdDidEndBuffering();

    void trackAdDidStartBuffering();

    void trackAdPause();

    void trackAdQuartile(Quartile quartile);

    void trackAdResume();

    void trackAdSkipped();

    void trackAdStart(float duration, float volume, Long skipOffset, String adId, AdPositionType adPositionType, AdvertisingViews advertisingViews, List<AdVerificationData> verificationResources);

    void trackAdVolumeChange(float volume);

    void trackPlayerEventChange(ScreenState screenState);
}
