/*
 * Lists the cue kinds; each constant is given a string equal to its own name, and the entries are
 * cached.
 */
package com.sky.core.player.sdk.cvcue;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CvCueType {
    AdBreak("AdBreak"),
    Ad("Ad"),
    FrameAd("FrameAd"),
    Custom("Custom"),
    LiveAction("LiveAction");

    private static final EnumEntries<CvCueType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    CvCueType(String value) {
    }
}
