/*
 * Plays one preroll ad on an overlay HLS player and reports its progress to the store. playPreroll
 * returns a Completable that, on the Android main thread, creates and starts the player. While the
 * ad plays it streams playhead updates every 100 ms, and it completes when playback ends or fails.
 * isFirstPreroll and isLastPreroll let several instances share one overlay: the first dispatches
 * AdStartedAction, and the last ends the overlay and emits the preroll cue-finished event.
 */
package com.solroria.adinsertion.components.ads.helpers;

import com.google.android.reexoplayer2.ExoPlaybackException;
import com.google.android.reexoplayer2.Player;
import com.google.android.reexoplayer2.SimpleExoPlayer;
import com.solroria.adinsertion.components.PreparedExoPlayer;
import com.solroria.adinsertion.components.REPlayer;
import com.solroria.adinsertion.events.AdErrorEvent;
import com.solroria.adinsertion.events.AdPlayerPlayheadUpdatedEvent;
import com.solroria.adinsertion.events.DualPlayerAdCueFinishedEvent;
import com.solroria.adinsertion.events.PlayerStatus;
import com.solroria.adinsertion.events.PlayerStatusEvent;
import com.solroria.adinsertion.exoplayer.util.TimeUtils;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.actions.AdStartedAction;
import com.solroria.adinsertion.store.actions.PlayerStatusUpdatedAction;
import com.solroria.androidadinsertion.model.AdBreakKind;
import com.solroria.androidadinsertion.model.vast.Ad;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

public class DualPlayerPrerollPlayer {
    /**
     * Set on the first BUFFERING state and cleared on the next READY, so each stall reports
     * BUFFERING once and PLAYING once.
     */
    boolean buffering = false;

    /**
     * Holds the playhead timer and is disposed on end, on error or in dispose(); once disposed,
     * any disposable added to it is disposed at once.
     */
    CompositeDisposable playheadCompositeDisposable = new CompositeDisposable();
    final Ad ad;
    final REPlayer rePlayer;
    final PlayerStateStore store;
    final Boolean isFirstPreroll;
    final Boolean isLastPreroll;
    /**
     * Offset added to this player's own position to form the reported playhead.
     */
    private final float startingPlayhead;
    /**
     * Volatile because main-thread timer ticks write it while getPlayhead may be called from
     * another thread.
     */
    private volatile float playhead;
    /**
     * Guards AdStartedAction so that returning to READY after a rebuffer does not dispatch it
     * again.
     */
    private boolean adStarted = false;

    DualPlayerPrerollPlayer(Ad ad,
                            REPlayer rePlayer,
                            PlayerStateStore store,
                            Boolean isFirstPreroll,
                            Boolean isLastPreroll,
                            float startingPlayhead) {
        this.ad = ad;
        this.rePlayer = rePlayer;
        this.store = store;
        this.isFirstPreroll = isFirstPreroll;
        this.isLastPreroll = isLastPreroll;
        this.startingPlayhead = startingPlayhead;
    }

    public void dispose() {
        this.playheadCompositeDisposable.dispose();
    }

    public float getPlayhead() {
        return playhead;
    }

    Completable playPreroll(String url) {
        // Nothing runs until subscription; subscribeOn below moves this block to the main thread,
        // where the player is created and the listener attached.
        return Completable.create(emitter -> {
                    final PreparedExoPlayer preparedPlayer = rePlayer.createHlsPlayer(url);
                    final SimpleExoPlayer simpleExoPlayer = preparedPlayer.getSimpleExoPlayer();

                    simpleExoPlayer.prepare(preparedPlayer.getHlsMediaSource());
                    simpleExoPlayer.setPlayWhenReady(true);
                    rePlayer.beginOverlay(simpleExoPlayer);

                    // The interval is cold, so each switch to it starts a fresh 100 ms cadence.
                    final Observable<Long> timer = Observable.interval(100, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
                    final BehaviorSubject<Boolean> subject = BehaviorSubject.create();

                    // Emit playhead updates only while the subject says the ad is playing
                    final Disposable disposable = subject.switchMap(play -> !play
                            ? Observable.never()
                            : timer)
                            .subscribe(x -> {
                                final long playerPosition = simpleExoPlayer.getCurrentPosition();
                                // The player position is converted with TimeUtils and added to
                                // startingPlayhead.
                                final float fullPlayheadPosition = startingPlayhead + TimeUtils.millisToSecondsAsFloat(playerPosition);
                                playhead = fullPlayheadPosition;
                                store.dispatchOutboundEvent(new AdPlayerPlayheadUpdatedEvent(playhead));
                            });

                    playheadCompositeDisposable.add(disposable);

                    simpleExoPlayer.addListener(new Player.EventListener() {
                        @Override
                        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                            // On end the timer is stopped, the last preroll closes the overlay,
                            // and the Completable completes.
                            if (playbackState == Player.STATE_ENDED) {
                                playheadCompositeDisposable.dispose();
                                if (isLastPreroll) {
                                    rePlayer.endOverlay(0);
                                    store.dispatchOutboundEvent(new DualPlayerAdCueFinishedEvent(AdBreakKind.PREROLL));
                                }
                                emitter.onComplete();
                                subject.onNext(false);
                            } else if (playWhenReady && playbackState == Player.STATE_READY) {
                                // AdStartedAction is sent once per sequence, from the first
                                // preroll, the first time it reaches ready while playing.
                                if (isFirstPreroll && !adStarted) {
                                    adStarted = true;
                                    store.dispatch(new AdStartedAction(ad));
                                }
                                subject.onNext(true);
                            }

                            // These are separate ifs, not else-ifs: READY with playWhenReady is
                            // handled above and again below, and both push true.
                            if (playbackState == Player.STATE_BUFFERING) {
                                if (!buffering) {
                                    buffering = true;
                                    store.dispatch(new PlayerStatusUpdatedAction(PlayerStatus.BUFFERING));
                                    store.dispatchOutboundEvent(PlayerStatusEvent.create(PlayerStatus.BUFFERING));
                                }
                                // Pauses playhead updates during the stall.
                                subject.onNext(false);
                            }

                            if (playbackState == Player.STATE_READY) {
                                if (buffering) {
                                    buffering = false;
                                    store.dispatch(new PlayerStatusUpdatedAction(PlayerStatus.PLAYING));
                                    store.dispatchOutboundEvent(PlayerStatusEvent.create(PlayerStatus.PLAYING));
                                }
                                subject.onNext(true);
                            }
                        }

                        @Override
                        public void onPlayerError(ExoPlaybackException error) {
                            // An error completes the Completable instead of failing it, after
                            // reporting AdErrorEvent, so subscribers get the same terminal signal
                            // as a normal end.
                            playheadCompositeDisposable.dispose();
                            store.dispatchOutboundEvent(AdErrorEvent.Companion.create(error.getMessage()));
                            emitter.onComplete();
                            // The last preroll closes the overlay on error too, as it does on
                            // STATE_ENDED.
                            if (isLastPreroll) {
                                rePlayer.endOverlay(0);
                                store.dispatchOutboundEvent(new DualPlayerAdCueFinishedEvent(AdBreakKind.PREROLL));
                            }
                        }
                    });

                }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
