/*
 * Enumerates advert metadata fields, each holding the literal key string under which its value is
 * reported and exposing it through getKey.
 */
package com.sky.core.player.sdk.addon.adobe;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AdobeMediaMetadataKey$Advert {
    Advertiser("a.media.ad.advertiser"),
    AdvertPlayerName("a.media.ad.playerName"),
    CreativeId("a.media.ad.creative"),
    CreativeName("a.media.ad.creativeName"),
    /**
     * This is the same key string as AdobeMediaMetadataKey$VideoInfo.DMP.
     */
    DMP("opt.dmp");

    /**
     * Built once from values(), in declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String key;

    private AdobeMediaMetadataKey$Advert(String str) {
        this.key = str;
    }

    public final String getKey() {
        return this.key;
    }
}
