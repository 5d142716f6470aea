/*
 * Load-error policy for HTTP failures. An HTTP status of 400 or more, or any other HTTP data
 * source error, posts a blacklist event on the bus and blacklists the source for ten hours. Other
 * errors are not blacklisted. HTTP data source errors are never retried, while other errors use
 * the parent's retry delay, with at least five retries for every data type.
 */
package com.solroria.adinsertion.exoplayer;

import com.dreamsocket.events.RxBus;
import com.google.android.reexoplayer2.C;
import com.google.android.reexoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.reexoplayer2.upstream.HttpDataSource;
import com.solroria.adinsertion.events.ExoPlayerBlacklistEvent;

import java.io.IOException;

public class LoadErrorInterceptor extends DefaultLoadErrorHandlingPolicy {
    private RxBus eventBus;


    public LoadErrorInterceptor(RxBus eventBus){
        super();
        this.eventBus = eventBus;
    }

    @Override
    public long getBlacklistDurationMsFor(int dataType, long loadDurationMs, IOException exception, int errorCount) {
        // InvalidResponseCodeException is a subclass of HttpDataSourceException, so it must be
        // tested first or the else branch would catch it.
        if(exception instanceof HttpDataSource.InvalidResponseCodeException){
            int responseCode = ((HttpDataSource.InvalidResponseCodeException) exception).responseCode;

            // Response codes below 400 fall through to C.TIME_UNSET, which means no blacklisting.
            if(responseCode >= 400){
                // blacklist for 10 hours
                eventBus.post(ExoPlayerBlacklistEvent.create(exception));
                // 1000 * 60 * 60 * 10 = 36,000,000 ms. The int product fits well within range and
                // is widened to long.
                return 1000 * 60 * 60 * 10; // 10 hours!
            }
        } else if (exception instanceof HttpDataSource.HttpDataSourceException){
            // Implies a network failure has occurred
            eventBus.post(ExoPlayerBlacklistEvent.create(exception));
            return 1000 * 60 * 60 * 10; // 10 hours!
        }

        return C.TIME_UNSET;
    }

    @Override
    public long getRetryDelayMsFor(int dataType, long loadDurationMs, IOException exception, int errorCount) {
        // This also covers InvalidResponseCodeException, so HTTP status errors are not retried
        // either. C.TIME_UNSET here means no retry.
        if(exception instanceof HttpDataSource.HttpDataSourceException){
            // Do not retry if there's a network error
            return C.TIME_UNSET;
        }
        return super.getRetryDelayMsFor(dataType, loadDurationMs, exception, errorCount);
    }

    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        // The same minimum applies to every data type.
        return 5;
    }
}
