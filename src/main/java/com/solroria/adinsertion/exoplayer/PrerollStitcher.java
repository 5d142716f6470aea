/*
 * Rewrites an HLS media playlist so that preroll ad playlists play before the program. Lines are
 * copied through, and just before the first #EXTINF the ads' segments are written. Each ad segment
 * gets an ad-info tag, absolute URLs and key tags, and each ad ends with a discontinuity. The ad
 * id list is read from the store at construction and indexed in step with the ad playlists, so it
 * needs at least as many entries. getTotalAdLength sums the ad durations in milliseconds.
 */
package com.solroria.adinsertion.exoplayer;

import com.google.android.reexoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.androidadinsertion.model.Constants;
import com.solroria.androidadinsertion.util.HlsUtils;
import com.solroria.androidadinsertion.util.TagParsingUtil;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import timber.log.Timber;

public class PrerollStitcher {
    private List<HlsMediaPlaylist> adPlaylists;
    private String originalManifest;
    private List<String> prerollAdIds;

    public PrerollStitcher(String manifest, List<HlsMediaPlaylist> playlists, PlayerStateStore store) {
        originalManifest = manifest;
        adPlaylists = playlists;
        prerollAdIds = store.getOnce().getPrerollAdIds();
    }

    public long getTotalAdLength() {
        if (adPlaylists == null || adPlaylists.isEmpty()) {
            return 0;
        }

        long totalDuration = 0;
        for (HlsMediaPlaylist adPlaylist : adPlaylists) {
            // Each duration is truncated to whole milliseconds before summing. For example,
            // 15,000,500 us and 30,000,700 us give 15000 + 30000 = 45000.
            totalDuration += (adPlaylist.durationUs / 1000);
        }

        return totalDuration;
    }

    public String stitch() {
        StringBuilder outputBuilder = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new StringReader(originalManifest));
        String line;
        String mapPartialLine = "";

        boolean isFinished = false;

        try {
            // If the manifest has no #EXTINF line, no ads are inserted, and any map lines seen are
            // left out of the output.
            while ((line = bufferedReader.readLine()) != null) {

                // The EXT-X-MAP line is held back and re-appended after the ads,
                // so that it applies to the program segments only.
                if (isFinished == false && line.contains("EXT-X-MAP:URI")) {
                    // Every EXT-X-MAP:URI line before the first #EXTINF is removed from its place.
                    // Only the last one of these is written back, after the ads.
                    mapPartialLine = line + "\n";
                    continue;
                }

                // All ads are inserted before the first segment ("#EXTINF:") of the original playlist.
                if (isFinished == false && line.startsWith("#EXTINF:")) {
                    // The flag makes insertion happen once and stops the map hold-back for every
                    // later line.
                    isFinished = true;

                    appendAllAds(
                            mapPartialLine,
                            outputBuilder
                    );
                }

                // The #EXTINF line that triggered insertion is written after the ads, so the
                // program starts right after the last discontinuity and the re-added map line.
                outputBuilder.append(line).append("\n");
            }

        } catch (Exception e) {
            // Errors, such as having fewer ad ids than ad playlists, are logged, and the text
            // built so far is returned.
            Timber.e(e);
        }
        return outputBuilder.toString();
    }

    private void appendAllAds(String mapPartialLine, StringBuilder content) {
        // adNum always equals i + 1, the 1-based position of the ad in the preroll.
        int adNum = 0;
        for (int i = 0; i < adPlaylists.size(); i++) {
            adNum++;
            HlsMediaPlaylist emptyAd = adPlaylists.get(i);
            long adOffsetUs = 0;

            for (int j = 0; j < emptyAd.segments.size(); j++) {
                HlsMediaPlaylist.Segment segment = emptyAd.segments.get(j);
                for (String tag : segment.tags) {
                    // Only the first map tag of a segment is written. Its URI is resolved against
                    // the ad playlist's base URI, and other attributes of the tag, such as
                    // BYTERANGE, are not copied.
                    if (tag.contains("#EXT-X-MAP")) {
                        String mapUrl = TagParsingUtil.parseQuotedStringValue(tag, "URI");
                        String mediaMapUrl = HlsUtils.getAbsoluteUrl(emptyAd.baseUri, mapUrl);

                        content.append("#EXT-X-MAP:URI=\"" + mediaMapUrl + "\"");
                        content.append("\n");
                        break;
                    }
                }

                HlsUtils.stitchKeyTagString(content, segment);

                // Integer division first truncates to whole milliseconds, and / 1000.0 then gives
                // seconds. For example, 6,006,999 us becomes 6006 ms and then 6.006 s.
                double durationSeconds = (segment.durationUs / 1000 / 1000.0);
                String extinf = String.format("#EXTINF:%s", Constants.DOT_AND_THREE_PLACES.format(durationSeconds));

                // Every segment of one ad reports the whole ad's length as adDuration.
                long adLengthMs = emptyAd.durationUs / 1000;
                // Offset of segment j within its ad, the sum of the durations of the segments
                // before it.
                long adTimeMs = adOffsetUs / 1000;
                // Advanced after adTimeMs is taken, so the offset excludes the current segment.
                // Segments of 6 s, 6 s and 3 s give adTime values of 0, 6 and 12 s.
                adOffsetUs += segment.durationUs;
                // The id is chosen by ad index i. Fewer ids than ad playlists throws
                // IndexOutOfBoundsException, which is caught in stitch.
                String adId = prerollAdIds.get(i);
                String adInfo = String.format(
                        "#EXT-X-AD-INFO:cueSubIndex=%s, adDuration=%s,adTime=%s,vastId=%s",
                        "" + adNum,
                        Constants.DOT_AND_THREE_PLACES.format(adLengthMs / 1000.0),
                        Constants.DOT_AND_THREE_PLACES.format(adTimeMs / 1000.0),
                        adId);

                content.append("\n");
                content.append(adInfo);
                content.append("\n");
                content.append(extinf);
                content.append("\n");

                // Relative segment URLs are resolved against the ad's own base URI so they still
                // resolve from inside the program playlist.
                String segmentUrl = HlsUtils.getAbsoluteUrl(emptyAd.baseUri, segment.url);

                content.append(segmentUrl);
                content.append("\n");
            }
            // Each ad ends with a discontinuity.
            content.append("#EXT-X-DISCONTINUITY\n");
        }

        // The held-back program map line, or "" when none came before the first segment, follows
        // the last discontinuity so that program segments keep their own initialization map.
        content.append(mapPartialLine);
    }
}
