/*
 * Tracks live stitched ad breaks by ad cue id. beginTracking resolves each new cue once and
 * records its break. resolveAds then fetches that break's ad playlists on an io thread, blocking
 * until they arrive, and fills the per-cue maps of video and audio segments, playlist URLs and map
 * tags that the getters read back. resolveAds needs beginTracking to have stored the cue first.
 * When resolution fails, the cue is dropped from cuesToBreaks so a later beginTracking resolves it
 * again.
 */
package com.solroria.adinsertion.components.ads.live;

import androidx.core.util.Pair;

import com.google.android.reexoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.reexoplayer2.source.hls.playlist.HlsPlaylist;
import com.solroria.adinsertion.events.AdErrorEvent;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.actions.StitchedMidrollAdQueueResolvedAction;
import com.solroria.adinsertion.util.AdCueResolver;
import com.solroria.androidadinsertion.model.AdCue;
import com.solroria.androidadinsertion.model.AdOptions;
import com.solroria.androidadinsertion.model.ResolvedAdCue;
import com.solroria.androidadinsertion.model.VastConfig;
import com.solroria.androidadinsertion.util.HlsUtils;
import com.solroria.androidadinsertion.util.Optional;
import com.solroria.androidadinsertion.util.ScteIdParser;
import com.solroria.androidadinsertion.util.TagSet;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import timber.log.Timber;

public class AdSegmentTracker {

    private PlayerStateStore store;
    private OkHttpClient okHttpClient;
    private VastConfig vastConfig;

    /**
     * Breaks keyed by cue id string; an entry means the cue went through resolution, and it is
     * removed whenever resolveAds cannot use it.
     */
    private final HashMap<String, AdBreak> cuesToBreaks = new HashMap<>();
    /**
     * Accepted video segments per cue; an entry, even an empty list, makes later resolveAds calls
     * for that cue return at once.
     */
    private final HashMap<String, LinkedList<HlsMediaPlaylist.Segment>> adCueIdToSegmentListMap = new HashMap<>();
    private final HashMap<String, LinkedList<HlsMediaPlaylist.Segment>> audioAdCueIdToSegmentListMap = new HashMap<>();
    /**
     * Segment to map tag entries merged from every resolved cue; the getter hands out a copy.
     */
    private final HashMap<String, String> adSegmentsToMapTagMap = new HashMap<>();

    /**
     * Filled only when the cue got at least one video segment, and then with the base URI of every
     * payload playlist, not just the accepted ones.
     */
    private final HashMap<String, LinkedList<String>> adCueIdToPlaylistUrls = new HashMap<>();
    private final HashMap<String, LinkedList<String>> audioAdCueIdToPlaylistUrls = new HashMap<>();

    /**
     * Keyed by playlist base URI across all cues, so a later playlist with the same URI replaces
     * the earlier entry; the getter exposes this map itself.
     */
    private final Map<String, List<HlsMediaPlaylist.Segment>> segmentsByAdManifestUrl = new HashMap<>();
    // Per ad cue id, one list of segments for each resolved ad playlist
    private final Map<String, List<List<HlsMediaPlaylist.Segment>>> individualVideoAdSegments = new HashMap<>();
    private final Map<String, List<List<HlsMediaPlaylist.Segment>>> individualAudioAdSegments = new HashMap<>();

    private Long programDateTime;

    public AdSegmentTracker(PlayerStateStore store, OkHttpClient okHttpClient) {
        this.store = store;
        this.okHttpClient = okHttpClient;
        // VAST config is read once from the store snapshot taken at construction.
        this.vastConfig = store.getOnce().getResource().getVastConfig();
    }

