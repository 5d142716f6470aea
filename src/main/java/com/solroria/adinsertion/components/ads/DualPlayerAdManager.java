/*
 * Runs prerolls on an IO thread, then waits until the player is ready and starts playback at the
 * live edge exactly once. Midrolls are handled by a processor that receives content time updates
 * and drives a midroll player shared with it. init starts the preroll flow; dispose stops both
 * midroll helpers and the preroll subscription.
 */
package com.solroria.adinsertion.components.ads;

import android.content.Context;

import com.solroria.adinsertion.components.REPlayer;
import com.solroria.adinsertion.components.ads.helpers.DualPlayerMidrollPlayer;
import com.solroria.adinsertion.components.ads.helpers.DualPlayerMidrollProcessor;
import com.solroria.adinsertion.components.ads.helpers.DualPlayerPrerollsProcessor;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

public class DualPlayerAdManager implements Disposable {
    private final REPlayer rePlayer;
    private final PlayerStateStore store;
    private final OkHttpClient httpClient;
    private final Context context;
    private final DualPlayerMidrollPlayer midrollPlayer;
    private final DualPlayerMidrollProcessor midrollProcessor;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public DualPlayerAdManager(REPlayer rePlayer, PlayerStateStore store,
                               OkHttpClient httpClient, Context context) {
        this.rePlayer = rePlayer;
        this.store = store;
        this.httpClient = httpClient;
        this.context = context;
        this.midrollPlayer = new DualPlayerMidrollPlayer(rePlayer, store);
        // The processor is built on the same midroll player instance, so both share its state and
        // are disposed together.
        this.midrollProcessor = new DualPlayerMidrollProcessor(midrollPlayer, store);
    }

    public DualPlayerAdManager init() {
        // Once prerolls complete, future readiness changes are merged with a deferred read of the
        // current value, taken at subscription time after prerolls; a player already ready still
        // starts, and take(1) makes playWithSeekToLive run at most once.
        compositeDisposable.add(
                new DualPlayerPrerollsProcessor(store, rePlayer, httpClient, context).processPrerolls()
                    .subscribeOn(Schedulers.io())
                    .andThen(
                        Observable.merge(
                            store.updatesTo(PlayerState::getPlayerIsReady),
                            Observable.defer(() -> Observable.just(store.getOnce(PlayerState::getPlayerIsReady)))))
                    .filter(readyState -> readyState)
                    .doOnNext(readyState -> rePlayer.playWithSeekToLive())
                    .take(1)
                    .subscribe()
        );

        return this;
    }

    /**
     * Passes the current content time on to the midroll processor.
     * @param contentTimeElapsed Content time elapsed
     */
    public void onContentTimeUpdate(long contentTimeElapsed) {
        midrollProcessor.onCurrentTimeUpdate(contentTimeElapsed);
    }

    @Override
    public boolean isDisposed() {
        return false;
    }

    @Override
    public void dispose() {
        // The processor is disposed before the player it drives, then the preroll subscription.
        midrollProcessor.dispose();
        midrollPlayer.dispose();
        compositeDisposable.dispose();
    }
}
