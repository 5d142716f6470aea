/*
 * Keys of the metadata sent to Adobe media tracking, grouped by what they describe. The enums
 * were carried as separate files named after their binary names (AdobeOneAppMediaMetadataKey$VideoInfo and
 * so on); they are nested here, where callers look for them (AdobeOneAppMediaMetadataKey.VideoInfo).
 */
package com.sky.core.player.sdk.addon.adobe.oneapp;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public final class AdobeOneAppMediaMetadataKey {
    private AdobeOneAppMediaMetadataKey() {
    }

    /*
     * Enumerates advert and media metadata fields, each mapped to a dotted key string that getKey
     * returns.
     */
    public enum Advert {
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

        private Advert(String str) {
            this.key = str;
        }

        public final String getKey() {
            return this.key;
        }
    }

    /*
     * Enumerates application-info metadata fields, mapping each one to an all-lowercase key string.
     */
    public enum AppInfo {
        VideoApp("videoapp"),
        VideoPlatform("videoplatform");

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
     * Enumerates video-description metadata fields, each mapped to an all-lowercase key string that
     * getKey returns.
     */
    public enum VideoInfo {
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

        private VideoInfo(String str) {
            this.key = str;
        }

        public final String getKey() {
            return this.key;
        }
    }
}
