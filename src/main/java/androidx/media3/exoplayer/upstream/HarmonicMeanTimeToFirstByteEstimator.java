/*
 * Estimates time-to-first-byte by timing each transfer from its initialization to its start, keyed
 * by DataSpec. onTransferInitializing stores a start time, and the matching onTransferStart
 * removes that time and adds the elapsed interval, in microseconds, to a HarmonicMean.
 * getTimeToFirstByteEstimateUs keeps the last computed estimate until a new sample clears it.
 * Separate locks guard the pending map and the HarmonicMean, so recording a start never waits on
 * an estimate being computed.
 */
package androidx.media3.exoplayer.upstream;

import android.util.LruCache;

import androidx.media3.common.util.Clock;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSpec;

import java.util.Collections;
import java.util.List;

/** Estimates the time-to-first-byte (TTFB) using the harmonic mean over a window of samples. */
public class HarmonicMeanTimeToFirstByteEstimator implements TimeToFirstByteEstimator {
    /**
     * Sentinel meaning no stored estimate, so the next read recomputes.
     */
    private static final long INVALID_TTFB = -1;

    private final HarmonicMean harmonicMean;
    private final Clock clock;
    /**
     * Start times in milliseconds, capped at 10 entries; once full, the least recently used entry
     * is evicted, and its later onTransferStart is treated as a stray event.
     */
    private final LruCache<DataSpec, Long> pendingTransfers = new LruCache<>(10);

    /**
     * Last computed estimate in microseconds, cleared each time a sample is added.
     */
    private long ttfb = INVALID_TTFB;

    /** Harmonic mean time to first byte estimator builder. */
    public static final class Builder {
        private static final int DEFAULT_MIN_SAMPLES = 1;
        private static final int DEFAULT_MAX_SAMPLES = 5;

        private int minSamplesSize;
        private int maxSamplesSize;
        private List<Long> initialSamples;
        private Clock clock;

        public Builder() {
            minSamplesSize = DEFAULT_MIN_SAMPLES;
            maxSamplesSize = DEFAULT_MAX_SAMPLES;
            initialSamples = Collections.emptyList();
            clock = Clock.DEFAULT;
        }

        /**
         * Sets the minimum number of samples to use for the harmonic mean.
         *
         * <p>Default: 1.
         *
         * @param minSamplesSize The minimum number of samples to use for the calculation.
         * @return This builder, for convenience.
         */
        public Builder setMinSamplesSize(int minSamplesSize) {
            this.minSamplesSize = minSamplesSize;
            return this;
        }

        /**
         * Sets the maximum number of samples to use for the harmonic mean.
         *
         * <p>Default: 5.
         *
         * @param maxSamplesSize The maximum number of samples to use for the calculation.
         * @return This builder, for convenience.
         */
        public Builder setMaxSamplesSize(int maxSamplesSize) {
            this.maxSamplesSize = maxSamplesSize;
            return this;
        }

        /**
         * Sets the initial samples to use.
         *
         * @param initialSamples A list of initial TTFB samples in milliseconds.
         * @return This builder, for convenience.
         */
        public Builder setInitialSamples(List<Long> initialSamples) {
            // Wraps rather than copies the list, so changes to the caller's list before build()
            // are still seen.
            this.initialSamples = Collections.unmodifiableList(initialSamples);
            return this;
        }

        /**
         * Sets the {@link Clock} used for calculating the TTFB.
         *
         * @param clock A {@link Clock}.
         * @return this builder, for convenience.
         */
        public Builder setClock(Clock clock) {
            this.clock = clock;
            return this;
        }

        public HarmonicMeanTimeToFirstByteEstimator build() {
            return new HarmonicMeanTimeToFirstByteEstimator(
                    minSamplesSize, maxSamplesSize, initialSamples, clock);
        }
    }

    private HarmonicMeanTimeToFirstByteEstimator(
            int minSamplesSize, int maxSamplesSize, List<Long> initialSamples, Clock clock) {
        this.harmonicMean = new HarmonicMean(minSamplesSize, maxSamplesSize);
        this.clock = clock;
        // Initial samples arrive in milliseconds and are converted; for example, 20 ms is added as
        // 20000 us.
        for (Long ttfb : initialSamples) {
            this.harmonicMean.add(Util.msToUs(ttfb));
        }
    }

    @Override
    public long getTimeToFirstByteEstimateUs() {
        // Reads the field once into a local, so the check and the return see the same value
        // without taking the lock.
        long ttfb = this.ttfb;
        if (ttfb != INVALID_TTFB) {
            return ttfb;
        }

        // Computing and storing under the harmonicMean lock keeps the calculation from overlapping
        // with onTransferStart or reset changing the samples.
        synchronized (harmonicMean) {
            this.ttfb = harmonicMean.calculate();
            return this.ttfb;
        }
    }

    @Override
    public void reset() {
        synchronized (harmonicMean) {
            harmonicMean.reset();
            ttfb = INVALID_TTFB;
        }
    }

    @Override
    public void onTransferInitializing(DataSpec dataSpec) {
        synchronized (pendingTransfers) {
            // A repeated DataSpec overwrites its earlier start time, so only the latest
            // initialization is measured.
            pendingTransfers.put(dataSpec, clock.elapsedRealtime());
        }
    }

    @Override
    public void onTransferStart(DataSpec dataSpec) {
        // Time is taken before locking, so waiting on the lock does not inflate the sample.
        long timeMs = clock.elapsedRealtime();
        Long timestampMs;
        synchronized (pendingTransfers) {
            // remove both fetches and consumes the start time, so each initialization yields at
            // most one sample.
            timestampMs = pendingTransfers.remove(dataSpec);
        }

        if (timestampMs == null) {
            // Ignore stray events.
            return;
        }

        // Clears the stored estimate so the next read includes this sample; for example,
        // initialized at 1000 ms and started at 1150 ms adds 150000 us.
        synchronized (harmonicMean) {
            harmonicMean.add(Util.msToUs(timeMs - timestampMs));
            ttfb = INVALID_TTFB;
        }
    }
}