    /**
     * The start time passed here overwrites the cue's start time, but only when the cue id is new.
     */
    public synchronized void beginTracking(TagSet tagSet, AdBreak adBreak, AdOptions adOptions, String baseEndcardVastUrl, Long wrappedCustomPlaylistElementProgramDateTime) {

        // A cue is resolved only the first time it is seen; later breaks for the same cue reuse the tracked one.
        AdCue cue = adBreak.getAdCue();
        String adCueId = cue.getId();
        if (!cuesToBreaks.containsKey(adCueId)) {
            // Get an updated prefixed set of the tag metadata
            Map<String, String> metadata = tagSet.getMetadata("#EXT-X-CUE");
            StringBuilder cueMetadataString = new StringBuilder();
            for (String key : metadata.keySet()) {
                String cueMetadata = String.format("%s: %s\n", key, metadata.get(key));
                cueMetadataString.append(cueMetadata);
            }
            // A CAID already on the cue wins; otherwise it is decoded from the CAID key of the cue
            // tag metadata, and stays null if that key is absent.
            if (cue.getCaid() == null) {
                String placeholderData = metadata.get("CAID");
                if (placeholderData != null) {
                    String caid = ScteIdParser.Companion.decodeCaid(placeholderData);
                    cue.setCaid(caid);
                }
            }
            cue.setStartTime(wrappedCustomPlaylistElementProgramDateTime);
            // The resolved cue can be null or lack an ad set manifest; it is stored anyway and
            // resolveAds checks for that.
            ResolvedAdCue resolvedCue = new AdCueResolver(store, okHttpClient, cue).getResolvedAdCue();
            store.dispatch(new StitchedMidrollAdQueueResolvedAction(resolvedCue, adCueId));
            adBreak.setResolvedAdCue(resolvedCue);
            cuesToBreaks.put(adCueId, adBreak);
        } else {
            // A repeated tag for a known cue gets the first break's cue and resolution, so its own
            // tag set and start time are not used.
            AdBreak currentBreak = cuesToBreaks.get(adCueId);
            adBreak.setAdCue(currentBreak.getAdCue());
            adBreak.setResolvedAdCue(currentBreak.getResolvedAdCue());
        }
    }

