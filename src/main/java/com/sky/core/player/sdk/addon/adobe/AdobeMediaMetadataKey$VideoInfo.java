/*
 * Enumerates video-description metadata fields and maps each constant to the literal key string
 * that getKey returns. The keys mix all-lowercase, camel-case and dotted forms, so each must be
 * copied exactly rather than derived from the constant's name.
 */
package com.sky.core.player.sdk.addon.adobe;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AdobeMediaMetadataKey$VideoInfo {
    Gtm("videogtm"),
    SportCategory("videoSport"),
    SportLeague("videoLeague"),
    Network("videoNetwork"),
    Program("videoProgram"),
    SeasonNumber("videoSeason"),
    EpisodeNumber("videoEpisode"),
    EpisodeTitle("videoEpisodeTitle"),
    Status("videostatus"),
    StreamSubType("subtype"),
    Genre("genre"),
    Language("language"),
    VideoLanguage("videolanguage"),
    VideoInitiate("videoinitiate"),
    VideoExperience("videoexperience"),
    VideoPlaylist("videoplaylist"),
    VideoItemNumber("videoitemnumber"),
    VideoCuration("videocuration"),
    VideoSponsor("videosponsor"),
    CoppaApplies("coppa"),
    Channel("channel"),
    Name("name"),
    FirstAirDate("videoFirstAirDate"),
    PublishDate("videoPubDate"),
    StartTime("startTime"),
    StreamType("streamType"),
    MediaId("mediaId"),
    Position("position"),
    Asset("asset"),
    /**
     * This is the only dotted key in this enum, in the same a.media form as the advert keys.
     */
    AdobeAssetId("a.media.asset"),
    Length("length"),
    StreamId("streamid"),
    Screen("screen"),
    /**
     * Same key string as AdobeMediaMetadataKey$Advert.DMP.
     */
    DMP("opt.dmp"),
    ServiceProfileId("serviceProfileid"),
    MvtOptimizely("mvtOptimizely"),
    /**
     * Same key string as AdobeOneAppMediaMetadataKey$VideoInfo.VideoPvid.
     */
    VideoPvid("videopvid");

    /**
     * Built once from values(), in declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String key;

    private AdobeMediaMetadataKey$VideoInfo(String str) {
        this.key = str;
    }

    public final String getKey() {
        return this.key;
    }
}
