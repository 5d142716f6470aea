/*
 * Enumerates user-identifier metadata fields, each mapped to an all-lowercase key string that
 * getKey returns.
 */
package com.sky.core.player.sdk.addon.adobe;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AdobeMediaMetadataKey$User {
    /**
     * Key strings are compared exactly, so case matters when matching them.
     */
    TrackingID("trackingid"),
    PersonaId("personaid");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String key;

    private AdobeMediaMetadataKey$User(String str) {
        this.key = str;
    }

    public final String getKey() {
        return this.key;
    }
}
