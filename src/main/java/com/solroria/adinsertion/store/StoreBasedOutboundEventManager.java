/*
 * Turns store updates into outbound events on the store's bus. init subscribes to two selections:
 * seekable range changes become SeekableRangeChangedEvents, and player time updates become
 * CurrentTimeEvents. Each time event carries the content time, worked out from the preroll length
 * and pre-resolved ad cues, together with the current and previous playhead. Nothing is tracked
 * until init is called, and dispose ends both subscriptions.
 */
package com.solroria.adinsertion.store;

import com.solroria.adinsertion.events.CurrentTimeEvent;
import com.solroria.adinsertion.events.SeekableRangeChangedEvent;
import com.solroria.adinsertion.exoplayer.model.SeekableRange;
import com.solroria.adinsertion.exoplayer.util.TimeUtils;
import com.solroria.adinsertion.store.models.ExoPlayerTimeInfo;
import com.solroria.adinsertion.store.models.VideoCurrentContentTime;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.Collection;
import java.util.HashMap;

import timber.log.Timber;

public class StoreBasedOutboundEventManager implements Disposable {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final PlayerStateStore store;
    /**
     * Last time value emitted, kept so that an equal value right after it is dropped.
     */
    private VideoCurrentContentTime prevPlayhead;
    /**
     * Raw player time in milliseconds from the previous update; null until the first one.
     */
    private Long lastPlayheadMillis;

    public StoreBasedOutboundEventManager(PlayerStateStore store) {
        this.store = store;
    }

    public StoreBasedOutboundEventManager init() {
        trackSeekableRanges();
        trackCurrentTime();
        return this;
    }

    private void trackCurrentTime() {
        disposables.add(store.updatesTo(PlayerState::getContentPlayerInfo)
                .flatMap((Function<ExoPlayerTimeInfo, ObservableSource<VideoCurrentContentTime>>) exoPlayerTimeInfo -> {
                    try {
                        if (exoPlayerTimeInfo.getTime() == null) return Observable.empty();
                        // The store defaults give an empty cue collection and a zero preroll when
                        // those selections are null or fail.
                        Collection<AdCueTime> adCues = store.getOnce(PlayerState::getPreResolvedAdCues, new HashMap<String, AdCueTime>()).values();
                        long prerollLength = store.getOnce(PlayerState::getStitchedPrerollLength, 0L);
                        long time = exoPlayerTimeInfo.getTime();
                        long contentTime = (AdCueTimeCalculator.Companion.calculateContentTime(prerollLength, adCues, time));

                        // The time of the previous update, or "time" itself for the first update.
                        Long prevPlayhead = lastPlayheadMillis != null ? lastPlayheadMillis : time;
                        // Stored before the value is built so the next update reads it; with
                        // updates at 1000 and 1500 ms, the second one's prevPlayhead comes from
                        // 1000.
                        lastPlayheadMillis = time;
                        VideoCurrentContentTime vcct = new VideoCurrentContentTime();
                        vcct.setContentTime(TimeUtils.millisToSecondsAsFloat(contentTime));
                        vcct.setCurrentTime(TimeUtils.millisToSecondsAsFloat(time));
                        vcct.setPrevPlayhead(TimeUtils.millisToSecondsAsFloat(prevPlayhead));
                        return Observable.just(vcct);
                    } catch (Exception e) {
                        Timber.e(e, "Error mapping current time");
                    }
                    return Observable.empty();
                })
                .filter(vcct -> !vcct.equals(prevPlayhead))
                .doOnNext(vcct -> this.prevPlayhead = vcct)
                .map(CurrentTimeEvent::create)
                .onErrorResumeNext(throwable -> {
                    Timber.e(throwable, "Error calculating current time");
                    return Observable.empty();
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(this::dispatchEvent));
    }

    private void trackSeekableRanges() {
        disposables.add(store.updatesTo(PlayerState::getSeekableRange)
                .distinctUntilChanged(SeekableRange::equals)
                .map(SeekableRangeChangedEvent::createChangedEvent)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(this::dispatchEvent));
    }

    /**
     * Exceptions thrown while posting are logged here, so a failing bus subscriber does not end
     * the tracking streams.
     */
    private void dispatchEvent(Object event) {
        try {
            store.dispatchOutboundEvent(event);
        } catch (Exception e) {
            Timber.e(e, "Error dispatching outbound event");
        }
    }

    @Override
    public void dispose() {
        // A disposed CompositeDisposable disposes anything added later, so calling init after this
        // starts nothing.
        disposables.dispose();
    }

    @Override
    public boolean isDisposed() {
        return disposables.isDisposed();
    }
}
