/*
 * Extends the mapping ad break contract with live preroll handling: setup data built before
 * playback, the current break and ad pair, position lookup by time, and error and main-asset
 * notifications.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager;

import com.comcast.helio.ads.livepreroll.HelioLivePrerollSetUpData;

import com.sky.core.player.addon.common.ads.AdBreakData;
import com.sky.core.player.addon.common.ads.AdData;

import kotlin.Pair;

// Filename: LivePrerollAdBreakManager.java
public interface LivePrerollAdBreakManager extends MappingAdBreakManager {

    HelioLivePrerollSetUpData generateHelioLivePrerollSetUpDataPrePlayback();

    Pair<AdBreakData, AdData> obtainCurrentAdBreakAndAd();

    LivePrerollAdPosition obtainLivePrerollAdPosition(long currentTimeMs);

    public void onLivePrerollError();

    public void onMainAssetStarting();

    public boolean playingLivePreroll();

    Pair<AdBreakData, AdData> updateCurrentAdBreakAndAd(Pair<String, String> adBreakAndAd);
}
