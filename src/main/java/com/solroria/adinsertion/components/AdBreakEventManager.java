/*
 * Turns changes to the store's current ad, and events from the store's bus, into ad-cue actions,
 * outbound break and ad events, and VMAP tracking requests. init subscribes to current-ad updates
 * and to four bus event types, and the bus handlers run on the io scheduler. adCueOfLastAd holds
 * the cue that is open. onTransitionedToNewAd sets it when the cue is empty and it finds the cue
 * holding the new ad. Either the segment watch from onTransitionedToNoAd or a dual-player finish
 * event clears it, after dispatching AdCueFinishedAction and an AdBreakCompleteEvent. Break start
 * and complete events that carry a VMAP break are posted back as tracking events, which
 * onVmapTrackingEvent sends over HTTP.
 */
package com.solroria.adinsertion.components;

import com.solroria.adinsertion.events.AdBreakCompleteEvent;
import com.solroria.adinsertion.events.AdBreakStartedEvent;
import com.solroria.adinsertion.events.AdImpressionEvent;
import com.solroria.adinsertion.events.AdStartedEvent;
import com.solroria.adinsertion.events.DualPlayerAdCueFinishedEvent;
import com.solroria.adinsertion.events.PlayerWarningEvent;
import com.solroria.adinsertion.events.VmapTrackingEvent;
import com.solroria.adinsertion.exoplayer.model.HlsSegment;
import com.solroria.adinsertion.exoplayer.util.VmapTrackingHandler;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.actions.AdCueFinishedAction;
import com.solroria.adinsertion.store.actions.AdCueStartedAction;
import com.solroria.adinsertion.store.models.ExoPlayerHlsSegmentData;
import com.solroria.androidadinsertion.model.AdBreakKind;
import com.solroria.androidadinsertion.model.AdOptions;
import com.solroria.androidadinsertion.model.ResolvedAdCue;
import com.solroria.androidadinsertion.model.Resource;
import com.solroria.androidadinsertion.model.vast.Ad;
import com.solroria.androidadinsertion.util.Optional;
import com.solroria.androidadinsertion.util.TagSet;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

import timber.log.Timber;

public class AdBreakEventManager implements Disposable {

    /**
     * Holds the init subscriptions and also each tracking request and segment watch added later,
     * so dispose stops all of them at once.
     */
    private final CompositeDisposable compositeDisposable;
    /**
     * The cue of the break that is playing, or null when none is open. It is read and written both
     * from the store-update path and from handlers moved to the io scheduler, hence the atomic
     * reference.
     */
    private final AtomicReference<ResolvedAdCue> adCueOfLastAd;

    private final OkHttpClient httpClient;
    private PlayerStateStore store;

    public AdBreakEventManager(OkHttpClient httpClient, PlayerStateStore store) {
        this.compositeDisposable = new CompositeDisposable();
        this.adCueOfLastAd = new AtomicReference<>();
        this.httpClient = httpClient;
        this.store = store;
    }

    /**
     * Must run once after construction before anything is handled; a second call would subscribe
     * every handler again and double each event.
     */
    public AdBreakEventManager init() {
        // Each emitted Optional of the current ad is routed to either the new-ad or the no-ad
        // path.
        compositeDisposable.add(
                store.updatesTo(PlayerState::getCurrentAd)
                        .subscribe(this::onCurrentAdChanged));

        // Bus handlers are moved to the io scheduler so tracking HTTP calls and store reads don't
        // run on the thread that posted the event.
        compositeDisposable.add(
                store.getRxBus().on(AdBreakStartedEvent.class, this)
                        .observeOn(Schedulers.io())
                        .subscribe(this::onAdBreakStarted)
        );

        compositeDisposable.add(
                store.getRxBus().on(AdBreakCompleteEvent.class, this)
                        .observeOn(Schedulers.io())
                        .subscribe(this::onAdBreakComplete)
        );

        compositeDisposable.add(
                store.getRxBus().on(VmapTrackingEvent.class, this)
                        .observeOn(Schedulers.io())
                        .subscribe(this::onVmapTrackingEvent)
        );

        compositeDisposable.add(
                store.getRxBus().on(DualPlayerAdCueFinishedEvent.class, this)
                        .observeOn(Schedulers.io())
                        .subscribe(this::onDualPlayerAdCueFinishedEvent)
        );

        return this;
    }

