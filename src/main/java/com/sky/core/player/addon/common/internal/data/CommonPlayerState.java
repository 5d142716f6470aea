/*
 * Lists the five player states an addon can observe, from STOPPED through UNKNOWN.
 */
package com.sky.core.player.addon.common.internal.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CommonPlayerState {
    STOPPED,
    PLAYING,
    BUFFERING,
    PAUSED,
    UNKNOWN;

    private static final EnumEntries<CommonPlayerState> ENTRIES = EnumEntriesKt.enumEntries(values());
}
