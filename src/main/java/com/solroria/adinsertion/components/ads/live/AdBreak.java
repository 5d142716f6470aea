/*
 * Holds the media segments of one ad break, grouped per ad for video and audio, alongside flat
 * lists of every segment and the playlist URL each ad group was fetched from. Callers append one
 * group per ad with addSegments or addAudioSegments and add playlist URLs in the same order,
 * because URL resolution maps a flat segment index to its ad group and uses that group's playlist
 * URL as the base. Index lookups walk the per-ad lists, subtracting group sizes, to find the
 * owning ad and the position within it. Resolved absolute URLs are cached strictly in index order.
 * The class also carries break state set by callers: the cue, the resolved cue, the start
 * fragment, a bump counter, a stitch timestamp and an injected flag.
 */
package com.solroria.adinsertion.components.ads.live;

import com.google.android.reexoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.reexoplayer2.source.hls.playlist.HlsPlaylist;
import com.solroria.androidadinsertion.model.AdCue;
import com.solroria.androidadinsertion.model.ResolvedAdCue;
import com.solroria.androidadinsertion.model.vast.Ad;
import com.solroria.androidadinsertion.model.vast.Vast;
import com.solroria.androidadinsertion.util.HlsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class AdBreak {

    /**
     * Per-ad video segment groups; group i is resolved against adPlaylistUrls entry i, so both
     * lists must be filled in the same ad order.
     */
    private List<List<HlsMediaPlaylist.Segment>> individualAdSegments;

    private List<List<HlsMediaPlaylist.Segment>> individualAudioAdSegments = new LinkedList<>();

    /**
     * Concatenation of all video segments in the order they were added; the segmentIndex taken by
     * getUrl and the duration getters is a position in this list.
     */
    private List<HlsMediaPlaylist.Segment> allSegments;

    private List<HlsMediaPlaylist.Segment> allAudioSegments = new LinkedList<>();

    /**
     * Base playlist URLs, one per ad group, indexed by the group number that getAdGroup returns.
     */
    private List<String> adPlaylistUrls;

    private List<String> audioAdPlaylistUrls = new LinkedList<>();

    /**
     * Cache of resolved video URLs that grows only at its end: entry n is stored only when n
     * equals the current size, so it never has gaps.
     */
    private List<String> absoluteUrls;

    private List<String> audioAbsoluteUrls = new LinkedList<>();

    private final int startFragment;

    private AdCue adCue;

    private ResolvedAdCue resolvedAdCue;

    /**
     * Stays null until a caller sets it.
     */
    private Integer updatedStartIndex = null;

    private boolean injected;

    private int bump = 0;

    private long stitchTimestamp = 0;

    /**
     * Starts as an empty map and is replaced wholesale by setSegmentsByManifestUrl, which stores
     * the caller's map by reference.
     */
    private Map<String, List<HlsMediaPlaylist.Segment>> segmentsByAdManifestUrl = new HashMap<>();

    private List<HlsPlaylist> playlists;

    final String adCueId;

    AdBreak(int startFragment, String adCueId) {
        this.individualAdSegments = new LinkedList<>();
        this.adPlaylistUrls = new LinkedList<>();
        this.allSegments = new ArrayList<>();
        this.absoluteUrls = new ArrayList<>();
        this.startFragment = startFragment;
        this.adCueId = adCueId;
    }

    /**
     * @return Unmodifiable list of Ad media segments divided into lists that are each associated with an ad. A single
     * segment will appear in only one ad.
     */
    List<List<HlsMediaPlaylist.Segment>> getIndividualAdSegments() {
        return Collections.unmodifiableList(individualAdSegments);
    }

    List<List<HlsMediaPlaylist.Segment>> getIndividualAudioAdSegments() {
        return Collections.unmodifiableList(individualAudioAdSegments);
    }

    void setPlaylists(List<HlsPlaylist> playlists) {
        this.playlists = playlists;
    }

    List<HlsPlaylist> getPlaylists() {
        return Collections.unmodifiableList(playlists);
    }

    /**
     * Each null step (no resolved cue, no VAST response, no ad list) falls through to a fresh
     * empty list, so callers never receive null.
     */
    List<Ad> getAds() {
        List<Ad> ads;
        ResolvedAdCue resolvedAdCue = this.getResolvedAdCue();
        if (resolvedAdCue != null) {
            Vast vastResponse = resolvedAdCue.getVastResponse();
            if (vastResponse != null) {
                ads = vastResponse.getAds();
                if (ads != null) {
                    return ads;
                }
            }
        }
        return new ArrayList<>(0);
    }

    void setAdCue(AdCue adCue) {
        this.adCue = adCue;
    }

    AdCue getAdCue() {
        return this.adCue;
    }

    void setUpdatedStartIndex(Integer updatedStartIndex) {
        this.updatedStartIndex = updatedStartIndex;
    }

    Integer getUpdatedStartIndex() {
        return this.updatedStartIndex;
    }

    void setInjected(boolean injected) {
        this.injected = injected;
    }

    boolean getInjected() {
        return this.injected;
    }

    void setResolvedAdCue(ResolvedAdCue resolvedAdCue) {
        this.resolvedAdCue = resolvedAdCue;
    }

    ResolvedAdCue getResolvedAdCue() {
        return resolvedAdCue;
    }

    /**
     * @return Number of segments across all Ads
     */
    int getTotalFragmentCount() {
        // Counts only video groups; audio segments are never included.
        int count = 0;
        for (List<HlsMediaPlaylist.Segment> segmentList : individualAdSegments) {
            count += segmentList.size();
        }
        return count;
    }

    /**
     * @return total duration in seconds
     */
    double getTotalDurationSeconds() {
        // Uses the audio segments only when there are no video segments, so a break with both
        // reports the video duration. A 6,006,000 µs segment adds 6.006 seconds.
        double duration = 0;

        List<HlsMediaPlaylist.Segment> segments = this.allSegments;
        if (this.allSegments.isEmpty()) {
            segments = this.allAudioSegments;
        }

        for (HlsMediaPlaylist.Segment segment : segments) {
            duration += segment.durationUs / 1000.0 / 1000.0;
        }
        return duration;
    }

    List<HlsMediaPlaylist.Segment> getSegments(Boolean isAudio) {
        // isAudio is a boxed Boolean, so passing null throws NullPointerException during unboxing.
        return Collections.unmodifiableList(isAudio ? this.allAudioSegments : this.allSegments);
    }

    /**
     * @return number of ads
     */
    int getAdCount() {
        return individualAdSegments.size();
    }

    long getDurationForAd(int index, boolean isAudio) {
        // The index is checked against the list for the requested kind, so an index outside it
        // gives -1.
        if (index >= 0 && index < (isAudio ? individualAudioAdSegments : individualAdSegments).size()) {
            // Milliseconds, truncated per segment before summing: segments of 2,000,999 µs and
            // 1,999,999 µs give 2000 + 1999 = 3999.
            List<HlsMediaPlaylist.Segment> segments = getSegmentsForAd(index, isAudio);
            long duration = 0;
            for (HlsMediaPlaylist.Segment s : segments) {
                duration += s.durationUs / 1000;
            }
            return duration;
        } else {
            return -1;
        }
    }

    /**
     * Cached indexes return immediately. Otherwise the URL is resolved against the playlist URL of
     * the segment's ad group. With groups of sizes [3,2] and three cached URLs, index 3 maps to
     * group 1, resolves against adPlaylistUrls[1] and is cached. Index 4 requested before 3
     * resolves the same way but is not cached. An index past allSegments throws.
     */
    String getUrl(int segmentIndex) {
        if (segmentIndex < absoluteUrls.size()) {
            return absoluteUrls.get(segmentIndex);
        } else {
            HlsMediaPlaylist.Segment segment = allSegments.get(segmentIndex);
            int adGroup = getAdGroup(segmentIndex);
            String segmentUrl = segment.url;

            // Group -1 means the index is beyond every group, so the segment's own URL is returned
            // as stored.
            if (adGroup == -1) {
                return segmentUrl;
            }

            final String absoluteUrl = HlsUtils.getAbsoluteUrl(adPlaylistUrls.get(adGroup), segmentUrl);
            if (segmentIndex == absoluteUrls.size()) {
                absoluteUrls.add(absoluteUrl);
            }

            return absoluteUrl;
        }
    }

    String getAudioUrl(int segmentIndex) {
        // Don't cache, unless it's the next segment we're appending
        if (segmentIndex < audioAbsoluteUrls.size()) {
            return audioAbsoluteUrls.get(segmentIndex);
        } else {
            HlsMediaPlaylist.Segment segment = allAudioSegments.get(segmentIndex);
            // The group comes from the audio groups, and the base URL from audioAdPlaylistUrls.
            int group = getAudioAdGroup(segmentIndex);

            if (group != -1 && group < audioAdPlaylistUrls.size()) {
                Timber.v("audio Ad segment %s has break group %s, [%s][%s]", segmentIndex, group, audioAdPlaylistUrls.get(group), segment.url);
            } else {
                Timber.v("audio Ad segment %s failed group check %s, [%s]", segmentIndex, group, segment.url);
            }

            String segmentUrl = segment.url;

            if (group == -1) {
                return segmentUrl;
            }

            String absoluteUrl = HlsUtils.getAbsoluteUrl(audioAdPlaylistUrls.get(group), segmentUrl);
            if (segmentIndex == audioAbsoluteUrls.size()) {
                audioAbsoluteUrls.add(absoluteUrl);
            }
            return absoluteUrl;
        }
    }

    /**
     * Subtracts each group's size until the remainder fits. With sizes [3,2], segment 4 becomes 1
     * in group 1, so the result is 1. Segment 5 becomes 2, then 0 in group 2, which does not
     * exist, so the result is -1. No groups also gives -1.
     */
    private int getAdGroup(int segmentNumber) {
        if (individualAdSegments.size() > 0) {
            int group = 0;
            List<HlsMediaPlaylist.Segment> segments = individualAdSegments.get(group);
            while (segmentNumber >= segments.size()) {
                segmentNumber -= segments.size();
                group++;
                if (group < individualAdSegments.size()) {
                    segments = individualAdSegments.get(group);
                } else {
                    return -1;
                }

            }
            return group;
        }
        return -1;
    }

    private int getAudioAdGroup(int segmentNumber) {
        if (individualAudioAdSegments.size() > 0) {
            int group = 0;
            List<HlsMediaPlaylist.Segment> segments = individualAudioAdSegments.get(group);
            while (segmentNumber >= segments.size()) {
                segmentNumber -= segments.size();
                group++;
                if (group < individualAudioAdSegments.size()) {
                    segments = individualAudioAdSegments.get(group);
                } else {
                    return -1;
                }

            }
            return group;
        }
        return -1;
    }


    String getKey(int segmentIndex) {
        return "";
    }

    long getDurationOfSegment(int segmentIndex) {
        HlsMediaPlaylist.Segment segment;
        // An index below the video count reads a video segment. Otherwise the same index is
        // applied to the audio list, so with no video segments this reads audio. The result is in
        // milliseconds, truncated.
        if (this.allSegments.size() > segmentIndex) {
            segment = allSegments.get(segmentIndex);
        } else {
            segment = allAudioSegments.get(segmentIndex);
        }
        return segment.durationUs / 1000;
    }

    double getDurationOfSegmentSeconds(int segmentIndex) {
        HlsMediaPlaylist.Segment segment;
        if (this.allSegments.size() > segmentIndex) {
            segment = allSegments.get(segmentIndex);
        } else {
            segment = allAudioSegments.get(segmentIndex);
        }
        return segment.durationUs / 1000.0 / 1000.0;
    }

    /**
     * An index outside the groups is logged at info level and yields a new empty list instead of
     * throwing.
     */
    private List<HlsMediaPlaylist.Segment> getSegmentsForAd(int index, boolean isAudio) {
        List<HlsMediaPlaylist.Segment> retrievedList;
        List<List<HlsMediaPlaylist.Segment>> segmentList = isAudio ? individualAudioAdSegments : individualAdSegments;

        try {
            retrievedList = segmentList.get(index);
        } catch (IndexOutOfBoundsException ex) {
            String segType = isAudio ? "Audio segments" : "Video segments";
            int size = isAudio ? individualAudioAdSegments.size() : individualAdSegments.size();
            Timber.i("Attempting to retrieve at index: %d  of list size: %d to retrieve %s . Returning empty list.", index, size, segType);
            retrievedList = new ArrayList<>();
        }
        return retrievedList;
    }

    /**
     * Each call forms one ad group. The group list keeps the passed list itself while allSegments
     * copies its elements, so later changes to the argument alter group sizes but not the flat
     * list.
     */
    void addSegments(List<HlsMediaPlaylist.Segment> segments) {
        allSegments.addAll(segments);
        individualAdSegments.add(segments);
    }

    void addAudioSegments(List<HlsMediaPlaylist.Segment> segments) {
        allAudioSegments.addAll(segments);
        individualAudioAdSegments.add(segments);
    }

    void setSegmentsByManifestUrl(Map<String, List<HlsMediaPlaylist.Segment>> segmentsByAdManifestUrl) {
        this.segmentsByAdManifestUrl = segmentsByAdManifestUrl;
    }

    Map<String, List<HlsMediaPlaylist.Segment>> getSegmentsByAdManifestUrl() {
        return this.segmentsByAdManifestUrl;
    }

    void addAdPlaylistUrls(List<String> urls) {
        this.adPlaylistUrls.addAll(urls);
    }

    void addAudioAdPlaylistUrls(List<String> urls) {
        this.audioAdPlaylistUrls.addAll(urls);
    }

    /**
     * Appends one base URL; call it once per addSegments call, in the same order.
     */
    void addAdPlaylistUrl(String url) {
        this.adPlaylistUrls.add(url);
    }

    int getStartFragment() {
        return startFragment;
    }

    int getBump() {
        return bump;
    }

    void bump() {
        bump++;
    }

    long getStitchTimestamp() {
        return stitchTimestamp;
    }

    void setStitchTimestamp(long stitchTimestamp) {
        this.stitchTimestamp = stitchTimestamp;
    }

    /**
     * Steps segment by segment through the groups. With sizes [3,2], fragment 4 gives ad 1.
     * Fragment 5, equal to the total count, gives 2 because the overflow is checked only at the
     * start of the next step. Fragment 6 and above give -1, fragment 0 gives 0, and any negative
     * value gives -1.
     */
    int getAdIndexForSegment(int segmentFragment, boolean isAudioSegment) {
        if (segmentFragment < 0) {
            return -1;
        } else {
            int adIndex = 0;
            int segmentIndex = 0;
            if (isAudioSegment) {
                //Iterate over segments, keeping track of the current ad we're on
                for (int i = 0; i < segmentFragment; i++) {
                    if (adIndex < individualAudioAdSegments.size()) {
                        List<HlsMediaPlaylist.Segment> segments = getSegmentsForAd(adIndex, true);
                        if (++segmentIndex >= segments.size()) {
                            adIndex++;
                            segmentIndex = 0;
                        }
                    } else {
                        return -1;
                    }
                }
            } else {
                //Iterate over segments, keeping track of the current ad we're on
                for (int i = 0; i < segmentFragment; i++) {
                    if (adIndex < individualAdSegments.size()) {
                        List<HlsMediaPlaylist.Segment> segments = getSegmentsForAd(adIndex, false);
                        if (++segmentIndex >= segments.size()) {
                            adIndex++;
                            segmentIndex = 0;
                        }
                    } else {
                        return -1;
                    }
                }
            }

            return adIndex;
        }
    }

    /**
     * @param segmentFragment Segment to get the time offset for. This method will give the
     *                        start time of this segment within the corresponding ad .getAds()
     * @param isAudioSegment  whether to use the audio segments
     * @return time offset of this segment
     */
    long getTimeOffsetForSegment(int segmentFragment, boolean isAudioSegment) {
        // The offset is in milliseconds and resets to 0 at each ad boundary. With sizes [3,2] and
        // 2-second segments, fragment 4 accumulates 6000, resets when ad 0 ends, then adds 2000
        // and returns 2000. A fragment beyond the total count reads index 0 of an empty list and
        // throws IndexOutOfBoundsException.
        long timeOffset = 0;
        int adIndex = 0;
        int segmentIndex = 0;
        //Iterate over segments, keeping track of the current ad we're on
        for (int i = 0; i < segmentFragment; i++) {
            List<HlsMediaPlaylist.Segment> segments = getSegmentsForAd(adIndex, isAudioSegment);
            timeOffset += segments.get(segmentIndex).durationUs / 1000;
            segmentIndex++;
            if (segmentIndex >= segments.size()) {
                adIndex++;
                segmentIndex = 0;
                timeOffset = 0;
            }
        }
        return timeOffset;
    }

    /**
     * Replaces only the groups. allSegments and the cached URLs are left unchanged, and null
     * becomes an empty list.
     */
    void setIndividualVideoAdSegments(List<List<HlsMediaPlaylist.Segment>> segments) {
        if (segments == null) {
            this.individualAdSegments = new ArrayList<>();
        } else {
            this.individualAdSegments = segments;
        }
    }

    void setIndividualAudioAdSegments(List<List<HlsMediaPlaylist.Segment>> segments) {
        if (segments == null) {
            this.individualAudioAdSegments = new ArrayList<>();
        } else {
            this.individualAudioAdSegments = segments;
        }
    }

}
