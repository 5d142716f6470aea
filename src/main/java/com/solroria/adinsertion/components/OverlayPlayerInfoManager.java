/*
 * Snapshots the overlay ExoPlayer into the store on its first rendered frame and then once a
 * second. init merges a one-shot first-frame signal with a 1000 ms interval and moves each tick
 * onto a Handler on the player's application looper. On that looper it dispatches the player's
 * current manifest and a time-info snapshot. Reaching STATE_ENDED disposes the subscriptions,
 * which stops the ticks. Updates start only once init is called.
 */
package com.solroria.adinsertion.components;

import android.os.Handler;

import com.google.android.reexoplayer2.Player;
import com.google.android.reexoplayer2.SimpleExoPlayer;
import com.google.android.reexoplayer2.video.VideoListener;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.actions.ExoPlayerAdManifestUpdateAction;
import com.solroria.adinsertion.store.actions.OverlaySnapshotUpdatedAction;
import com.solroria.adinsertion.store.models.ExoPlayerTimeInfo;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class OverlayPlayerInfoManager implements Disposable {

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private final SimpleExoPlayer overlayPlayer;
    private final PlayerStateStore store;

    public OverlayPlayerInfoManager(SimpleExoPlayer overlayPlayer, PlayerStateStore store) {
        this.overlayPlayer = overlayPlayer;
        this.store = store;
    }

    public OverlayPlayerInfoManager init() {
        // Periodically stream updates of the EXO Overlay player state.
        Observable<Long> videoStarted = Observable.create(emitter -> {
            VideoListener videoListener = new VideoListener() {
                @Override
                public void onRenderedFirstFrame() {
                    emitter.onNext(0L);
                    emitter.onComplete();
                }
            };
            overlayPlayer.addVideoListener(videoListener);
            emitter.setCancellable(() -> overlayPlayer.removeVideoListener(videoListener));
        });

        final Observable<Long> timer = Observable.interval(1000, TimeUnit.MILLISECONDS);
        // Interval ticks arrive on a background scheduler; posting them to the application looper
        // keeps the player reads in onTimeToUpdateOverlayPlayerState on that looper's thread.
        compositeDisposable.add(Observable.merge(videoStarted, timer)
                .observeOn(Schedulers.from(new Handler(overlayPlayer.getApplicationLooper())::post))
                .subscribe(tick -> onTimeToUpdateOverlayPlayerState()));
        overlayPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_ENDED) {
                    // Disposing here stops both the interval and the first-frame listener once
                    // playback has ended.
                    dispose();
                }
            }
        });

        return this;
    }

    private void onTimeToUpdateOverlayPlayerState() {
        ExoPlayerTimeInfo info = new ExoPlayerTimeInfo(overlayPlayer);
        // Both actions come from the same tick and player read: the manifest first, then the
        // timing snapshot built just above.
        store.dispatch(new ExoPlayerAdManifestUpdateAction(overlayPlayer.getCurrentManifest()));
        store.dispatch(new OverlaySnapshotUpdatedAction(info));
    }

    @Override
    public void dispose() {
        compositeDisposable.dispose();
    }

    @Override
    public boolean isDisposed() {
        return compositeDisposable.isDisposed();
    }
}
