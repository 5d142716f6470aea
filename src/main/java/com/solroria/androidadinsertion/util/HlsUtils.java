/*
 * Holds static helpers for HLS playlists: finding a segment by time, resolving relative URLs,
 * looking up a URL's language, bitrate or frame rate in a MasterPlaylist, copying encryption-key
 * tags, reading program-date-time values, and extracting SCTE-35 splices and ad cues.
 * Segment-walking methods add up segment durations from zero in whole milliseconds instead of
 * reading each segment's own start time. Two kinds of static state are shared across calls: the
 * SimpleDateFormat instances, and the media-sequence number that checkMediaSequence remembers.
 */
package com.solroria.androidadinsertion.util;

import com.google.android.reexoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.solroria.androidadinsertion.model.AdCue;
import com.solroria.androidadinsertion.model.AdOptions;
import com.solroria.androidadinsertion.model.DAIType;
import com.solroria.androidadinsertion.model.FragmentTag;
import com.solroria.androidadinsertion.model.MasterPlaylist;
import com.solroria.androidadinsertion.model.VideoSource;
import com.solroria.scte35.Decoder;
import com.solroria.scte35.SpliceInfoSection;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import timber.log.Timber;

public class HlsUtils {

    /**
     * Both key constants feed the stitch methods: the prefix finds a segment's own key tags, and
     * the NONE tag is the fallback.
     */
    private static final String HLS_KEY_METHOD_TAG = "#EXT-X-KEY:METHOD";
    private static final String HLS_KEY_METHOD_EMPTY_TAG = "#EXT-X-KEY:METHOD=NONE";

    public static final SimpleDateFormat sdf = makeSdf();

    /**
     * Used by getProgramDateTime when the timestamp contains a '.', so that a fractional second
     * can be read.
     */
    private static final SimpleDateFormat sdfMillis = makeSdfMillis();

    private static SimpleDateFormat makeSdfMillis() {
        SimpleDateFormat customized = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ");
        customized.setTimeZone(TimeZone.getTimeZone("GMT"));
        return customized;
    }

    /**
     * Returns the index of the segment whose [start, start + duration] range in milliseconds
     * contains timeMs, or -1 if timeMs is before the first segment or after the last one. The
     * binary search assumes playlist.segments is sorted by relativeStartTimeUs, and at least one
     * segment is needed.
     */
    public static int getSegmentIndexAtTime(Long timeMs, HlsMediaPlaylist playlist){
        // The probe segment holds only a start time, timeMs converted to microseconds, because the
        // comparator below reads nothing else.
        HlsMediaPlaylist.Segment segment =
                new HlsMediaPlaylist.Segment(null, null, null,
                        0L, -1, timeMs * 1000, null,
                        "nope", "nope", 0L, 0L, false,
                        Collections.emptyList());

        int index =
                Collections.binarySearch(playlist.segments, segment, (o1, o2)
                        -> (Long.compare(o1.relativeStartTimeUs, o2.relativeStartTimeUs)));

        if(index >= 0){
            return index;
        } else {
            // A miss returns -(insertion point) - 1, so negating gives insertion point + 1, which
            // is one past the expected segment. The walks below correct it. For example, with
            // starts 0, 6000 and 12000 ms and timeMs 7000, the search returns -3 and index becomes
            // 3. That is clamped to 2, and because 7000 is before 12000 the index steps back to 1.
            index = -index;
        }

        if(index >= playlist.segments.size()){
            index = playlist.segments.size() - 1;
        }

        HlsMediaPlaylist.Segment segmentBin = playlist.segments.get(index);

        long startTimeMs = segmentBin.relativeStartTimeUs / 1000;
        long durationMs = segmentBin.durationUs / 1000;
        long endTimeMs = startTimeMs + durationMs;

        while (timeMs < startTimeMs) {
            if(index == 0){
                return -1;
            }

            index--;
            HlsMediaPlaylist.Segment s = playlist.segments.get(index);
            startTimeMs = s.relativeStartTimeUs / 1000;
            durationMs = s.durationUs / 1000;
            endTimeMs = startTimeMs + durationMs;
        }

        // A time exactly equal to a segment's end stays with that segment, because the loop
        // advances only when timeMs is strictly greater.
        while(timeMs > endTimeMs){
            if(index == playlist.segments.size() - 1){
                return -1;
            }

            index++;
            HlsMediaPlaylist.Segment s = playlist.segments.get(index);
            startTimeMs = s.relativeStartTimeUs / 1000;
            durationMs = s.durationUs / 1000;
            endTimeMs = startTimeMs + durationMs;
        }

        return index;
    }

