package com.solroria.adinsertion.util;

import com.solroria.adinsertion.events.AdBreakCompleteEvent;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.actions.AdCounterIncreaseAction;
import com.solroria.adinsertion.store.actions.ResolvedPrerollAction;
import com.solroria.adinsertion.store.actions.VmapDefinedAction;
import com.solroria.androidadinsertion.model.AdBreakKind;
import com.solroria.androidadinsertion.model.AdCue;
import com.solroria.androidadinsertion.model.AdOptions;
import com.solroria.androidadinsertion.model.ResolvedAdCue;
import com.solroria.androidadinsertion.model.VideoSource;

import io.reactivex.Maybe;

import okhttp3.OkHttpClient;

import timber.log.Timber;

public class PrerollAdFetcher {
    private final PlayerStateStore store;
    private OkHttpClient client;

    private final Long adCount;
    private final AdOptions options;
    private final VideoSource videoSource;
    private AdCue adCue;
    private ResolvedAdCue resolvedAdCue;

    public PrerollAdFetcher(PlayerStateStore store, OkHttpClient client){
        this.client = client;
        this.store = store;
        options = store.getOnce(PlayerState::getAdOptions);
        // An empty source list makes get(0) throw here in the constructor, outside the Maybe's
        // error handling.
        videoSource = store.getOnce(state -> state.getWeightedMultiCdnSources().get(0));
        adCount = 0L;
    }

    public Maybe<ResolvedAdCue> fetchPreroll() {
        return Maybe.create((em) -> {
            try {
                // Both fields are replaced on each subscription, so getAdCue and getResolvedAdCue
                // reflect the most recent run.
                adCue = new AdCue();
                adCue.setId("-1");
                adCue.setDuration(0L);
                adCue.setCaid(null);
                adCue.setStartTime(0L);
                adCue.setPreroll(true);
                adCue.setCount(0);
                adCue.setAdOptions(options);
                adCue.setVideoSource(videoSource);

                AdCueResolver resolver = new AdCueResolver(store, client, adCue);

                resolvedAdCue = resolver.getResolvedAdCue();

                boolean isVodAsset = store.getOnce(state -> state.getResource().getVodAsset(), false);

                if (resolvedAdCue != null) {
                    if (resolvedAdCue.getVmapResponse() != null) {
                        // The VMAP is recorded even when the preroll itself turns out to have no
                        // ads.
                        store.dispatch(new VmapDefinedAction(resolvedAdCue.getVmapResponse()));
                    }
                    // A missing VAST response or an empty ad list means no preroll: the break is
                    // reported complete and the Maybe completes without a value.
                    if (resolvedAdCue.getVastResponse() == null || resolvedAdCue.getVastResponse().getAds().isEmpty()) {
                        store.dispatchOutboundEvent(new AdBreakCompleteEvent(resolvedAdCue, AdBreakKind.PREROLL, isVodAsset));
                    } else {
                        store.dispatch(new ResolvedPrerollAction(resolvedAdCue));
                        // onSuccess is terminal for a Maybe emitter, so the onComplete that
                        // follows in this branch has no effect.
                        em.onSuccess(resolvedAdCue);
                        // Dispatched after onSuccess, so a synchronous subscriber handles the cue
                        // before the counter action reaches the store.
                        store.dispatch(new AdCounterIncreaseAction());
                    }
                    em.onComplete();
                } else {
                    em.onComplete();
                }
            } catch (Exception e) {
                // Errors are swallowed here, so subscribers see an empty Maybe whether the fetch
                // failed or found no preroll.
                Timber.e(e, "There was an error fetching the preroll manifests");
                em.onComplete();
            }
        });
    }

    public AdCue getAdCue() {
        return adCue;
    }

    public ResolvedAdCue getResolvedAdCue() {
        return resolvedAdCue;
    }

}
