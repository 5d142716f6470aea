/*
 * Resolves an ad break's ad set into media playlists. It fetches each ad master playlist over
 * HTTP, picks one video variant per master by bitrate closeness, and downloads and parses that
 * variant. Along the way it stores the first audio rendition of each master, plus a map from each
 * absolute segment URL to its EXT-X-MAP initialization URL. resolveAdBreakFragments drives this:
 * each master URL is tagged with a 1-based position, and the resulting media playlists are sorted
 * back into manifest order before being wrapped in a payload with the audio list and the map. Both
 * collections are instance fields filled as side effects and never cleared, so resolving twice on
 * one instance accumulates entries.
 */
package com.solroria.adinsertion.components.ads.live;

import android.net.Uri;

import androidx.core.util.Pair;

import com.google.android.gms.common.util.IOUtils;
import com.google.android.reexoplayer2.Format;
import com.google.android.reexoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.reexoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.reexoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.reexoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.solroria.androidadinsertion.model.ResolvedAdCue;
import com.solroria.androidadinsertion.util.HlsUtils;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * This class will descend the ad set manifest of a resolved ad cue until we end up with media playlists.
 */
public class AdBreakFragmentResolver {

    private final ResolvedAdCue resolvedAdCue;
    private final OkHttpClient okHttpClient;
    /**
     * Target bitrate, compared with Format.bitrate; the variant with the smallest absolute
     * difference wins.
     */
    private final long bitrate;
    /**
     * When true, variants whose format height is -1 are skipped.
     */
    private final boolean filterAdOnlyRenditions;
    private List<Pair<String, HlsPlaylist>> audioPlaylists = new LinkedList<>();
    /**
     * Segment URL to initialization-map URL, merged from every fetched playlist; a later playlist
     * with the same segment URL overwrites the earlier entry.
     */
    private Map<String, String> segmentToMapTagMap = new HashMap<>();

    public AdBreakFragmentResolver(ResolvedAdCue resolvedAdCue, OkHttpClient okHttpClient, long bitrate, boolean filterAdOnlyRenditions) {
        this.resolvedAdCue = resolvedAdCue;
        this.okHttpClient = okHttpClient;
        this.bitrate = bitrate;
        this.filterAdOnlyRenditions = filterAdOnlyRenditions;
    }

    /**
     * Defaults to filtering out variants with no height.
     */
    public AdBreakFragmentResolver(ResolvedAdCue resolvedAdCue, OkHttpClient okHttpClient, long bitrate) {
        this(resolvedAdCue, okHttpClient, bitrate, true);
    }

    public Single<AdBreakFragmentResolutionPayload> resolveAdBreakFragments() {
        Timber.i("attempting to resolveAdBreakFragments now!");

        Timber.i("is resolve ad cue null? %s", resolvedAdCue.getAds());

        // Starts at 0, so the first manifest is tagged 1 and tags follow getAdManifests order.
        final AtomicInteger prioritySetter = new AtomicInteger(0);
        return Observable.fromIterable(resolvedAdCue.getAdSetManifest().getAdManifests())
                .map(masterPlaylistUrl -> new Pair<>(masterPlaylistUrl, prioritySetter.incrementAndGet()))
                .flatMapSingle(urlWithPriority -> this.parseManifest(urlWithPriority.first).map(masterPlaylist -> new Pair<>(masterPlaylist, urlWithPriority.second)))
                .flatMapSingle(masterPlaylist -> this.masterPlaylistsToMediaPlaylists((HlsMasterPlaylist) masterPlaylist.first).map(mediaPlaylist -> new Pair<>(mediaPlaylist, masterPlaylist.second)))
                // Enforce by MasterPlaylist order (preserved by prioritySetter)
                .collectInto(new LinkedList<Pair<HlsMediaPlaylist, Integer>>(), LinkedList::add)
                .map(playlistWithPriorityList -> {
                    // Ascending by tag; Collections.sort is stable, and tags are unique per
                    // manifest.
                    Collections.sort(playlistWithPriorityList, (o1, o2) -> o1.second.compareTo(o2.second));
                    return playlistWithPriorityList;
                }).map(orderedMediaPlaylistWithPrioritize -> {
                    List<HlsMediaPlaylist> mediaPlaylists = new LinkedList<>();

                    for (Pair<HlsMediaPlaylist, Integer> mediaPlaylistWithPriority : orderedMediaPlaylistWithPrioritize) {
                        mediaPlaylists.add(mediaPlaylistWithPriority.first);
                    }
                    return mediaPlaylists;

                })
                .map(mediaPlaylistPayload -> new AdBreakFragmentResolutionPayload(mediaPlaylistPayload, audioPlaylists,
                        segmentToMapTagMap));
    }

    /**
     * Scans line by line. The URI between the first pair of double quotes on an EXT-X-MAP line is
     * joined to the playlist URL's directory. The first untagged line after EXTINF is taken as the
     * segment and made absolute the same way unless it contains "http". For a playlist URL ending
     * in /ads/v.m3u8 and a line seg1.ts, the key ends in /ads/seg1.ts. On IOException it returns
     * null, which callers skip.
     */
    private Map<String, String> findMapTag(String mediaPlaylistStr, String mediaPlaylistUrl) {
        String line;
        String mapTag = "";
        boolean extinf = false;
        Map<String, String> segmentToMapUrl = new HashMap<>();

        try (BufferedReader bufReader = new BufferedReader(new StringReader(mediaPlaylistStr))) {
            while ((line = bufReader.readLine()) != null) {
                if (line.contains("EXT-X-MAP")) {
                    String mapUrl = StringUtils.substringBetween(line, "\"", "\"");
                    mapTag = String.format("%s/%s", mediaPlaylistUrl.substring(0, mediaPlaylistUrl.lastIndexOf("/")), mapUrl);
                } else if (line.contains("EXTINF")) {
                    extinf = true;
                } else if (extinf) {
                    if (!line.contains("http"))
                        line = String.format("%s/%s", mediaPlaylistUrl.substring(0, mediaPlaylistUrl.lastIndexOf("/")), line);
                    segmentToMapUrl.put(line, mapTag);
                    // the map tag and the EXTINF state apply only to the next segment
                    extinf = false;
                    mapTag = "";
                }
            }
        } catch (IOException e) {
            Timber.e(e, "Error Finding Map tag");
            return null;
        }
        return segmentToMapUrl;
    }