    /**
     * The okHttpClient parameter, not the field, is used for fetching the fragments.
     */
    public synchronized void resolveAds(TagSet tagSet, OkHttpClient okHttpClient, long streamStartTime) {
        String adCueId = tagSet.getAdCueId();

        // This map is filled once the fragments for a cue are resolved, even when no video
        // segment was gathered.
        if (adCueIdToSegmentListMap.containsKey(adCueId)) {
            return; //Return out if we already have resolved ads
        }

        AdBreak adBreak = cuesToBreaks.get(adCueId);

        // Nothing is stored on this path, so a later call for the same cue tries again.
        if (adBreak == null) {
            store.dispatchOutboundEvent(AdErrorEvent.Companion.create("Unable to resolve ad cues"));
            Timber.e("AdBreak is null. Unable to resolveAds. AdBreaks may not be tracked or recognized by player!");
            return;
        }

        ResolvedAdCue resolvedCue = adBreak.getResolvedAdCue();
        if (resolvedCue == null || resolvedCue.getAdSetManifest() == null) {
            String errorMessage = "Failed to resolve ads for cue " + adCueId + ". Going to retry.";
            Timber.e(errorMessage);
            // Dropping the break lets the next beginTracking for this cue run the resolver again.
            cuesToBreaks.remove(adCueId);
            return;
        }

        //Split adSets into separate playlists
        Optional<AdBreakFragmentResolutionPayload> adBreakFragmentResolutionPayloadOptional = Single
                .just(resolvedCue)
                .subscribeOn(Schedulers.io())
                .flatMap((ResolvedAdCue resolvedAdCue) -> new AdBreakFragmentResolver(resolvedAdCue, okHttpClient, streamStartTime).resolveAdBreakFragments())
                .map(Optional::of)
                .onErrorReturn((ex) -> {
                    // Any fetch or parse error becomes an empty Optional; blockingGet holds the
                    // calling thread, inside this lock, until the io work ends.
                    Timber.e(ex);
                    return Optional.ofNull();
                })
                .blockingGet();

        if (adBreakFragmentResolutionPayloadOptional.isPresent()) {
            AdBreakFragmentResolutionPayload adBreakFragmentResolutionPayload = adBreakFragmentResolutionPayloadOptional.get();
            Timber.i("is adbreakFragmentResolutionPayload null? %s", adBreakFragmentResolutionPayload);
            Timber.i("Has resolved fragments: %s", adBreakFragmentResolutionPayload.getPlaylists().size());
            List<HlsPlaylist> playlists = adBreakFragmentResolutionPayload.getPlaylists();
            adBreak.setPlaylists(playlists);
            double totalSeconds = 0;
            // The cue duration is in milliseconds, so 30000 becomes 30.0 seconds.
            double requiredFragmentLength = (double) adBreak.getAdCue().getDuration() / 1000.0;
            Timber.i("Starting to loop through all ad segments and placing into their respective maps!");
            Timber.i("The number of hls playlists we have == %s", playlists.size());
            List<HlsMediaPlaylist.Segment> segments = new LinkedList<>();

            // Playlists are taken in order until the accumulated duration reaches the cue length
            // or an empty playlist appears. With 30 s required and playlists of 15, 15 and 10 s,
            // the first two are accepted (total 30) and the third stops the loop.
            for (HlsPlaylist p : playlists) {
                Timber.i("looping through ");
                List<HlsMediaPlaylist.Segment> segs = ((HlsMediaPlaylist) p).segments;

                // This copy is added before the duration check, so the playlist that ends the loop
                // still appears in the individual lists.
                if (individualVideoAdSegments.containsKey(adCueId)) {
                    Timber.i("Adding segments based on this adCueId: %s", adCueId);
                    List<HlsMediaPlaylist.Segment> segsCopy = new ArrayList<>(segs);
                    individualVideoAdSegments.get(adCueId).add(segsCopy);
                } else {
                    List<HlsMediaPlaylist.Segment> segsCopy = new ArrayList<>(segs);
                    List<List<HlsMediaPlaylist.Segment>> listSegs = new LinkedList<>();
                    listSegs.add(segsCopy);
                    Timber.i("putting %s segments with adCueId: %s into the individualVideoAdSegments map!", segsCopy.size(), adCueId);
                    individualVideoAdSegments.put(adCueId, listSegs);
                }

                // Also recorded before the check, so the stopping playlist is mapped too, while
                // later ones are not.
                segmentsByAdManifestUrl.put(p.baseUri, segs);
                boolean validSegs = !segs.isEmpty();

                if (totalSeconds < requiredFragmentLength && validSegs) {
                    segments.addAll(segs);
                    totalSeconds += HlsUtils.getDuration(segs);
                    // Only playlists whose segments were accepted are added to the break's URL
                    // list.
                    adBreak.addAdPlaylistUrl(p.baseUri);
                } else {
                    break;
                }
            }
            // Populate the adSegmentsToMapTagMap with a copy of the returned payload results
            adSegmentsToMapTagMap.putAll(new HashMap<>(adBreakFragmentResolutionPayload.getAdSegmentToMapTagMap()));
            //Handle separate audio track playlists
            List<Pair<String, HlsPlaylist>> audioPlaylists = adBreakFragmentResolutionPayload.getAudioPlaylists();

            // Audio playlists have no duration limit; every non-null one is taken.
            LinkedList<HlsMediaPlaylist.Segment> audioSegments = new LinkedList<>();
            for (Pair<String, HlsPlaylist> audioPlaylistPair : audioPlaylists) {
                String url = audioPlaylistPair.first;
                HlsMediaPlaylist playlist = (HlsMediaPlaylist) audioPlaylistPair.second;

                if (playlist == null) {
                    continue;
                }

                audioSegments.addAll(playlist.segments);

                if (individualAudioAdSegments.containsKey(adCueId)) {
                    List<HlsMediaPlaylist.Segment> segsCopy = new ArrayList<>(playlist.segments);
                    individualAudioAdSegments.get(adCueId).add(segsCopy);
                    Timber.i("Adding copy of %s segments for adCueId: %s fpr audio playlist", segsCopy.size(), adCueId);
                } else {
                    List<HlsMediaPlaylist.Segment> segsCopy = new ArrayList<>(playlist.segments);
                    List<List<HlsMediaPlaylist.Segment>> listSegs = new LinkedList<>();
                    listSegs.add(segsCopy);
                    individualAudioAdSegments.put(adCueId, listSegs);
                }

                if (!audioAdCueIdToPlaylistUrls.containsKey(adCueId)) {
                    audioAdCueIdToPlaylistUrls.put(adCueId, new LinkedList<>());
                }
                // Stores the URL from the pair, which can differ from the base URI used as key in
                // segmentsByAdManifestUrl below.
                audioAdCueIdToPlaylistUrls.get(adCueId).add(url);
                segmentsByAdManifestUrl.put(playlist.baseUri, playlist.segments);
            }
            // The audio list is stored even when it is empty, as is the video list below.
            audioAdCueIdToSegmentListMap.put(adCueId, audioSegments);

            // A fresh list, so the stored value is separate from the working list built in the
            // loop.
            LinkedList<HlsMediaPlaylist.Segment> seg = new LinkedList<HlsMediaPlaylist.Segment>();
            seg.addAll(segments);

            // Stored even when empty, which marks the cue as resolved for the early return above.
            adCueIdToSegmentListMap.put(adCueId, seg);
            if (!segments.isEmpty()) {
                // Without any video segments no URL entry is made, and getPlaylistUrlsForId
                // returns a new empty list.
                adCueIdToPlaylistUrls.put(adCueId, Flowable.fromIterable(adBreakFragmentResolutionPayload.getPlaylists())
                        .map(s -> s.baseUri)
                        .collectInto(new LinkedList<>(), LinkedList::add)
                        .blockingGet());
            }
        } else {
            // An empty payload drops the break so the cue can be resolved again later.
            cuesToBreaks.remove(adCueId);
        }
    }

