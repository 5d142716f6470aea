/*
 * Enum with a single constant naming the playhead metadata key; getKey returns the literal string.
 */
package com.sky.core.player.sdk.addon.adobe;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AdobeMediaMetadataKey$PlaybackInfo {
    Playhead("playhead");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * Set once in the constructor and never changed.
     */
    private final String key;

    private AdobeMediaMetadataKey$PlaybackInfo(String str) {
        this.key = str;
    }

    public final String getKey() {
        return this.key;
    }
}
