/*
 * Defines two shared sentinel values, one ad and one ad break, that other code can assign or
 * compare against instead of using null.
 */
package com.sky.core.player.sdk.shared.utils;

import com.sky.core.player.addon.common.ads.AdBreakData;
import com.sky.core.player.addon.common.ads.AdData;
import com.sky.core.player.addon.common.ads.AdOrigin;
import com.sky.core.player.addon.common.ads.AdPlayerType;
import com.sky.core.player.addon.common.ads.AdPosition;
import com.sky.core.player.addon.common.ads.AdPositionType;
import com.sky.core.player.addon.common.ads.AdSource;
import com.sky.core.player.addon.common.ads.AdStatus;
import com.sky.core.player.addon.common.ads.AdStreamType;
import com.sky.core.player.addon.common.ads.AdType;

import kotlin.collections.CollectionsKt;

// Filename: StitchedUtilsKt.java
public abstract class StitchedUtilsKt {

    // Placeholders standing for "no ad" and "no ad break"; built through Kotlin's default-argument constructors
    static final AdData NON_SET_AD = new AdData("", "", "", 0L, null, null, AdStatus.Unwatched, new AdPosition(0, 0, AdPositionType.MidRoll), null, null, null, null, null, null, null, null, null, null, null, 524080, null);
    /**
     * The placeholder break holds an empty ad list, two zero time values, a mid-roll position at
     * 0, 0, the main player, an in-stream type and an AdOrigin of AdType.CSAI with AdSource.VAM.
     * Being a static final field, it is one instance shared by every user.
     */
    static final AdBreakData.Original NON_SET_AD_BREAK = new AdBreakData.Original("", CollectionsKt.emptyList(), 0L, new AdPosition(0, 0, AdPositionType.MidRoll), AdPlayerType.Main, AdStreamType.InStream, 0L, new AdOrigin(AdType.CSAI, AdSource.VAM), null, false, 768, null);
}
