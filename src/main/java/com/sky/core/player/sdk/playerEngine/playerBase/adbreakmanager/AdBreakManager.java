/*
 * Contract for a component that receives ad breaks, returns them on request and clears them.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager;

import java.util.List;

// Filename: AdBreakManager.java
public interface AdBreakManager {

    public void clearAdBreaks();

    List obtainAdBreaks();

    public void onAdBreaksReceived(List adverts);
}
