/*
 * Estimates time to first byte as a percentile of recent samples. Each sample is the gap between a
 * transfer initializing and starting for the same DataSpec. onTransferInitializing records the
 * start time in a small LRU map, and onTransferStart removes it and adds the gap as a sample.
 * getTimeToFirstByteEstimateUs caches the percentile until the next sample or reset, and separate
 * locks guard the map and the sliding window.
 */
package androidx.media3.exoplayer.upstream;

import android.util.LruCache;

import androidx.media3.common.C;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSpec;

import java.util.Collections;
import java.util.List;

/** Estimates TTFB using a sliding percentile. */
public class SlidingPercentileTimeToFirstByteEstimator implements TimeToFirstByteEstimator {
  /**
   * Every sample weighs the same, so the window holds the latest slidingWindowMaxWeight samples.
   */
  private static final int DEFAULT_SAMPLE_WEIGHT = 1;
  private static final long INVALID_TTFB = -1L;

  private final SlidingPercentile slidingPercentile;
  private final float percentile;
  /**
   * Holds at most 10 pending starts; one evicted before its transfer starts yields no sample.
   */
  private final LruCache<DataSpec, Long> pendingTransfers = new LruCache<>(10);
  private final Clock clock;

  /**
   * Cached estimate in microseconds; INVALID_TTFB means it must be recomputed.
   */
  private long ttfb = INVALID_TTFB;

  /** Builder for {@link SlidingPercentileTimeToFirstByteEstimator}. */
  public static final class Builder {
    private static final int DEFAULT_MIN_SAMPLES_TO_START_ESTIMATION = 3;
    private static final int DEFAULT_MAX_SLIDING_WINDOW_WEIGHT = 50;
    private static final float DEFAULT_PERCENTILE = 0.5f;

    private int samplesToStartEstimation = DEFAULT_MIN_SAMPLES_TO_START_ESTIMATION;
    private int slidingWindowMaxWeight = DEFAULT_MAX_SLIDING_WINDOW_WEIGHT;
    private float percentile = DEFAULT_PERCENTILE;
    private List<Long> initialSamples = Collections.emptyList();
    private Clock clock = Clock.DEFAULT;

    /**
     * Set the number of samples to start TTFB estimation, that's useful when bootstrapping the
     * initial TTFB estimation.
     */
    public Builder setSamplesToStartEstimation(int samplesToStartEstimation) {
      this.samplesToStartEstimation = samplesToStartEstimation;
      return this;
    }

    /**
     * Set the max weight for the sliding window, only the latest N TTFB samples are used for TTFB
     * estimation.
     */
    public Builder setSlidingWindowMaxWeight(int slidingWindowMaxWeight) {
      this.slidingWindowMaxWeight = slidingWindowMaxWeight;
      return this;
    }

    /** Set the percentile used for calculating {@code slidingPercentile}. */
    public Builder setPercentile(float percentile) {
      this.percentile = percentile;
      return this;
    }

    /** Sets the initial TTFB samples (in milliseconds), kept as an unmodifiable list. */
    public Builder setInitialSamples(List<Long> initialSamples) {
      this.initialSamples = Collections.unmodifiableList(initialSamples);
      return this;
    }

    public Builder setClock(Clock clock) {
      this.clock = clock;
      return this;
    }

    public SlidingPercentileTimeToFirstByteEstimator build() {
      return new SlidingPercentileTimeToFirstByteEstimator(
          samplesToStartEstimation, slidingWindowMaxWeight, percentile, initialSamples, clock);
    }
  }

  private SlidingPercentileTimeToFirstByteEstimator(
      int samplesToStartEstimation,
      int slidingWindowMaxWeight,
      float percentile,
      List<Long> initialSamples,
      Clock clock) {
    slidingPercentile = new SlidingPercentile(samplesToStartEstimation, slidingWindowMaxWeight);
    this.percentile = percentile;
    this.clock = clock;
    // Initial samples are given in milliseconds and stored as microseconds, so 250 becomes
    // 250,000.
    for (Long ttuserMs : initialSamples) {
      slidingPercentile.addSample(DEFAULT_SAMPLE_WEIGHT, Util.msToUs(ttuserMs));
    }
  }

  @Override
  public long getTimeToFirstByteEstimateUs() {
    synchronized (slidingPercentile) {
      // Returns the cached value until onTransferStart or reset invalidates it.
      if (ttfb != INVALID_TTFB) return ttfb;
      // Percentile may be NaN.
      float ttfbFloat = slidingPercentile.getPercentile(percentile);
      // Use TIME_UNSET instead of NaN to align upper layer logic.
      ttfb = Float.isNaN(ttfbFloat) ? C.TIME_UNSET : (long) ttfbFloat;
      return ttfb;
    }
  }

  @Override
  public void reset() {
    synchronized (slidingPercentile) {
      slidingPercentile.reset();
      ttfb = INVALID_TTFB;
    }
  }

  @Override
  public void onTransferInitializing(DataSpec dataSpec) {
    synchronized (pendingTransfers) {
      pendingTransfers.put(dataSpec, clock.elapsedRealtime());
    }
  }

  @Override
  public void onTransferStart(DataSpec dataSpec) {
    long ttfbMs = clock.elapsedRealtime();
    Long startTimeMs;
    synchronized (pendingTransfers) {
      startTimeMs = pendingTransfers.remove(dataSpec);
    }
    // A start with no matching initialization, or whose entry was evicted, adds nothing.
    if (startTimeMs == null) {
      return;
    }
    synchronized (slidingPercentile) {
      // Example: a transfer initialized at 1,000 ms and started at 1,120 ms gives a 120 ms sample,
      // stored as 120,000 µs.
      slidingPercentile.addSample(DEFAULT_SAMPLE_WEIGHT, Util.msToUs(ttfbMs - startTimeMs));
      ttfb = INVALID_TTFB;
    }
  }
}