    private Single<HlsMediaPlaylist> masterPlaylistsToMediaPlaylists(HlsMasterPlaylist masterPlaylist) {
        // Exceptions thrown while fetching or parsing inside Single.create are delivered as this
        // Single's error, which fails the whole resolveAdBreakFragments chain.
        return Single.create(emitter -> {
            List<HlsMasterPlaylist.HlsUrl> variants = masterPlaylist.variants;
            List<HlsMasterPlaylist.HlsUrl> audios = masterPlaylist.audios;

            if (!audios.isEmpty()) {
                // Only the first audio rendition is used. Its body is read into a string once so
                // it can be scanned for map tags and then parsed again from bytes.
                HlsMasterPlaylist.HlsUrl audio = audios.get(0);
                String absoluteAudioUrl = HlsUtils.getAbsoluteUrl(masterPlaylist.baseUri, audio.url);
                final InputStream audioStream = manifestUrlToInputStream(absoluteAudioUrl);
                String mediaPlaylistStr = new String(IOUtils.readInputStreamFully(audioStream));
                Map<String, String> segmentMapTag = findMapTag(mediaPlaylistStr, absoluteAudioUrl);
                if (segmentMapTag != null) {
                    segmentToMapTagMap.putAll(segmentMapTag);
                }

                HlsPlaylist mediaPlaylist = new HlsPlaylistParser().parse(Uri.parse(absoluteAudioUrl), new ByteArrayInputStream(mediaPlaylistStr.getBytes()));
                audioPlaylists.add(new Pair<>(absoluteAudioUrl, mediaPlaylist));
            } else {
                System.out.println("There wasn't an audio playlist");
            }

            HlsMasterPlaylist.HlsUrl closestVariant = null;
            // The first eligible variant always overwrites this value. Example with a target of
            // 1,500,000: variants of 800,000, 1,400,000 and 2,000,000 give deltas of 700,000,
            // 100,000 and 500,000, so 1,400,000 is chosen. On a tie the earlier variant stays,
            // because only a strictly smaller delta replaces it.
            long closestDelta = Integer.MAX_VALUE;
            for (HlsMasterPlaylist.HlsUrl variant : variants) {
                Format variantFormat = variant.format;

                // filter out ad only renditions
                if (filterAdOnlyRenditions && variantFormat.height == -1) {
                    continue;
                }
                if (closestVariant == null) {
                    closestVariant = variant;
                    closestDelta = Math.abs(variantFormat.bitrate - bitrate);
                } else {
                    final long variantDelta = Math.abs(variantFormat.bitrate - bitrate);
                    if (variantDelta < closestDelta) {
                        closestDelta = variantDelta;
                        closestVariant = variant;
                    }
                }
            }

            if (closestVariant != null) {
                final String absoluteManifestUrl = HlsUtils.getAbsoluteUrl(masterPlaylist.baseUri, closestVariant.url);
                Timber.i("AdBreak closest variant %s", absoluteManifestUrl);
                final InputStream mediaPlaylistStream = manifestUrlToInputStream(absoluteManifestUrl);
                String mediaPlaylistStr = new String(IOUtils.readInputStreamFully(mediaPlaylistStream));

                Map<String, String> segmentMapTag = findMapTag(mediaPlaylistStr, absoluteManifestUrl);
                if (segmentMapTag != null) {
                    segmentToMapTagMap.putAll(segmentMapTag);
                }
                // Parsed from the buffered string, since the response stream was already consumed
                // by readInputStreamFully.
                HlsPlaylist mediaPlaylist = new HlsPlaylistParser().parse(Uri.parse(absoluteManifestUrl), new ByteArrayInputStream(mediaPlaylistStr.getBytes()));
                System.out.println(audioPlaylists);

                emitter.onSuccess((HlsMediaPlaylist) mediaPlaylist);
            }
        });

    }

    /**
     * resolveAdBreakFragments casts the result to HlsMasterPlaylist, so every ad manifest URL must
     * point at a master playlist.
     */
    private Single<HlsPlaylist> parseManifest(String manifestUrl) {
        return Single.create(emitter -> {
            final InputStream mediaPlaylistStream = manifestUrlToInputStream(manifestUrl);
            HlsPlaylist playlist = new HlsPlaylistParser().parse(Uri.parse(manifestUrl), mediaPlaylistStream);
            mediaPlaylistStream.close();
            emitter.onSuccess(playlist);
        });
    }

    /**
     * Runs the request synchronously on the subscribing thread and hands back the unread body
     * stream; the caller consumes and closes it.
     */
    private InputStream manifestUrlToInputStream(String manifestUrl) throws Exception {
        final Request.Builder adRequestBuilder = new Request.Builder();
        adRequestBuilder.url(manifestUrl);
        final Request adRequest = adRequestBuilder.build();
        final Response adResponse = okHttpClient.newCall(adRequest).execute();
        return adResponse.body().byteStream();
    }
}
