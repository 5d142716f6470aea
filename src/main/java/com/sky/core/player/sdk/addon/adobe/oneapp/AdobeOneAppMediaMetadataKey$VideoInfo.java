/*
 * Enumerates video-description metadata fields, each mapped to an all-lowercase key string that
 * getKey returns.
 */
package com.sky.core.player.sdk.addon.adobe.oneapp;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AdobeOneAppMediaMetadataKey$VideoInfo {
    VideoGuid("videoguid"),
    VideoAirDate("videoairdate"),
    VideoSubCat1("videosubcat1"),
    VideoSubCat2("videosubcat2"),
    /**
     * Differs from AdobeMediaMetadataKey$VideoInfo.SportCategory's key only in case, so the two
     * enums' keys are not interchangeable.
     */
    VideoSport("videosport"),
    VideoLeague("videoleague"),
    VideoNetwork("videonetwork"),
    VideoScreen("videoscreen"),
    VideoProgram("videoprogram"),
    VideoSeason("videoseason"),
    VideoEpNumber("videoepnumber"),
    VideoTitle("videotitle"),
    VideoCallSign("videocallsign"),
    VideoClipType("videocliptype"),
    VideoMvpd("videomvpd"),
    VideoTmsId("videotmsid"),
    /**
     * Same key string as AdobeMediaMetadataKey$VideoInfo.VideoPvid.
     */
    VideoPvid("videopvid");

    /**
     * Built once from values(), in declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String key;

    private AdobeOneAppMediaMetadataKey$VideoInfo(String str) {
        this.key = str;
    }

    public final String getKey() {
        return this.key;
    }
}
