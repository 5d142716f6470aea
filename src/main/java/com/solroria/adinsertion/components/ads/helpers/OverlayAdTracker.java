package com.solroria.adinsertion.components.ads.helpers;

import com.solroria.adinsertion.components.REPlayer;
import com.solroria.adinsertion.events.AdFirstQuartileEvent;
import com.solroria.adinsertion.events.AdMidpointEvent;
import com.solroria.adinsertion.events.AdThirdQuartileEvent;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.models.ExoPlayerTimeInfo;
import com.solroria.androidadinsertion.model.vast.Ad;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import okhttp3.OkHttpClient;

/**
 * A class that tracks ad progress and fires quartile events on the rxbus
 */
public class OverlayAdTracker implements Disposable {

    private CompositeDisposable disposable = new CompositeDisposable();

    private REPlayer rePlayer;
    private PlayerStateStore store;
    private OkHttpClient client;

    private ExoPlayerTimeInfo lastTimeInfo = new ExoPlayerTimeInfo();

    /**
     * Constructor of the OverlayAdTracker class. Tracks the quartiles of an ad playing in
     * an overlaid player.
     *
     * @param rePlayer       The player
     * @param store          The store
     * @param client         An httpclient
     */
    public OverlayAdTracker(REPlayer rePlayer, PlayerStateStore store, OkHttpClient client) {
        this.rePlayer = rePlayer;
        this.store = store;
        this.client = client;

        // Compares each overlay time update with the previous one to detect quartile crossings
        // between two samples.
        disposable.add(store.updatesTo(PlayerState::getOverlayPlayerInfo).subscribe(timeInfo -> {
            // Both samples must be initialized; the first update only seeds lastTimeInfo.
            if (lastTimeInfo.isInitialized() && timeInfo.isInitialized()) {
                Ad currentAd = store.getOnce(PlayerState::getCurrentAd).get();

                long lastTime = lastTimeInfo.getTime();
                long time = timeInfo.getTime();
                long duration = (long) timeInfo.getDuration();

                // For a 20000 ms ad the marks are 5000, 10000 and 15000 ms.
                long firstQuartile = (long) (duration * .25);
                long midpoint = (long) (duration * .5);
                long thirdQuartile = (long) (duration * .75);

                // A sample landing exactly on a mark fires that mark once, since the next sample
                // starts at the mark, and a single jump across several marks fires each of
                // them.
                if (lastTime < firstQuartile && time >= firstQuartile) {
                    store.dispatchOutboundEvent(AdFirstQuartileEvent.create(currentAd));
                }

                if (lastTime < midpoint && time >= midpoint) {
                    store.dispatchOutboundEvent(AdMidpointEvent.create(currentAd));
                }

                if (lastTime < thirdQuartile && time >= thirdQuartile) {
                    store.dispatchOutboundEvent(AdThirdQuartileEvent.create(currentAd));
                }
            }

            // Updated on every emission, including uninitialized ones, so a reset breaks the chain
            // until two initialized samples arrive again.
            lastTimeInfo = timeInfo;
        }));
    }

    /**
     * Disposes of the tracker
     */
    @Override
    public void dispose() {
        disposable.dispose();
    }

    /**
     * Determines if the tracker has been disposed of
     *
     * @return Returns whether or not the tracker has been disposed of
     */
    @Override
    public boolean isDisposed() {
        return disposable.isDisposed();
    }

}
