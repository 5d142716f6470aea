package com.solroria.adinsertion.components.ads.helpers;

import android.content.Context;

import com.solroria.adinsertion.components.REPlayer;
import com.solroria.adinsertion.events.AdBreakCompleteEvent;
import com.solroria.adinsertion.events.AdCompletedEvent;
import com.solroria.adinsertion.exoplayer.util.AdContentUtils;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.actions.AdFinishedAction;
import com.solroria.adinsertion.store.actions.PrerollAdsLoadedAction;
import com.solroria.adinsertion.store.actions.ResolvedPrerollAction;
import com.solroria.adinsertion.util.PrerollAdFetcher;
import com.solroria.androidadinsertion.model.AdBreakKind;
import com.solroria.androidadinsertion.model.AdLevel;
import com.solroria.androidadinsertion.model.ResolvedAdCue;
import com.solroria.androidadinsertion.model.VastConfig;
import com.solroria.androidadinsertion.model.vast.Ad;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import timber.log.Timber;

/**
 * A dual player prerolls processor.
 */
public class DualPlayerPrerollsProcessor {

    private final PlayerStateStore store;
    private final REPlayer rePlayer;
    private final OkHttpClient okHttpClient;
    private final Context context;

    // Playhead accumulated over the prerolls played so far
    private float accumulatedPrerollPlayhead = 0f;

    /**
     * Constructor of the processor which handles preroll logic.
     *
     * @param store          The store
     * @param rePlayer       The player
     * @param okHttpClient   A network client
     * @param context        Android context
     */
    public DualPlayerPrerollsProcessor(PlayerStateStore store,
                                       REPlayer rePlayer,
                                       OkHttpClient okHttpClient,
                                       Context context) {
        this.store = store;
        this.rePlayer = rePlayer;
        this.okHttpClient = okHttpClient;
        this.context = context;
    }

    /**
     * Process the prerolls with the base playback engine
     *
     * @return A completable that finishes once the prerolls are done
     */
    public Completable processPrerolls() {
        // Reads a single snapshot of the store, so later changes to playlist type or ad level are
        // not seen by this call.
        PlayerState playerState = store.getOnce();
        String playlistType = playerState.getLeapResponse().getPlaylistType();

        VastConfig vastConfig = playerState.getResource().getVastConfig();
        boolean shouldPlayPrerolls = shouldPlayPrerolls(vastConfig);

        // When prerolls are disabled the break is still reported as complete, so listeners waiting
        // for the preroll break end are not left hanging.
        if (!shouldPlayPrerolls) {
            store.dispatchOutboundEvent(new AdBreakCompleteEvent(new ResolvedAdCue(), AdBreakKind.PREROLL, "vod".equals(playlistType)));
            return Completable.complete();
        }

        // Only live playlists download and play prerolls here; vod and any other playlist type
        // complete at once with no ad break event.
        if ("live".equals(playlistType)) {
            return downloadAndPlayPrerolls();
        }

        if ("vod".equals(playlistType)) {
            return Completable.complete();
        }

        return Completable.complete();
    }

    /**
     * Determine if we should play the prerolls or not
     *
     * @param vastConfig The vast config object from the system
     * @return If we should play the prerolls or not
     */
    private boolean shouldPlayPrerolls(VastConfig vastConfig) {
        // Prerolls play only for the all-ads and preroll-only levels; any other ad level skips
        // them.
        return vastConfig.getAdLevel() == AdLevel.ALL_ADS.getAdLevel() ||
            vastConfig.getAdLevel() == AdLevel.PREROLL_ONLY.getAdLevel();
    }

    /**
     * Attempts to download the preroll ads and plays them one after another
     */
    private Completable downloadAndPlayPrerolls() {
        return new PrerollAdFetcher(store, okHttpClient)
            .fetchPreroll()
            .flatMapObservable(responseCue -> {

                List<Ad> ads = responseCue.getVastResponse().getAds();

                // The resolved cue and the parsed ads are stored before playback starts, so the
                // store holds them while the first preroll plays.
                store.dispatch(new ResolvedPrerollAction(responseCue));
                store.dispatch(new PrerollAdsLoadedAction(ads));

                List<String> adUrls = AdContentUtils.fetchAdUrls(ads);

                // Playback is sequential and blocking inside this emitter, which is why it is
                // subscribed on a new thread and not on the caller's thread.
                return Observable.create((ObservableEmitter<String> subscriber) -> {

                    // An empty URL list still emits an ad break complete event, with the vod flag
                    // false, so the break always ends.
                    if (adUrls.size() > 0) {

                        int adIndex = 0;

                        for (int i = 0, adUrlsSize = adUrls.size(); i < adUrlsSize; i++) {

                            // Fetch the url and current ad
                            String adUrl = adUrls.get(i);
                            // adIndex and i advance together, so this assumes fetchAdUrls returns
                            // one URL per ad in the same order; a shorter ads list would throw
                            // here.
                            Ad currentAd = ads.get(adIndex);

                            // Play the ad in an exoplayer
                            DualPlayerPrerollPlayer player = new DualPlayerPrerollPlayer(currentAd, rePlayer, store, i == 0,
                                i == adUrls.size() - 1, accumulatedPrerollPlayhead);
                            Completable complete = player.playPreroll(adUrl);
                            // Blocks until this preroll finishes so the ads play one after another
                            // and never overlap.
                            Throwable playbackError = complete.blockingGet();
                            if (playbackError != null) {
                                Timber.e(playbackError, "Error playing preroll");
                                player.dispose();
                                store.dispatch(new AdFinishedAction());
                                adIndex += 1;
                                continue;
                            }

                            // Update the playhead
                            accumulatedPrerollPlayhead += player.getPlayhead();

                            // Dispose exoplayer
                            player.dispose();

                            // Reset store state
                            store.dispatch(new AdFinishedAction());

                            AdCompletedEvent adCompletedEvent = AdCompletedEvent.create(currentAd);
                            store.dispatchOutboundEvent(adCompletedEvent);

                            // Increment current ad number
                            adIndex += 1;

                            // Notify the next ad should play
                            subscriber.onNext(adUrl);
                        }

                        subscriber.onComplete();

                    } else {
                        store.dispatchOutboundEvent(new AdBreakCompleteEvent(responseCue, AdBreakKind.PREROLL, false));
                        subscriber.onComplete();
                    }

                }).subscribeOn(Schedulers.newThread());
            }).onErrorResumeNext(throwable -> {
                Timber.e(throwable, "Error playing prerolls");
                return Observable.just("Error");
            }).collectInto(new ArrayList<String>(), ArrayList::add).toCompletable();

    }

}
