/*
 * Contract for a component that receives ad breaks, returns them on request and clears them.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager;

import com.sky.core.player.addon.common.ads.AdBreakData;

import java.util.List;

// Filename: AdBreakManager.java
public interface AdBreakManager {

    public void clearAdBreaks();

    List<AdBreakData> obtainAdBreaks();

    public void onAdBreaksReceived(List<AdBreakData> adverts);
}
