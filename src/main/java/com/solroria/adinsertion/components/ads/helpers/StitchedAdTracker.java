/*
 * Follows stitched HLS ad breaks from the segment data held in the store and turns them into
 * per-ad quartile tracking and playhead events. Each update that has a current segment is parsed
 * into a TagSet; an ad segment whose vastId matches an ad in the store's VAST map starts one
 * AdQuartileTracker per ad id, and leaving ad segments finishes it. The break start time, the
 * current tracker and the map of live trackers are shared across calls, so updates must arrive in
 * playback order. The first processed segment also decides whether a preroll-complete event is
 * sent for a preroll that never appears in the stream.
 */
package com.solroria.adinsertion.components.ads.helpers;

import com.solroria.adinsertion.events.AdBreakCompleteEvent;
import com.solroria.adinsertion.events.AdErrorEvent;
import com.solroria.adinsertion.events.AdPlayerPlayheadUpdatedEvent;
import com.solroria.adinsertion.exoplayer.util.TimeUtils;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.models.ExoPlayerHlsSegmentData;
import com.solroria.androidadinsertion.model.AdBreakKind;
import com.solroria.androidadinsertion.model.AdOptions;
import com.solroria.androidadinsertion.model.ResolvedAdCue;
import com.solroria.androidadinsertion.model.vast.Ad;
import com.solroria.androidadinsertion.util.Optional;
import com.solroria.androidadinsertion.util.ScteMessageAdType;
import com.solroria.androidadinsertion.util.TagSet;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * A class that tracks ad progress for stitched ads and fires quartile events on the rxbus
 */
public class StitchedAdTracker implements Disposable {

    /**
     * Holds the segment subscription plus the disposables of every tracker created, so disposing
     * it stops all of them together.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Ad ids whose tracker is still live; the entry is removed through the tracker's doOnFinished
     * callback, so an ad id seen again after that gets a new tracker.
     */
    private final Map<String, AdQuartileTracker> adIdToQuartileTrackerMap = new HashMap<>();

    /**
     * Set when the first known ad of a break is seen and cleared whenever an ad segment has no
     * known ad, a non-ad segment arrives, or processing throws.
     */
    private boolean breakStarted = false;
    /**
     * The adTime, in milliseconds, of the first ad in the current break, or -1 outside a break;
     * every playhead event is measured from it.
     */
    private long breakStartTime = -1;

    /**
     * Becomes true at the end of the first call, so the preroll-complete check can only run while
     * the first segment is being processed.
     */
    private boolean completedPrerollCheck = false;

    /**
     * Tracker of the ad now playing, or null after a non-ad segment; it is compared by ad id to
     * detect the switch to the next ad.
     */
    private AdQuartileTracker currentAdQuartileTracker = null;
    private PlayerStateStore store;

    /**
     * Constructor of the StitchedAdTracker class. Tracks the progress of stitched ads
     * from the HLS segment data.
     *
     * @param store          The store
     */
    public StitchedAdTracker(PlayerStateStore store) {
        this.store = store;

        // Segments without a current segment are dropped, since onHlsSegmentData reads
        // data.currentSegment directly.
        compositeDisposable.add(store.updatesTo(PlayerState::getSegmentData)
            .filter(ExoPlayerHlsSegmentData::hasCurrent)
            .subscribe(this::onHlsSegmentData)
        );
    }

    /**
     * Disposes of the ad tracker
     */
    @Override
    public void dispose() {
        compositeDisposable.dispose();
    }

    /**
     * Determines if the ad tracker has been disposed of
     *
     * @return Returns whether or not the ad tracker has been disposed of
     */
    @Override
    public boolean isDisposed() {
        return compositeDisposable.isDisposed();
    }

