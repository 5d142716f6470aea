/*
 * Adds lookup of mapped ad breaks to the base ad break contract, either one break by its guid or
 * the whole list.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager;

import com.comcast.helio.ads.AdBreak;
import com.sky.core.player.addon.common.ads.AdBreakData;

import java.util.List;

// Filename: MappingAdBreakManager.java
public interface MappingAdBreakManager extends AdBreakManager {

    AdBreakData obtainMappedAdBreak(String guid);

    List<AdBreak> obtainMappedAdBreaks();
}
