/*
 * Keeps a sliding window of positive throughput samples and reports their harmonic mean. It holds
 * a running sum of reciprocals, so add, calculate and reset never rescan the list. All three lock
 * on the values list, and that lock also guards sum.
 */
package com.sky.core.player.sdk.networkStats;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

// Filename: HarmonicMean.java
public final class HarmonicMean {

    private final int minSize;
    private final int maxSize;
    private final List<Long> values;
    private double sum = 0.0;

    public HarmonicMean(int minSize, int maxSize) {
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.values = new ArrayList();
    }

    public final void add(long bytesPerSecond) {
        synchronized (this.values) {
            if (bytesPerSecond > 0L) {
                // When the window is full, the oldest sample is evicted and its reciprocal
                // subtracted, so sum keeps matching the list contents.
                if (this.values.size() == this.maxSize) {
                    long previous = CollectionsKt.removeFirst(this.values);
                    this.sum -= (double)1 / (double)previous;
                }

                this.values.add(bytesPerSecond);
                this.sum += (double)1 / (double)bytesPerSecond;
            }

        }
    }

    public final Long calculate() {
        synchronized (this.values) {
            // The harmonic mean is the count over the sum of reciprocals: samples 100 and 300 give
            // 2 / (0.01 + 0.00333) = 150. Fewer than minSize samples yield null.
            return this.values.size() < this.minSize ? null : (long) ((double)this.values.size() / this.sum);
        }
    }

    public final void reset() {
        synchronized (this.values) {
            this.values.clear();
            this.sum = 0.0;
        }
    }
}