    /**
     * A callback for segment data
     *
     * @param data The custom data model containing segment data
     */
    private void onHlsSegmentData(ExoPlayerHlsSegmentData data) {
        try {
            // Extract basic info about current segment.
            List<ScteMessageAdType> ignoredSCTEAdMessageTypes = store.getOnce(PlayerState::getResource).getIgnoredSCTEAdMessageTypes();
            // The start time is turned from microseconds to whole seconds by integer division,
            // e.g. 12,500,000 µs becomes 12.
            TagSet currentSegmentTags = new TagSet(data.currentSegment.getSegment().tags, data.currentSegment.getSegment().relativeStartTimeUs / 1000000L, ignoredSCTEAdMessageTypes);

            boolean isAdSegment = currentSegmentTags.isAdSegment();
            Map<String, String> adSegmentMetaData = currentSegmentTags.getMetadata("#EXT-X-AD-INFO");
            // When the metadata has no vastId the lookup uses an empty key instead of null.
            Ad currentAd = getAd((adSegmentMetaData.containsKey("vastId")) ? adSegmentMetaData.get("vastId") : "");

            if (isAdSegment) {
                if (currentAd != null) {
                    // A new ad id inside the same break finishes the previous ad's tracker before
                    // the new one is set up.
                    if (currentAdQuartileTracker != null && !currentAdQuartileTracker.ad.getId().equals(currentAd.getId())) {
                        currentAdQuartileTracker.onAdFinished();
                    }

                    // adDuration and adTime are read as seconds and truncated to milliseconds,
                    // e.g. "15.25" becomes 15250; a missing or unparsable value throws and lands
                    // in the catch below.
                    long adDurationMillis = (long) (Double.parseDouble(adSegmentMetaData.get("adDuration")) * 1000);
                    long adTimeMillis = (long) (Double.parseDouble(adSegmentMetaData.get("adTime")) * 1000);

                    // Only the first segment of each ad creates a tracker; later segments of the
                    // same ad skip this block while its tracker is live.
                    if (!adIdToQuartileTrackerMap.containsKey(currentAd.getId())) {
                        // Falls back to 0 when the store has no content player time.
                        Long contentPlayerTimeMillis = store.getOnce(s -> s.getContentPlayerInfo().getTime(), 0L);

                        // Only the first ad of a break sets the start, so later ads in the break
                        // share it.
                        if (!breakStarted) {
                            breakStarted = true;
                            breakStartTime = adTimeMillis;
                        }

                        // The initial playhead is content time minus break start, e.g. 62,000 ms
                        // minus 60,000 ms gives 2.0 seconds.
                        store.dispatchOutboundEvent(new AdPlayerPlayheadUpdatedEvent(TimeUtils.millisToSecondsAsFloat(contentPlayerTimeMillis - breakStartTime)));

                        currentAdQuartileTracker = new AdQuartileTracker(adDurationMillis, adTimeMillis, currentAd, contentPlayerTimeMillis, store);
                        Disposable currentAdQuartileTrackerDisposable = currentAdQuartileTracker.init()
                            .doOnFinished(() -> adIdToQuartileTrackerMap.remove(currentAd.getId()));

                        // Every playhead the tracker reports is shifted by the same break start,
                        // so the playhead keeps running across all ads in the break.
                        Disposable playheadDisposable = (currentAdQuartileTracker.adPlayheadUpdated)
                            .subscribe(playhead -> store.dispatchOutboundEvent(new AdPlayerPlayheadUpdatedEvent(TimeUtils.millisToSecondsAsFloat(playhead - breakStartTime))));

                        compositeDisposable.add(currentAdQuartileTrackerDisposable);
                        compositeDisposable.add(playheadDisposable);

                        adIdToQuartileTrackerMap.put(currentAd.getId(), currentAdQuartileTracker);
                    }
                } else {
                    // An ad segment with no matching ad in the store ends break tracking.
                    breakStarted = false;
                    breakStartTime = -1;
                    if (!completedPrerollCheck) { dispatchPrerollCompleteForMissingPreroll(); }
                }
            } else {
                // Leaving the ad segments finishes the running tracker and clears it, so the next
                // ad segment starts a fresh comparison.
                if (currentAdQuartileTracker != null) {
                    currentAdQuartileTracker.onAdFinished();
                    currentAdQuartileTracker = null;
                }
                breakStarted = false;
                breakStartTime = -1;
            }
        } catch (Exception e) {
            // Any failure, such as a missing or bad number in the ad metadata, is reported as an
            // ad error and resets the break state.
            store.dispatchOutboundEvent(AdErrorEvent.Companion.create("Error processing ad segment data"));
            Timber.e(e, "Error processing segment data");
            breakStarted = false;
            breakStartTime = -1;
            if (!completedPrerollCheck) { dispatchPrerollCompleteForMissingPreroll(); }
        }
        // Runs after both the normal path and the catch, which is what limits the preroll check to
        // the first segment.
        completedPrerollCheck = true;
    }

    /**
     * Gets the ad from the store
     *
     * @param vastId The vast ID of the ad
     * @return The ad
     */
    private Ad getAd(String vastId) {
        // Returns null when the store has no VAST map or the id is not in it; callers treat null
        // as an ad segment with no known ad.
        Map<String, Ad> vastAdMap = store.getOnce(PlayerState::getVastAdMap);

        if (vastAdMap != null && vastAdMap.containsKey(vastId)) {
            return vastAdMap.get(vastId);
        } else {
            return null;
        }
    }

    /**
     * Sends a preroll break-complete event only when the store holds a resolved preroll cue, using
     * the ad options' VOD flag.
     */
    private void dispatchPrerollCompleteForMissingPreroll() {
        Optional<ResolvedAdCue> prerollAdCue = store.getOnce(PlayerState::getPrerollAdCue);

        if (prerollAdCue.isPresent()) {
            ResolvedAdCue responseCue = prerollAdCue.get();
            AdOptions adOptions = store.getOnce(PlayerState::getAdOptions);
            store.dispatchOutboundEvent(new AdBreakCompleteEvent(responseCue, AdBreakKind.PREROLL, adOptions.getVodAsset()));
        }
    }

}
