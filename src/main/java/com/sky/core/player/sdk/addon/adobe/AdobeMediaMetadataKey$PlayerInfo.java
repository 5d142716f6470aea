/*
 * Enumerates player-identity metadata fields and maps each one to its literal key string, which
 * getKey returns.
 */
package com.sky.core.player.sdk.addon.adobe;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AdobeMediaMetadataKey$PlayerInfo {
    PlayerName("playerName"),
    PlayerVersion("playerVersion");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * Fixed per constant at construction, so every read returns the same string.
     */
    private final String key;

    private AdobeMediaMetadataKey$PlayerInfo(String str) {
        this.key = str;
    }

    public final String getKey() {
        return this.key;
    }
}