    /**
     * Each event gets its own handler built on the shared client. Errors become a
     * PlayerWarningEvent and an empty completion, because the no-argument subscribe has no error
     * consumer to receive them.
     */
    private void onVmapTrackingEvent(VmapTrackingEvent vmapTrackingEvent) {
        compositeDisposable.add(
                new VmapTrackingHandler(httpClient)
                        .handle(vmapTrackingEvent)
                        .onErrorResumeNext(
                                err -> {
                                    store.getRxBus().post(PlayerWarningEvent.create("Error handling vmap tracking event"));
                                    return Completable.complete();
                                }
                        )
                        .subscribe()
        );
    }

    private void onAdBreakComplete(AdBreakCompleteEvent adBreakCompleteEvent) {
        if (adBreakCompleteEvent.getVmapAdBreak().isPresent()) {
            // Posted on the same bus that init listens to for VmapTrackingEvent; breaks without a
            // VMAP break send no tracking.
            store.getRxBus().post(
                    VmapTrackingEvent.createBreakEnd(adBreakCompleteEvent.getVmapAdBreak().get())
            );
        }
    }

    private void onAdBreakStarted(AdBreakStartedEvent adBreakStartedEvent) {
        if (adBreakStartedEvent.getVmapAdBreak().isPresent()) {
            // Same pattern as the break-complete case, building a break-start tracking event
            // instead.
            store.getRxBus().post(
                    VmapTrackingEvent.createBreakStart(adBreakStartedEvent.getVmapAdBreak().get())
            );
        }
    }

    /**
     * An empty Optional means no ad is playing now.
     */
    private void onCurrentAdChanged(Optional<Ad> currentAd) {
        if (currentAd.isPresent()) {
            onTransitionedToNewAd(currentAd.get());
        } else {
            onTransitionedToNoAd();
        }
    }

