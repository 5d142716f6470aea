/*
 * Resolves a station code from a DMA and a list of affiliates, falling back to
 * DEFAULT_STATION_CODE. resolve() takes the first value of each BehaviorSubject, replaces an error
 * on either stream with an empty Dma or an empty list, and zips the two values through
 * resolveCode.
 */
package com.solroria.adinsertion.exoplayer.util;

import com.solroria.adinsertion.exoplayer.datasources.affiliates.Affiliate;
import com.solroria.adinsertion.exoplayer.datasources.dma.Dma;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Helper class to fetch the station value from the DMA and Affiliates service.
 *
 */
public class StationValueResolver {

    public static final String DEFAULT_STATION_CODE = "XXXX";

    private final BehaviorSubject<Dma> dma$;
    private final BehaviorSubject<List<Affiliate>> affiliates$;

    public StationValueResolver(BehaviorSubject<Dma> dma$, BehaviorSubject<List<Affiliate>> affiliates$) {
        this.dma$ = dma$;
        this.affiliates$ = affiliates$;
    }

    /**
     * Only the first DMA code is used. Affiliates are scanned in order, and the first with an
     * equal DMA code wins. For example, DMA [501, 602] with affiliates (602,"A") and (501,"B")
     * gives "B". Both dma and affiliates must be non-null.
     */
    public static String resolveCode(Dma dma, List<Affiliate> affiliates) {
        String stationCode;
        if(dma.getDma() == null || dma.getDma().isEmpty()) {
            stationCode = DEFAULT_STATION_CODE;
            Timber.i("No DMA present, Setting default station code");
        } else {
            Integer dmaCode = dma.getDma().get(0);
            Affiliate match = null;
            for (Affiliate affiliate : affiliates) {
                if(affiliate.getDmaCode().equals(dmaCode)) {
                    match = affiliate;
                    break;
                }
            }
            stationCode = match == null ? DEFAULT_STATION_CODE: match.getStation();
            Timber.i("DMA present, matching %s to %s", dmaCode, stationCode);
        }
        return stationCode;
    }

    public Single<String> resolve() {
        Observable<List<Affiliate>> affiliate$ = affiliates$
                .onErrorResumeNext(error -> Observable.just(new ArrayList<Affiliate>()));
        // firstOrError waits for a first value and signals an error if a subject completes without
        // emitting one.
        Single<String> station$ = Single.zip(dma$
                .onErrorResumeNext(error -> Observable.just(new Dma()))
                .firstOrError(), affiliate$.firstOrError(),
                StationValueResolver::resolveCode);

        return station$;
    }
}