    public boolean hasAdCue(Integer adCueId) {
        // The id is turned into its decimal string; a null Integer becomes the string "null".
        return cuesToBreaks.containsKey(String.valueOf(adCueId));
    }

    /**
     * @param adCueId
     * @return null if no adbreak exists, otherwise the corresponding adbreak
     */
    public AdBreak getAdBreak(Integer adCueId) {
        return hasAdCue(adCueId) ? cuesToBreaks.get(String.valueOf(adCueId)) : null;
    }

    public Map<String, String> getAdSegmentsToMapTagMap() {
        return new HashMap<>(adSegmentsToMapTagMap);
    }

    /**
     * Returns the stored list itself, so changes by callers affect later reads; unknown ids get a
     * new empty list.
     */
    public LinkedList<HlsMediaPlaylist.Segment> getSegmentsForId(String adCueId) {
        if (adCueIdToSegmentListMap.containsKey(adCueId)) {
            return adCueIdToSegmentListMap.get(adCueId);
        }
        return new LinkedList<>();
    }


    public List<String> getPlaylistUrlsForId(String adCueId) {
        if (adCueIdToPlaylistUrls.containsKey(adCueId)) {
            return adCueIdToPlaylistUrls.get(adCueId);
        }
        return new LinkedList<>();
    }

    public List<HlsMediaPlaylist.Segment> getAudioSegmentsForId(String adCueId) {
        if (audioAdCueIdToSegmentListMap.containsKey(adCueId)) {
            return audioAdCueIdToSegmentListMap.get(adCueId);
        }
        return new LinkedList<>();
    }

    public List<String> getAudioPlaylistUrlsForId(String adCueId) {
        if (audioAdCueIdToPlaylistUrls.containsKey(adCueId)) {
            return audioAdCueIdToPlaylistUrls.get(adCueId);
        }
        return new LinkedList<>();
    }

    public void setVastConfig(VastConfig config) {
        this.vastConfig = config;
    }

    public void setOkHttpClient(OkHttpClient client) {
        this.okHttpClient = client;
    }

    public Long getProgramDateTime() {
        return programDateTime;
    }

    public void setProgramDateTime(Long programDateTime) {
        this.programDateTime = programDateTime;
    }

    public Map<String, List<HlsMediaPlaylist.Segment>> getSegmentsByManifestUrl() {
        // The live map is returned, not a copy.
        return segmentsByAdManifestUrl;
    }

    public List<List<HlsMediaPlaylist.Segment>> getIndividualVideoAdSegmentsForCueId(String adCueId) {
        // Returns null for a cue never resolved, unlike the list getters above, which return empty
        // lists.
        return individualVideoAdSegments.get(adCueId);
    }

    public List<List<HlsMediaPlaylist.Segment>> getIndividualAudioAdSegmentsForCueId(String adCueId) {
        return individualAudioAdSegments.get(adCueId);
    }
}