    private void onTransitionedToNoAd() {
        try {
            // Nothing is done unless the store still reports a current ad cue.
            if (!store.getOnce(PlayerState::getCurrentAdCue).isPresent()) {
                return;
            }

            // The ignored SCTE message types are read once and captured by the watch below, so
            // later changes to the resource don't affect it.
            List ignoredTypes = store.<Resource>getOnce(PlayerState::getResource).getIgnoredSCTEAdMessageTypes();
            AdOptions adOptions = store.getOnce(PlayerState::getAdOptions);
            // Used only to choose the case below; the watch checks the reference again before
            // finishing.
            ResolvedAdCue resolvedAdCue = adCueOfLastAd.get();
            // The playlist type is read only when a cue is known. An ad cue left as a live
            // preroll, or as a midroll on vod or clip, does not match any of the three cases and
            // is not finished here. A null preroll flag counts as a midroll, as when the cue
            // started.
            boolean isVodPreroll = resolvedAdCue != null && Boolean.TRUE.equals(resolvedAdCue.getPreroll()) && store.<String>getOnce(state -> {
                return state.getLeapResponse()
                        .getPlaylistType();
            }).equals("vod");
            boolean isLiveMidroll = resolvedAdCue != null && !Boolean.TRUE.equals(resolvedAdCue.getPreroll()) && store.<String>getOnce(state -> {
                return state.getLeapResponse()
                        .getPlaylistType();
            }).equals("live");
            boolean isClipPreroll = resolvedAdCue != null && Boolean.TRUE.equals(resolvedAdCue.getPreroll()) && store.<String>getOnce(state -> {
                return state.getLeapResponse()
                        .getPlaylistType();
            }).equals("clip");

            if (isVodPreroll || isLiveMidroll || isClipPreroll) {
                //Wait until the current content segment is no longer an ad segment, then finish the ad cue
                //and fire the AdBreakCompleteEvent
                compositeDisposable.add(
                        store.updatesTo(PlayerState::getSegmentData)
                                .filter(ExoPlayerHlsSegmentData::hasCurrent)
                                .map(segmentData -> {
                                    // Segment data without a current segment is filtered out
                                    // above; this check keeps a null segment counted as not in an
                                    // ad.
                                    HlsSegment currentSegment = segmentData.currentSegment;
                                    if (currentSegment == null) {
                                        return false;
                                    }
                                    // Integer division turns microseconds into whole seconds, e.g.
                                    // 12,500,000 µs gives 12.
                                    Long currentTime = segmentData.currentSegment.getSegment().relativeStartTimeUs / 1000000;
                                    TagSet tagSet = new TagSet(currentSegment.getSegment().tags,
                                            currentTime,
                                            ignoredTypes
                                    );

                                    // TagSet decides from the segment's tags, its start second and
                                    // the ignored message types whether the segment still belongs
                                    // to an ad.
                                    return tagSet.isAdSegment();
                                })
                                .filter(inAd -> !inAd)
                                .take(1)
                                .filter(inAd -> adCueOfLastAd.get() != null)
                                .subscribe(
                                        inAd -> {
                                            // Reached only for the first non-ad segment, and only
                                            // if the cue was not cleared meanwhile. take(1) comes
                                            // before the null check, so a cue already finished by
                                            // the dual-player path ends this watch without a
                                            // second finish.
                                            store.dispatch(new AdCueFinishedAction());
                                            ResolvedAdCue lastAdCue = adCueOfLastAd.get();

                                            try {
                                                // Reported with the same kind as the break-start
                                                // event of the cue. Any failure while sending is
                                                // only logged, so the cue is still cleared below.
                                                AdBreakKind kind = lastAdCue == null || (lastAdCue.getPreroll() != null && lastAdCue.getPreroll()) ? AdBreakKind.PREROLL : AdBreakKind.MIDROLL;
                                                // The VOD asset from the options captured when the
                                                // watch was set up goes into the event.
                                                AdBreakCompleteEvent adBreakCompleteEvent = new AdBreakCompleteEvent(lastAdCue, kind, adOptions.getVodAsset());
                                                store.dispatchOutboundEvent(adBreakCompleteEvent);
                                            } catch (Exception e) {
                                                // A null cue is logged as the text "null" instead of
                                                // calling getId on it.
                                                Timber.w(e, "Failed to send AdBreakCompleteEvent: ResolvedAdCue = %s", (lastAdCue != null ? lastAdCue.getId() : "null"));
                                            }

                                            // Clearing lets the next new-ad transition open a
                                            // fresh cue, since a cue only starts while this
                                            // reference is null.
                                            this.adCueOfLastAd.set(null);
                                        }
                                )
                );
            }
        } catch (Exception ex) {
            // Any exception while setting up the watch is only logged, and the cue then stays
            // open.
            Timber.e(ex, "Error transitioning to No Ad");
        }
    }

    /**
     * Ends a cue from the dual-player path. The break kind comes from the event instead of from
     * the cue.
     */
    private void onDualPlayerAdCueFinishedEvent(DualPlayerAdCueFinishedEvent dualPlayerAdCueFinishedEvent) {
        // The finish action is dispatched even when no cue is known; only the complete event needs
        // one. For example, a MIDROLL kind on the event is reported even for a cue flagged as
        // preroll.
        store.dispatch(new AdCueFinishedAction());

        ResolvedAdCue resolvedAdCue = adCueOfLastAd.get();
        AdOptions adOptions = store.getOnce(PlayerState::getAdOptions);

        if (resolvedAdCue != null) {
            AdBreakCompleteEvent adBreakCompleteEvent = new AdBreakCompleteEvent(resolvedAdCue, dualPlayerAdCueFinishedEvent.getKind(), adOptions.getVodAsset());
            store.dispatchOutboundEvent(adBreakCompleteEvent);

            this.adCueOfLastAd.set(null);
        } else {
            Timber.w("resolvedAdCue is null");
        }
    }

