/*
 * Keys of the metadata sent to Adobe media tracking, grouped by what they describe. The enums
 * were carried as separate files named after their binary names (AdobeMediaMetadataKey$VideoInfo and
 * so on); they are nested here, where callers look for them (AdobeMediaMetadataKey.VideoInfo).
 */
package com.sky.core.player.sdk.addon.adobe;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public final class AdobeMediaMetadataKey {
    private AdobeMediaMetadataKey() {
    }

    /*
     * Enumerates advert metadata fields, each holding the literal key string under which its value is
     * reported and exposing it through getKey.
     */
    public enum Advert {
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

        private Advert(String str) {
            this.key = str;
        }

        public final String getKey() {
            return this.key;
        }
    }

    /*
     * Enumerates application-info metadata fields and maps each constant to its fixed key string,
     * which getKey returns.
     */
    public enum AppInfo {
        Name("appName"),
        Version("appVersion"),
        Platform("platform");

        /**
         * Built once from values(), so entry order matches declaration order.
         */
        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
        private final String key;

        private AppInfo(String str) {
            this.key = str;
        }

        public final String getKey() {
            return this.key;
        }
    }

    /*
     * Enum with a single constant naming the playhead metadata key; getKey returns the literal string.
     */
    public enum PlaybackInfo {
        Playhead("playhead");

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
        /**
         * Set once in the constructor and never changed.
         */
        private final String key;

        private PlaybackInfo(String str) {
            this.key = str;
        }

        public final String getKey() {
            return this.key;
        }
    }

    /*
     * Enumerates player-identity metadata fields and maps each one to its literal key string, which
     * getKey returns.
     */
    public enum PlayerInfo {
        PlayerName("playerName"),
        PlayerVersion("playerVersion");

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
        /**
         * Fixed per constant at construction, so every read returns the same string.
         */
        private final String key;

        private PlayerInfo(String str) {
            this.key = str;
        }

        public final String getKey() {
            return this.key;
        }
    }

    /*
     * Enumerates user-identifier metadata fields, each mapped to an all-lowercase key string that
     * getKey returns.
     */
    public enum User {
        /**
         * Key strings are compared exactly, so case matters when matching them.
         */
        TrackingID("trackingid"),
        PersonaId("personaid");

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
        private final String key;

        private User(String str) {
            this.key = str;
        }

        public final String getKey() {
            return this.key;
        }
    }

    /*
     * Enumerates the date and time fields reported for a video, each mapped to a literal key string.
     */
    public enum VideoDate {
        Date("videodate"),
        Day("videoday"),
        Hour("videohour"),
        Minute("videominute"),
        /**
         * Only this key is camel-cased; the other four are all lowercase.
         */
        TimeZone("videoTimeZone");

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
        private final String key;

        private VideoDate(String str) {
            this.key = str;
        }

        public final String getKey() {
            return this.key;
        }
    }

    /*
     * Enumerates video-description metadata fields and maps each constant to the literal key string
     * that getKey returns. The keys mix all-lowercase, camel-case and dotted forms, so each must be
     * copied exactly rather than derived from the constant's name.
     */
    public enum VideoInfo {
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

        private VideoInfo(String str) {
            this.key = str;
        }

        public final String getKey() {
            return this.key;
        }
    }
}
