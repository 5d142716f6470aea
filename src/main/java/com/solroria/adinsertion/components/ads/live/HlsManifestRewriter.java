/*
 * Rewrites an HLS media playlist so that fragments carrying an ad cue are replaced by the segments
 * of a matching ad break, and returns the new playlist as text. rewrite walks the content
 * fragments in order. When a cued fragment arrives while no pod is active, it picks the first ad
 * break with that cue id, stores the pod's start index and a surplus-segment count, and then sends
 * each following fragment to handleAd. handleAd replaces the fragment's URL with ad tags and an ad
 * segment URL, writing any surplus segments up front on the first one. On cue-in or when the ad
 * segments run out, it restores map and key tags and clears the pod state. The fields sn,
 * snOffset, adIdx, url, removeInf and currentAdPod carry state between these calls within one
 * rewrite pass.
 */
package com.solroria.adinsertion.components.ads.live;

import com.google.android.reexoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.solroria.androidadinsertion.model.Constants;
import com.solroria.androidadinsertion.model.vast.Ad;
import com.solroria.androidadinsertion.util.ListExtensions;
import com.solroria.androidadinsertion.util.TagSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class HlsManifestRewriter {
    /**
     * sn is the index of the content fragment in progress. snOffset counts ad segments already
     * written ahead by frontloadAdFragments, so sn + snOffset lines a content fragment up with the
     * next unwritten ad segment.
     */
    private int sn = 0;
    private int snOffset = 0;
    private int adIdx = 0;
    /**
     * duration sums playlist seconds and is used only in logging. adFragmentDuration holds the
     * extra duration frontloaded for the current fragment and is cleared after each one.
     */
    private double duration = 0.0;
    private double adFragmentDuration = 0.0;
    /**
     * url holds the text emitted after the fragment's own tags. It starts as the content URL and
     * is replaced by handleAd.
     */
    private String url = "";
    private final List<AdBreak> adBreaks;
    private final List<HlsFragment> frags;
    private final long bitrate;
    private final double targetDuration;
    private final Long pdt;
    private final Boolean hadEndList;
    /**
     * segmentToMapTags and keyMethodMapTags are looked up by segment URL, and the key "first"
     * serves as a fallback entry.
     */
    private final HashMap<String, String> segmentToMapTags;
    private final HashMap<String, String> keyMethodMapTags;
    private final Boolean isAudioStitch;

    private AdBreak currentAdPod = null;
    private boolean insertDiscontinuity = false;

    private double podDuration = 0.0;
    private int delta = 0;

    /**
     * removeInf makes getFragTags drop the fragment's own EXTINF, because handleAd writes an
     * EXTINF for the ad segment instead.
     */
    private boolean removeInf = false;

    private String currentMap = "";
    private String currentKey = "";
    private String latestKeyMethod;

    public HlsManifestRewriter(
            List<AdBreak> adBreaks,
            List<HlsFragment> frags,
            long bitrate,
            double targetDuration,
            Long pdt,
            Boolean hadEndList,
            HashMap<String, String> segmentToMapTags,
            HashMap<String, String> keyMethodMapTags,
            Boolean isAudioStitch
    ) {
        this.adBreaks = adBreaks;
        this.frags = frags;
        this.bitrate = bitrate;
        this.targetDuration = targetDuration;
        this.pdt = pdt;
        this.hadEndList = hadEndList;
        this.segmentToMapTags = segmentToMapTags;
        this.keyMethodMapTags = keyMethodMapTags;
        this.isAudioStitch = isAudioStitch;
    }

    /**
     * Clears per-pod state so the next cue can open a new pod; url and removeInf are left as they
     * are.
     */
    private void resetAdData() {
        adIdx = 0;
        currentAdPod = null;

        podDuration = 0.0;
        delta = 0;
        snOffset = 0;
    }

    /**
     * Runs for the first ad segment of a pod and appends delta + 1 ad segments to url at once.
     * With delta 2, segments 0 to 2 are written and snOffset becomes 2. The next content fragment
     * then maps to ad index (start + 1 + 2) - start = 3.
     */
    private void frontloadAdFragments(AdBreak ab, HlsFragment fragment) {
        double adTimeOffset = 0.0;

        int previousCueId = 0;

        // The loop bound is inclusive: i = 0 is the current fragment's own slot, so only the extra
        // segments move snOffset and adFragmentDuration.
        for (int i = 0; i <= delta; i++) {
            if (i > 0) {
                snOffset++;
                adFragmentDuration += ab.getDurationOfSegment(adIdx + i);
            }

            // A segment with no stored key gets an explicit METHOD=NONE, so a content key written
            // earlier in the playlist does not carry over onto the ad segment.
            String map = ab.getKey(adIdx + i);
            if (map.equals("")) {
                map = "#EXT-X-KEY:METHOD=NONE";
            } else {
                map = ab.getKey(adIdx + i);
            }

            double fragDuration = fragment.segment.durationUs / 1000.0 / 1000.0;

            int adIndex = ab.getAdIndexForSegment(adIdx + i, isAudioStitch);
            long adDurationMs = ab.getDurationForAd(adIndex, isAudioStitch);
            // previousCueId starts at 0, so ad 0 gets no discontinuity here; handleAd has already
            // put one into url. Each later change of ad index adds a discontinuity tag.
            if (previousCueId != adIndex) adTimeOffset = 0.0;
            double podDuration = ab.getTotalDurationSeconds();

            List<Ad> ads = ab.getResolvedAdCue().getVastResponse().getAds();
            String adInfoString = String.format("#EXT-X-AD-INFO:cueSubIndex=%s,adDuration=%s,adTime=%s,vastId=%s",
                    adIndex + "",
                    Constants.DOT_AND_THREE_PLACES.format((double) adDurationMs / 1000.d),
                    Constants.DOT_AND_THREE_PLACES.format(adTimeOffset),
                    ads.get(adIndex).getId());

            String discontinuityTag = previousCueId != adIndex
                    ? "\n" + "#EXT-X-DISCONTINUITY"
                    : "";

            String adUrl = isAudioStitch ? ab.getAudioUrl(adIdx + i) : ab.getUrl(adIdx + i);

            String mapTag = "";
            // The ad URL's own map entry wins. Otherwise, if a "first" entry exists, only a
            // newline is kept so that EXTINF starts on its own line.
            if (segmentToMapTags.containsKey(adUrl) && !segmentToMapTags.get(adUrl).isEmpty()){
                mapTag = "\n" + compileMapTag(segmentToMapTags.get(adUrl));
                if (!mapTag.endsWith("\n")) mapTag = mapTag + "\n";
            } else if (!segmentToMapTags.isEmpty() && segmentToMapTags.containsKey("first")) {
                mapTag = "\n";
            }

            // Each block is laid out as key, then CUE-OUT-CONT for segments after the first, an
            // optional discontinuity, AD-INFO, an optional map, EXTINF with the ad segment's
            // seconds, and the URL.
            String segTag = "\n" +
                    map +
                    ((i > 0) ? "\n" + "#EXT-X-CUE-OUT-CONT:0.000" + "/" + podDuration : "") +
                    discontinuityTag +
                    "\n" +
                    adInfoString +
                    (mapTag.isEmpty() ? "\n" : mapTag) +
                    "#EXTINF:" + ab.getDurationOfSegmentSeconds(adIdx + i) +
                    "\n" +
                    adUrl;

            this.url = this.url + segTag;


            // adTime advances by the ad segment's duration and restarts at each new ad.
            adTimeOffset += ab.getDurationOfSegmentSeconds(adIdx + i);
            previousCueId = adIndex;

        }
    }

    /**
     * Returns the first value in HashMap iteration order, which is not insertion order; an empty
     * map gives "".
     */
    private String findValidKeyMethodTag() {
        for (String map: keyMethodMapTags.values()) {
            return map;
        }

        Timber.w("the key method map tags are empty, no valid key method to use");
        return "";
    }

    /**
     * The last element of the values list in HashMap iteration order, or "" when the map is empty.
     */
    private String findLastMapTag() {
        List<String> mapList = new ArrayList<>(segmentToMapTags.values());
        if (!mapList.isEmpty()) return mapList.get(mapList.size() - 1);
        else {
            Timber.w("map tag list is empty, returning empty string!");
            return "";
        }
    }

    /**
     * The ad segment index is sn + snOffset minus the pod start, preferring updatedStartIndex. An
     * in-range index without cue-in replaces the fragment. An index past the end, or a cue-in,
     * closes the pod. A negative index leaves url as the content URL.
     */
    private void handleAd(
            AdBreak ab,
            HlsFragment fragment,
            double targetDuration
    ) {
        int fromFrag = ab.getUpdatedStartIndex() != null ? ab.getUpdatedStartIndex() : ab.getStartFragment();

        int adNum = (sn + snOffset) - fromFrag;
        adIdx = adNum;
        String discontinuity = "#EXT-X-DISCONTINUITY\n";

        // Reset on every call, so only fragments actually replaced by ad segments drop their
        // EXTINF.
        removeInf = false;

        if (adIdx >= 0 && adIdx < ab.getSegments(isAudioStitch).size() && !fragment.tagSet.isCueIn()) {
            String mapTag = "";

            String adLabel = "";
            url = "";

            insertDiscontinuity = false;

            // EXTINF takes the ad segment's duration rather than the content fragment's.
            double fragDuration = ab.getDurationOfSegmentSeconds(adIdx);
            removeInf = true;

            if (adIdx == 0) {
                url = "#EXT-X-DISCONTINUITY";
                frontloadAdFragments(ab, fragment);
            } else {
                List<Ad> ads = ab.getResolvedAdCue().getVastResponse().getAds();
                int adIndex = ab.getAdIndexForSegment(adIdx, isAudioStitch);
                long adDurationMs = ab.getDurationForAd(adIndex, isAudioStitch);
                // Unlike frontloading, which keeps a running sum, the adTime offset here comes
                // straight from the ad break.
                long adOffsetMs = ab.getTimeOffsetForSegment(adIdx, isAudioStitch);


                adLabel = String.format("#EXT-X-AD-INFO:cueSubIndex=%s,adDuration=%s,adTime=%s,vastId=%s",
                        adIndex + "",
                        Constants.DOT_AND_THREE_PLACES.format((double)adDurationMs / 1000.0),
                        Constants.DOT_AND_THREE_PLACES.format((double)adOffsetMs / 1000.0),
                        ads.get(adIndex).getId());


                String adUrl = isAudioStitch ? ab.getAudioUrl(adIdx) : ab.getUrl(adIdx);

                String tg = "";

                // A discontinuity is added only when the ad URL contains the first segment URL of
                // one of the ad manifests, which marks the start of a new ad playlist; its map tag
                // is taken from that URL's entry.
                for (List<HlsMediaPlaylist.Segment> segs: ab.getSegmentsByAdManifestUrl().values()) {
                    if( adUrl.contains(segs.get(0).url)) {
                        insertDiscontinuity = true;
                        tg = adUrl;
                        mapTag = compileMapTag(segmentToMapTags.get(tg));
                    }
                }

                // A "first" entry overrides any per-URL map tag found above.
                if (!segmentToMapTags.isEmpty() && segmentToMapTags.containsKey("first")) {
                    mapTag = compileMapTag(segmentToMapTags.get("first"));
                }


                // compileMapTag's generated tag already ends in a newline; a stored full tag may
                // not, so one is added.
                if (!mapTag.isEmpty() && !mapTag.contains("\n")) mapTag = mapTag + "\n";

                url = (insertDiscontinuity ? discontinuity : "") + adLabel +
                        "\n" + mapTag +
                        "#EXTINF:" +
                        fragDuration +
                        "\n" +
                        adUrl;
            }
        } else if (adIdx >= ab.getSegments(isAudioStitch).size() || fragment.tagSet.isCueIn()) {
            // url is still the content URL here, so the map and key that follow the pod are looked
            // up by the content segment.
            String mapTag = null;

            if (segmentToMapTags.containsKey(url)){
                mapTag = compileMapTag(segmentToMapTags.get(url));
            } else if (!segmentToMapTags.isEmpty() && segmentToMapTags.containsKey("first")) {
                mapTag = compileMapTag(segmentToMapTags.get("first"));
            }

            String keyTag = null;

            if (keyMethodMapTags.containsKey(url)) {
                keyTag = compileKeyMethodTag(keyMethodMapTags.get(url));
            } else if (!keyMethodMapTags.isEmpty() && keyMethodMapTags.containsKey("first")) {
                keyTag = compileKeyMethodTag(keyMethodMapTags.get("first"));
            }

            // A missing tag becomes "" so that the fallbacks below can test isEmpty.
            mapTag = mapTag != null ? mapTag + "\n" : "";

            keyTag = keyTag != null ? keyTag + "\n" : "";

            if (mapTag.isEmpty()) {
                // The key fallback returns a bare stored value without compiling it into a tag.
                mapTag = compileMapTag(findLastMapTag());
            }


            if (keyTag.isEmpty()) {
                keyTag = findValidKeyMethodTag();
            }

            if (!mapTag.isEmpty() && !mapTag.contains("\n")) mapTag = mapTag + "\n";
            if (!keyTag.isEmpty() && !keyTag.contains("\n")) keyTag = keyTag + "\n";

            // The discontinuity and the restored map and key come before the content URL, so
            // playback leaves the ad's encoding and encryption settings.
            url = discontinuity + mapTag + keyTag + url;

            if (fragment.tagSet.isCueIn()) {
                Timber.i("Resetting ad data due to cue-in. adIdx: %s, fragmentCount: %s", adIdx, ab.getSegments(isAudioStitch).size());
            } else {
                Timber.i("adIdx >= fragmentCount, resetting adData. adIdx: %s, fragmentCount: %s", adIdx, ab.getSegments(isAudioStitch).size());
            }


            resetAdData();
        }
    }

    /**
     * If the map tag has "EXT-X-MAP" then just return it, otherwise create the header
     */
    private String compileMapTag(String mapTag) {
        // Null or empty input gives "", which callers treat as no map tag and use to trigger
        // fallbacks.
        if (mapTag == null || mapTag.isEmpty()) return "";
        return mapTag.contains("EXT-X-MAP") ? mapTag : String.format("#EXT-X-MAP:URI=\"%s\"\n", mapTag);
    }

    private String compileKeyMethodTag(String keyMethodTag) {
        if (keyMethodTag == null) return "#EXT-KEY-METHOD:NONE";
        return keyMethodTag.contains("#EXT-X-KEY") ? keyMethodTag : String.format("#EXT-X-KEY:METHOD=%s\n", keyMethodTag);
    }

    /**
     * Returns the first ad break whose adCueId equals the cue id. A NullPointerException during
     * the search is logged and turned into null, which rewrite treats as no matching break.
     */
    private AdBreak getFirstAdBreak(String adCueId) {
        AdBreak ab;
        try {
            ab = (AdBreak)ListExtensions.first(adBreaks, (a) -> Objects.equals(a.adCueId, adCueId));
        } catch (NullPointerException e) {
            Timber.w("NullPointerException when attemppting to find the first qualified ad break. AdBreakId == %s", adCueId);
            ab = null;
        }

        return ab;
    }

    public String rewrite() {
        Timber.i("rewriting manifest at %s ", bitrate);

        System.currentTimeMillis();

        StringBuilder builder = new StringBuilder();
        builder.append("#EXTM3U\n");

        String tags = "";

        for (int fi = 0; fi < frags.size(); fi++) {
            HlsFragment _fragment = frags.get(fi);
            // sn is the fragment index, which handleAd combines with snOffset and the pod start.
            sn = fi;

            // Each fragment starts from its content URL; handleAd may overwrite it.
            url = _fragment.segment.url;

            if (_fragment.segment.fullSegmentEncryptionKeyUri != null) currentKey = _fragment.segment.fullSegmentEncryptionKeyUri;


            boolean inAdPod = false;
            boolean endAdBreak = false;

            AdBreak qualifiedAb = _fragment.tagSet.isAdCue()
                    ? getFirstAdBreak(_fragment.tagSet.getAdCueId())
                    : null;

            // A pod opens only when none is active and the break has segments. Cue tags met inside
            // an active pod start nothing new.
            if (currentAdPod == null && qualifiedAb != null && qualifiedAb.getSegments(isAudioStitch).size() > 0) {
                // Set only when absent, so a start index already stored on the break is kept.
                if (qualifiedAb.getUpdatedStartIndex() == null) {
                    qualifiedAb.setUpdatedStartIndex(sn);
                }

                qualifiedAb.setInjected(true);

                currentAdPod = qualifiedAb;
                podDuration = _fragment.tagSet.getAdCueDuration();

                // Surplus ad segments beyond what the cue duration fits are truncated toward zero
                // and clamped at 0. For example, a 27 s cue at target 6 s gives 4.5; with 7
                // segments, delta is (int) 2.5 = 2.
                double estimatedFragments = podDuration / this.targetDuration;
                delta = Math.max(0, (int) (currentAdPod.getSegments(isAudioStitch).size() - estimatedFragments));

                Timber.i(
                        "Determining delta -> delta = %s, ad fragments = %s, estimates = %s",
                        delta,
                        currentAdPod.getSegments(isAudioStitch).size(),
                        estimatedFragments
                );

                Timber.i(
                        "New AdPod. startIdx = %s, startTime: %s, podDuration %s",
                        fi,
                        duration,
                        podDuration
                );
            }

            inAdPod = currentAdPod != null;
            if (inAdPod) {
                // This local adIdx is the ad number within the break, not the segment index held
                // by the field of the same name.
                int adIdx = currentAdPod.getAdIndexForSegment(this.adIdx, isAudioStitch);
                int adBreakSize = currentAdPod.getAdCount();

                int size = currentAdPod.getSegments(isAudioStitch).size();
                boolean finishedFragment = this.adIdx == size - 1;
                boolean finishedAdBreak = adIdx == adBreakSize - 1;

                // Both checks use this.adIdx as the previous handleAd call left it, before the
                // call below updates it.
                endAdBreak = finishedAdBreak && finishedFragment;

                handleAd(currentAdPod, _fragment, this.targetDuration);
            }

            // removeInf comes from the handleAd call just made for this fragment.
            tags = getFragTags(_fragment.tagSet, removeInf, inAdPod, endAdBreak);

            builder.append(tags);
            builder.append(tags.length() > 0 ? "\n" : "");

            builder.append(url.isEmpty() ? "" : url);
            builder.append(url.isEmpty() ? "" : "\n");

            // Once any extra ad segments were frontloaded, adFragmentDuration is added for that
            // fragment and then cleared.
            this.duration += adFragmentDuration > 0.0 ? adFragmentDuration : _fragment.segment.durationUs / 1000.0 / 1000.0;
            adFragmentDuration = 0.0;
        }

        System.currentTimeMillis();

        // ENDLIST is written only when the source playlist had one.
        if (hadEndList) {
            builder.append("#EXT-X-ENDLIST");
            builder.append("\n");
        }

        return builder.toString();
    }

    /**
     * Get all of the tags, this does three things
     * - excludes the EXTINF if `removeInf` (which occurs when building an ad fragment)
     * - replaces the #EXT-X-KEY:METHOD with NONE if `inAdPod && !endAdBreak`
     * - concatenates all tags with a newline separating
     */
    private static String getFragTags(TagSet ts, boolean removeInf, boolean inAdPod, boolean endAdBreak) {
        List<String> tags = ListExtensions.filter(ts.getTags(), (t) -> !removeInf || !t.contains("#EXTINF"));

        if (inAdPod) {
            for (int i = 0; i < tags.size(); i++) {
                // Key tags that already say METHOD=NONE are left untouched; others are rewritten
                // on every pod fragment except the final one.
                if (tags.get(i).startsWith("#EXT-X-KEY") && !tags.get(i).contains("METHOD=NONE") && !endAdBreak) {
                    tags.set(i, "#EXT-X-KEY:METHOD=NONE");
                }
            }
        }
        // The reduce appends each tag after the accumulator, so tags keep their order.
        // trim removes the trailing newline.
        String tagString = ListExtensions.reduce(ListExtensions.map(tags ,(t) -> "" + t), (acc, t) -> acc + t + "\n", "");
        return tagString.trim();
    }
}
