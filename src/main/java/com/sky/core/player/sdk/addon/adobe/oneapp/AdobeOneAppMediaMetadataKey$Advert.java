/*
 * Enumerates advert and media metadata fields, each mapped to a dotted key string that getKey
 * returns.
 */
package com.sky.core.player.sdk.addon.adobe.oneapp;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AdobeOneAppMediaMetadataKey$Advert {
    AmediaName("a.media.name"),
    AcontentType("a.contentType"),
    AmediaChannel("a.media.channel"),
    /**
     * Media-level player name; distinct from AmediaAdPlayerName's ad-level key.
     */
    AmediaPlayerName("a.media.playerName"),
    AmediaFriendlyName("a.media.friendlyName"),
    AmediaAdName("a.media.ad.name"),
    AmediaAdFriendlyName("a.media.ad.friendlyName"),
    AmediaAdLength("a.media.ad.length"),
    AmediaAdPodFriendlyName("a.media.ad.podFriendlyName"),
    AmediaAdPosition("a.media.ad.position"),
    AmediaAdPodSecond("a.media.ad.podSecond"),
    /**
     * Same key string as AdobeMediaMetadataKey$Advert.AdvertPlayerName.
     */
    AmediaAdPlayerName("a.media.ad.playerName"),
    AmedianNtwork("a.media.network");

    /**
     * Built once from values(), in declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String key;

    private AdobeOneAppMediaMetadataKey$Advert(String str) {
        this.key = str;
    }

    public final String getKey() {
        return this.key;
    }
}
