package com.solroria.adinsertion.components;

import android.os.Handler;

import com.google.android.reexoplayer2.SimpleExoPlayer;
import com.google.android.reexoplayer2.video.VideoListener;
import com.solroria.adinsertion.components.ads.DualPlayerAdManager;
import com.solroria.adinsertion.events.VmapTrackingEvent;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.actions.ContentSnapshotUpdatedAction;
import com.solroria.adinsertion.store.actions.ExoPlayerContentManifestUpdateAction;
import com.solroria.adinsertion.store.models.ExoPlayerTimeInfo;
import com.solroria.androidadinsertion.model.AdOptions;
import com.solroria.androidadinsertion.model.vmap.Vmap;
import com.solroria.androidadinsertion.model.vmap.VmapAdBreak;
import com.solroria.androidadinsertion.util.VmapContentPlayTimeTracker;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import timber.log.Timber;

/**
 * Periodically snapshots the content player into the store and tracks played content time
 * for VMAP video view events.
 */

public class ContentPlayerInfoManager implements Disposable {
    private final CompositeDisposable compositeDisposable;
    /**
     * Both values are in the same units as ContentPlayerInfo time, which is treated as
     * milliseconds by the 1000 steps below.
     */
    private final AtomicLong lastTickTime = new AtomicLong(0);
    private final AtomicLong untrackedTime = new AtomicLong(0);
    private final SimpleExoPlayer contentPlayer;
    private final AdOptions adOptions;
    private final PlayerStateStore store;
    private final DualPlayerAdManager dualPlayerAdManager;
    private VmapContentPlayTimeTracker tracker;

    ContentPlayerInfoManager(AdOptions adOptions, SimpleExoPlayer contentPlayer, DualPlayerAdManager dualPlayerAdManager, PlayerStateStore store) {
        this.compositeDisposable = new CompositeDisposable();
        this.adOptions = adOptions;
        this.contentPlayer = contentPlayer;
        this.dualPlayerAdManager = dualPlayerAdManager;
        this.store = store;

    }

    public ContentPlayerInfoManager init() {
        // Video-view tracking exists only for asset-based options. With no tracker, the tick still
        // updates the store but reports nothing.
        if (adOptions != null && adOptions.getAssetId() != null) {
            this.tracker = new VmapContentPlayTimeTracker(adOptions.getVideoViewTimes(), adOptions.getVideoViewInterval());
        }

        //Setup a heartbeat on the ContentPlayer and add it to the list of disposables
        Observable<Long> firstFrameObservable = Observable.create(emitter -> {
                VideoListener videoListener = new VideoListener() {
                    @Override
                    public void onRenderedFirstFrame() {
                        //Emit 0 as the first tick to populate the initial state
                        emitter.onNext(0L);
                        // Completes after the first frame, so the listener's emitter fires at most
                        // once.
                        emitter.onComplete();
                    }
                };
                contentPlayer.addVideoListener(videoListener);
                emitter.setCancellable(() -> contentPlayer.removeVideoListener(videoListener));
        });

        // Ticks start at once, so snapshots can run before the first frame. The manifest filter
        // below skips them until the manifest is loaded.
        Observable<Long> ticker = Observable.interval(200, TimeUnit.MILLISECONDS);

        //Snapshot the content player on the first rendered frame and then every 200ms
        compositeDisposable.add(
                Observable.merge(firstFrameObservable, ticker)
                        .observeOn(Schedulers.from(new Handler(contentPlayer.getApplicationLooper())::post))
                        .filter(time -> contentPlayer.getCurrentManifest() != null)
                        .toFlowable(BackpressureStrategy.DROP)
                        .subscribe(tick -> onTimeToUpdateContentPlayerState())
        );

        return this;
    }

    //Called on each tick of the heartbeat to update the ContentPlayerInfo
    //in the redux store
    private void onTimeToUpdateContentPlayerState() {
        // Falls back to 0 when no time is available yet.
        Long time = store.getOnce(state -> state.getContentPlayerInfo().getTime(), 0L);

        //Track the elapsed time between the last tick and this one for video view events
        long elapsedTime = time - lastTickTime.get();
        long untrackedTimeValue = untrackedTime.get();
        boolean isSeeking = store.getOnce(PlayerState::getIsSeeking);
        boolean currentlyInAd = store.<Boolean>getOnce(state -> state.getCurrentAd().isPresent());

        //If we're seeking or playing an ad, don't track any time.  Also throw out the tick if it's too big
        if (elapsedTime > 0 && elapsedTime < 10000 && !isSeeking && !currentlyInAd) {
            untrackedTimeValue += elapsedTime;

        }

        //Reset the lastTickTime
        lastTickTime.set(time);

        store.dispatch(new ExoPlayerContentManifestUpdateAction(this.contentPlayer.getCurrentManifest()));

        //Dispatch an updated snapshot of content playback to store
        ExoPlayerTimeInfo exoPlayerTimeInfo = new ExoPlayerTimeInfo(contentPlayer);
        ContentSnapshotUpdatedAction updatedAction = new ContentSnapshotUpdatedAction(exoPlayerTimeInfo);
        store.dispatch(updatedAction);

        if (dualPlayerAdManager != null) {
            dualPlayerAdManager.onContentTimeUpdate(time);
        }

        //Track the video view event while we've got the time available
        if (untrackedTimeValue >= 1000 && tracker != null && !currentlyInAd) {
            // Only whole seconds are reported and the remainder carries over, e.g. 2350 ms reports
            // 2 s and keeps 350 ms.
            int secondsSinceLastVideoView = (int) (untrackedTimeValue / 1000);
            untrackedTimeValue -= (secondsSinceLastVideoView * 1000);

            if (tracker.elapseTime(secondsSinceLastVideoView)) {
                int report = tracker.getReport();
                Vmap theVmap = store.getOnce(PlayerState::getVmap);

                if (theVmap != null) {
                    List<VmapAdBreak> vmapAdBreaks = theVmap.getAdBreaksList();

                    for (VmapAdBreak vmapAdBreak : vmapAdBreaks) {
                        // The video-view event goes only to the first break that is a preroll, by
                        // id "pre" or offset "start".
                        if (vmapAdBreak.getBreakId().equals("pre") || vmapAdBreak.getTimeOffset().equals("start")) {
                            store.dispatchOutboundEvent(VmapTrackingEvent.createVideoView(vmapAdBreak, report));
                            break;
                        }
                    }
                } else {
                    Timber.w("No vmap data for videoView event.");
                }
            }
        }

        //Update the untracked time
        untrackedTime.set(untrackedTimeValue);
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