    public static boolean isSubtitleUrl(String urlString) {
        return urlString.contains(".webvtt") || urlString.contains(".vtt");
    }

    public static boolean isPlaylistUrl(String urlString) {
        return urlString.contains(".m3u8");
    }

    public static boolean isSubtitlesPlaylist(String content) {
        return isSubtitleUrl(content);
    }

    /**
     * Returns the path up to but not including its last '/'. For example "/a/b/index.m3u8" gives
     * "/a/b". An empty path has no '/', so substring(0, -1) throws.
     */
    public static String pathPart(URL url) {
        String pathParts = url.getPath();

        int endIndex = pathParts.lastIndexOf('/');

        return pathParts.substring(0, endIndex);
    }

    /**
     * Keeps only the protocol, the host and a port given explicitly, dropping the path, query and
     * fragment. A malformed URL is rethrown as a RuntimeException.
     */
    public static String baseUrl(String urlString) {
        try {
            URL masterUrl = new URL(urlString);

            // The port is kept when present, so URLs on non-default ports resolve correctly.
            return masterUrl.getProtocol() + "://" + masterUrl.getHost()
                    + (masterUrl.getPort() != -1 ? ":" + masterUrl.getPort() : "");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String pathUrl(String urlString) {
        try {
            URL masterUrl = new URL(urlString);
            String pathPart = pathPart(masterUrl);
            String baseUrl = masterUrl.getProtocol() + "://" + masterUrl.getHost()
                    + (masterUrl.getPort() != -1 ? ":" + masterUrl.getPort() : "") + pathPart + "/";
            return baseUrl;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Resolves a URL in three cases. A URL that already starts with "http" is returned unchanged.
     * A URL starting with "/" is joined to the master's protocol and host. Any other URL is joined
     * to the master's directory. A null relativeUrl ends in the catch and yields "". A master URL
     * that cannot be parsed leaves relativeUrl unchanged.
     */
    public static String getAbsoluteUrl(String playlistMasterUrl, String relativeUrl) {
        String returnUrl = relativeUrl != null ? relativeUrl : "";
        try {
            if (relativeUrl.startsWith("http")) {
                // OK
            } else if (relativeUrl.startsWith("/")) {
                returnUrl = baseUrl(playlistMasterUrl) + returnUrl;
            } else {
                // TODO: validate content
                returnUrl = pathUrl(playlistMasterUrl) + returnUrl;
            }
        } catch (Exception e) {
            // Ignore
        }
        return returnUrl;
    }

    /**
     * Returns the highest bitrate not above the target, falling back to the lowest bitrate when
     * all of them are above it. For example, with {500, 1000, 2000} a target of 1500 gives 1000
     * and a target of 100 gives 500. An empty set throws from Collections.min.
     */
    public static long getClosestBitrate(long targetBitrate, Set<Long> bitrates) {
        long toReturn = Collections.min(bitrates);
        for (Long bitrate : bitrates) {
            if (( bitrate <= targetBitrate && bitrate > toReturn)) {
                toReturn = bitrate;
            }
        }
        return toReturn;
    }

    /**
     * Returns the exact match if there is one, otherwise the first language in the set's iteration
     * order, or null for an empty set.
     */
    public static String getClosestLanguage(String targetLanguage, Set<String> languages) {
        // select the first one in case the language is not found
        String toReturn = null;
        for (String language : languages) {
            if (toReturn == null) {
                toReturn = language;
            }
            if (targetLanguage.equals(language)) {
                toReturn = targetLanguage;
                break;
            }
        }

        return toReturn;
    }

    public static String getLanguageForUrl(String uri, MasterPlaylist masterPlaylist) {
        // default to not set
        String lang = null;
        if (masterPlaylist != null && masterPlaylist.getAudioLanguageUrlMap() != null) {
            for (Map.Entry<String, ArrayList<String>> entry :
                    masterPlaylist.getAudioLanguageUrlMap().entrySet()) {
                // When a URL appears under several languages, the last entry in map iteration
                // order wins.
                if (entry.getValue().contains(uri)) {
                    lang = entry.getKey();
                }
            }
        }

        return lang;
    }

    public static Long getBitrateForUrl(String uri, MasterPlaylist masterPlaylist) {
        Long toReturn = null;
        if (masterPlaylist != null && masterPlaylist.getVideoBitrateUrlMap() != null) {
            for (Map.Entry<Long, ArrayList<String>> entry :
                    masterPlaylist.getVideoBitrateUrlMap().entrySet()) {
                // default to the highest rate if present in multiple rate groups
                if (entry.getValue().contains(uri)
                        && (toReturn == null || toReturn < entry.getKey())) {
                    toReturn = entry.getKey();
                }
            }
        }

        return toReturn;
    }

    public static boolean isMaster(String content) {
        return content.contains("#EXT-X-STREAM-INF");
    }

    /**
     * Unlike the two lookups above, this one does not check whether the frame-rate map is null.
     * When the URL appears under several frame rates, the last match wins.
     */
    public static Float getFrameRateForUrl(String uri, MasterPlaylist masterPlaylist) {
        Float toReturn = null;
        if (masterPlaylist != null) {
            for (Map.Entry<Float, ArrayList<String>> entry :
                    masterPlaylist.getVideoFramerateUrlMap().entrySet()) {
                if (entry.getValue().contains(uri)) {
                    toReturn = entry.getKey();
                }
            }
        }

        return toReturn;
    }

    /**
     * Shared by every call and every playlist. It stays at the first EXT-X-MEDIA-SEQUENCE value
     * ever read, and -1 means no value has been read yet.
     */
    private static int mediaSequenceInt = -1;

    /**
     * The first call only records the sequence number and returns false. Later calls return true
     * once a playlist's sequence differs from that first value. A number that cannot be parsed is
     * logged and gives false.
     */
    public static boolean checkMediaSequence(String content) {
        boolean toReturn = false;

        BufferedReader br = new BufferedReader(new StringReader(content));

        String line;
        try {
            while ((line = br.readLine()) != null) {
                if (line.contains("EXT-X-MEDIA-SEQUENCE")) {
                    int startIndex = line.indexOf(":");
                    int endIndex = line.length();
                    String mediaText = line.substring(startIndex + 1, endIndex);
                    if (mediaSequenceInt == -1) {
                        mediaSequenceInt = Integer.parseInt(mediaText);
                        break;
                    } else {
                        int newSequence = Integer.parseInt(mediaText);
                        if (mediaSequenceInt != newSequence) {
                            toReturn = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Ignore
            Timber.tag("RE")
                    .e(e, "There was a problem checking for a different media sequence");
        }

        return toReturn;
    }

    /*
     * Stitch the EXT-X-KEY entry to each media playlist based upon the fragment segment info
     * - always include an EXT-X-KEY for segments
     * - EXT-X-KEY - #EXT-X-KEY:METHOD=NONE
     * - include any tags prefixed with #EXT-X-KEY:METHOD if available
     */
    public static void stitchKeyTagList(List<String> playlist,
                                        HlsMediaPlaylist.Segment frag) {
        boolean keyFound = false;


        if (frag.fullSegmentEncryptionKeyUri == null
                || frag.fullSegmentEncryptionKeyUri.isEmpty()) {
            playlist.add(HLS_KEY_METHOD_EMPTY_TAG);
        } else {
            for (String row : frag.tags) {
                if (row.contains(HLS_KEY_METHOD_TAG)) {
                    playlist.add(row);
                    keyFound = true;
                }
            }

            // no KEY assoc with fragment, add this
            if (!keyFound ) {
                playlist.add(HLS_KEY_METHOD_EMPTY_TAG);
            }
        }
    }

    /**
     * Works the same way as stitchKeyTagList but appends to one StringBuilder without line
     * separators, so the caller has to add any newline around the tag.
     */
    public static void stitchKeyTagString(StringBuilder playlist,
                                          HlsMediaPlaylist.Segment frag) {
        boolean keyFound = false;


        if (frag.fullSegmentEncryptionKeyUri == null
                || frag.fullSegmentEncryptionKeyUri.isEmpty()) {
            playlist.append(HLS_KEY_METHOD_EMPTY_TAG);
        } else {
            for (String row : frag.tags) {
                if (row.contains(HLS_KEY_METHOD_TAG)) {
                    playlist.append(row);
                    keyFound = true;
                }
            }

            // no KEY assoc with fragment, add this
            if (!keyFound ) {
                playlist.append(HLS_KEY_METHOD_EMPTY_TAG);
            }
        }
    }

    /*
     * Counts the non-tag lines that follow an #EXT-X-DISCONTINUITY tag
     */
    public static int countDiscontinuities(String content) {
        int count = 0;

        // Lines are split on "\n" only and compared exactly, so a trailing "\r" stops a
        // discontinuity tag from matching. A blank line counts as a non-tag line and uses up a
        // pending discontinuity. For example, a discontinuity tag, an "#EXTINF" line and then a
        // URI counts as 1. Two discontinuity tags before one URI also count as 1.
        String[] tags = content.split("\n");
        // add all discontinuities
        boolean nextLineDiscontinuity = false;
        for (String tag : tags) {
            if (!tag.startsWith("#")) {
                if (nextLineDiscontinuity) {
                    count++;
                }

                nextLineDiscontinuity = false;
            } else if (tag.equals("#EXT-X-DISCONTINUITY")) {
                nextLineDiscontinuity = true;
            }
        }

        return count;
    }

    public static final SimpleDateFormat makeSdf(){
        // The ZZZ pattern expects an RFC 822 offset such as +0000; getProgramDateTime maps a
        // trailing 'Z' to it and uses a millisecond pattern when the value has a fraction.
        String EXT_X_PROGRAM_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZ";
        SimpleDateFormat customized =
                new SimpleDateFormat(EXT_X_PROGRAM_DATE_TIME_FORMAT);
        customized.setTimeZone(TimeZone.getTimeZone("GMT"));
        return customized;
    }

    /**
     * Returns the first tag in list order that parses as a date, or -1 if none does. Any tag whose
     * text after the first ':' parses as a date is accepted, whatever its name.
     */
    public static long getProgramDateTime(List<String> tags) {
        long toReturn = -1;

        for (String tag :
                tags) {
            toReturn = getProgramDateTime(tag);
            if (toReturn != -1) {
                break;
            }
        }

        return toReturn;
    }

    /**
     * Takes the text after the first ':' and turns a trailing 'Z' into "+0000" for the ZZZ
     * patterns. It chooses the millisecond pattern when a '.' is present. A tag without ':' is
     * parsed whole and fails, and any failure gives -1.
     */
    public static long getProgramDateTime(String tag) {
        long value;

        try {
            int startIndex = tag.indexOf(":");
            int endIndex = tag.length();
            StringBuilder stringBuilder = new StringBuilder(tag.substring(startIndex + 1, endIndex));
            String text = stringBuilder.toString().trim();
            if (text.endsWith("Z")) {
                text = text.substring(0, text.length() - 1) + "+0000";
            }
            value = (text.indexOf('.') >= 0 ? sdfMillis : sdf).parse(text).getTime();
        } catch (Exception e) {
            value = -1;
        }

        return value;
    }

    public static List<SpliceInfoSection> getAllSplices(String content) {
        List<SpliceInfoSection> toReturn = new ArrayList<>();
        String[] tags = content.split("\n");
        for (String tag : tags) {
            if (tag.startsWith(FragmentTag.SCTE35.getTag())) {
                // indexOf returns -1 when there is no CUE attribute, which makes startIndex 4. The
                // check for at least 5 screens that case out. An attribute with no closing quote
                // is skipped as well.
                int startIndex = tag.indexOf("CUE=\"") + 5;
                if (startIndex >= 5) {
                    int endIndex = tag.indexOf('"', startIndex);
                    if (endIndex >= 0) {
                        String scte35String = tag.substring(startIndex, endIndex);
                        // Base64 or SCTE-35 decoding errors are not caught here and reach the
                        // caller.
                        toReturn.add(Decoder.base64Decoder(scte35String).getSpliceInfoSection());
                    }
                }
            }
        }
        return toReturn;
    }

    /**
     * Each segment's tags are passed with the running start time in milliseconds: the sum of the
     * earlier segments' durations, each truncated to whole milliseconds.
     */
    public static List<ScteTagInfo> getAllSplices(HlsMediaPlaylist playlist, List<ScteMessageAdType> adTypes) {
        List<ScteTagInfo> tagInfos = new ArrayList<>();
        long currentSegmentTime = 0L;
        for(HlsMediaPlaylist.Segment seg : playlist.segments){
            TagSet tagSet = new TagSet(seg.tags, currentSegmentTime, adTypes);
            tagInfos.addAll(tagSet.getSplices());
            currentSegmentTime += seg.durationUs/1000;
        }

        return tagInfos;
    }

    /**
     * The returned array always begins with a synthetic preroll cue with id "-1", start 0,
     * duration 0 and count 0. One cue follows for each segment whose TagSet is an ad cue, passes
     * the DAI filter and produces a value.
     */
    public static AdCue[] getAllAdCues(HlsMediaPlaylist playlist, AdOptions adOptions, VideoSource videoSource, DAIType daiType, List<ScteMessageAdType> adTypes) {
        List<AdCue> adCues = new ArrayList<>();
        int cueCount = 0;

        AdCue prerollAdCue = new AdCue();
        prerollAdCue.setId("-1");
        prerollAdCue.setDuration(0L);
        prerollAdCue.setCaid(null);
        prerollAdCue.setStartTime(0L);
        prerollAdCue.setPreroll(true);
        prerollAdCue.setCount(cueCount);
        prerollAdCue.setAdOptions(adOptions);
        prerollAdCue.setVideoSource(videoSource);
        adCues.add(prerollAdCue);


        long currentSegmentTime = 0L;

        for(HlsMediaPlaylist.Segment seg : playlist.segments){
            TagSet tagSet = new TagSet(seg.tags, currentSegmentTime, adTypes);

            if(tagSet.isAdCue() && tagSet.passesDaiFilter(daiType)){
                // cueCount is incremented before the call, so a segment that yields no cue still
                // uses up a number and the counts can skip values.
                Optional<AdCue> adCueOptional = tagSet.toAdCue(adOptions, currentSegmentTime, ++cueCount);
                if(adCueOptional.isPresent()) {
                    AdCue adCue = adCueOptional.get();
                    // The cue's start time is always reset to the running segment time, whatever
                    // toAdCue set.
                    adCue.setStartTime(currentSegmentTime);
                    adCues.add(adCue);
                }
            }

            currentSegmentTime += seg.durationUs/1000;
        }

        return adCues.toArray(new AdCue[adCues.size()]);
    }

    /**
     * Returns the first segment at which the running total, in whole seconds, reaches the
     * requested second, or -1 if the playlist is shorter. The running total currSec is kept in
     * milliseconds, and integer division truncates it to seconds. For example, with 6-second
     * segments and seconds = 10, the totals are 6 and then 12, so the result is 1. Zero or a
     * negative value gives 0 when any segment exists.
     */
    public static int getIndexOfSegmentAtSeconds(HlsMediaPlaylist playlist, long seconds) {
        List<HlsMediaPlaylist.Segment> segments = playlist.segments;
        long currSec = 0L;
        for(int i = 0; i < segments.size(); i++){
            currSec += segments.get(i).durationUs/1000;
            if(currSec/1000 >= seconds){
                return i;
            }
        }

        return -1;
    }

    /**
     * Each duration is truncated to whole milliseconds before being converted to seconds. For
     * example 6006500 µs counts as 6.006 s.
     */
    public static double getDuration(List<HlsMediaPlaylist.Segment> segments){
        double toReturn = 0d;
        for(HlsMediaPlaylist.Segment segment : segments){
            toReturn += ((segment.durationUs/1000)/1000d);
        }

        return toReturn;
    }
}