    /**
     * Gathers every known cue: pre-resolved cues, then the preroll cue, then stitched midroll
     * cues. It takes the first cue whose resolved ads include one with the same id as the new ad.
     */
    private void onTransitionedToNewAd(Ad ad) {
        try {
            List<ResolvedAdCue> activeResolvedAdCues = new ArrayList<>();
            AdOptions adOptions = store.getOnce(PlayerState::getAdOptions);

            // An empty map is passed as the fallback value for a state without pre-resolved cues,
            // so the list simply gets nothing from it.
            activeResolvedAdCues.addAll(store.getOnce(PlayerState::getPreResolvedAdCues, new HashMap<>()).values());
            Optional<ResolvedAdCue> prerollAdCue = store.getOnce(PlayerState::getPrerollAdCue);
            if (prerollAdCue.isPresent()) {
                activeResolvedAdCues.add((prerollAdCue.get()));
            }
            activeResolvedAdCues.addAll(store.getOnce(PlayerState::getStitchedMidrollResolvedAdCueMap, new HashMap<>()).values());

            ResolvedAdCue matchingResolvedAdCue = null;

            for (ResolvedAdCue resolvedAdCue : activeResolvedAdCues) {
                for (Ad candidateAd : resolvedAdCue.getResolvedAdList()) {
                    // A candidate ad with a null id would throw here, and the outer catch would
                    // only log it.
                    if (candidateAd.getId().equals(ad.getId())) {
                        matchingResolvedAdCue = resolvedAdCue;
                        break;
                    }
                }

                if (matchingResolvedAdCue != null) {
                    break;
                }
            }

            if (matchingResolvedAdCue != null) {
                // Only the first ad of a cue starts it. With a cue of ads A then B, A sets the cue
                // and sends AdCueStartedAction and AdBreakStartedEvent, while B only sends its
                // started and impression events.
                if (adCueOfLastAd.get() == null) {
                    adCueOfLastAd.set(matchingResolvedAdCue);
                    store.dispatch(new AdCueStartedAction(matchingResolvedAdCue));

                    // A null preroll flag counts as a midroll.
                    AdBreakKind kind = matchingResolvedAdCue.getPreroll() != null && matchingResolvedAdCue.getPreroll() ? AdBreakKind.PREROLL : AdBreakKind.MIDROLL;
                    AdBreakStartedEvent adBreakStartedEvent = new AdBreakStartedEvent(matchingResolvedAdCue, kind, adOptions.getVodAsset());
                    store.dispatchOutboundEvent(adBreakStartedEvent);
                }
            } else {
                //We could not find an AdCue in the store which contains this ad
                Timber.e("Could not find matching ad cue in PlayerState for ad");
                // An ad with no matching cue gets no started or impression events.
                return;
            }

            // Each matched ad sends its started event and then its impression event, whether or
            // not it opened the cue.
            AdStartedEvent adStartedEvent = AdStartedEvent.create(ad);
            store.dispatchOutboundEvent(adStartedEvent);

            AdImpressionEvent adImpressionEvent = AdImpressionEvent.create(ad);
            store.dispatchOutboundEvent(adImpressionEvent);
        } catch (Exception ex) {
            Timber.e(ex, "Error transitioning to a new Ad");
        }
    }

    @Override
    public void dispose() {
        // Also stops any segment watch still waiting for content to leave an ad.
        compositeDisposable.dispose();
    }

    @Override
    public boolean isDisposed() {
        return compositeDisposable.isDisposed();
    }
}
