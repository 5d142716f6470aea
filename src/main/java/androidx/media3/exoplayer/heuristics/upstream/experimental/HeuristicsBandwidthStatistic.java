/*
 * Estimates bandwidth as the weighted median of throughput samples held in a SlidingPercentile.
 * Each sample's weight is the square root of its byte count, optionally raised for mid-sized and
 * longer samples. Initial samples skip that adjustment. Both estimate methods return
 * Long.MIN_VALUE until the percentile has data.
 */
package androidx.media3.exoplayer.heuristics.upstream.experimental;

import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.heuristics.upstream.BandwidthSample;
import androidx.media3.exoplayer.upstream.SlidingPercentile;
import androidx.media3.exoplayer.upstream.experimental.BandwidthStatistic;

import java.util.List;

/** Statistical model for estimating bandwidth based on Percentile. */
public class HeuristicsBandwidthStatistic implements BandwidthStatistic {

  /** Creates a {@link HeuristicsBandwidthStatistic} with default values. */
  public HeuristicsBandwidthStatistic() {
    // Uses a window weight of 2000 and no sample adjustment.
    this(DEFAULT_SLIDING_WINDOW_MAX_WEIGHT, false);
  }

  /**
   * Creates a {@link HeuristicsBandwidthStatistic} instance with optional weighting of small
   * samples.
   *
   * @param maxWeight Maximum weight for the sliding window.
   * @param useSmallSamplesOverTime {@code true} weights smaller samples higher than older samples.
   */
  public HeuristicsBandwidthStatistic(int maxWeight, boolean useSmallSamplesOverTime) {
    this.slidingPercentile = new SlidingPercentile(maxWeight);
    this.useSmallSamplesOverTime = useSmallSamplesOverTime;
  }

  public static final int DEFAULT_SLIDING_WINDOW_MAX_WEIGHT = 2000;

  private final SlidingPercentile slidingPercentile;
  private final boolean useSmallSamplesOverTime;

  @Override
  public void addSample(long byteCount, long totalElapsedTimeUs) {

    // The estimator passes whole milliseconds times 1000, so this conversion is exact for its
    // samples.
    long totalElapsedTimeMs = Util.usToMs(totalElapsedTimeUs);

    // Example: 250,000 bytes over 1000 ms give 250,000 × 8000 / 1000 = 2,000,000 bits per second.
    float bitsPerSecond = byteCount * 8000.0f / totalElapsedTimeMs;

    double sampleWeight = Math.sqrt(byteCount);
    // Applies to samples of 1,024 up to 999,999 bytes, where the weight is between 32 and 1000.
    // Time is capped at 2 s, so adjust stays within [0, 1.3] and (adjust − 3) is negative. The
    // factor is therefore at least 1 and never lowers the weight. Example: 250,000 bytes over 1 s
    // give weight 500 and adjust 0.65, for a factor of 1 + 0.25 × 0.4225 × 2.35 × 1 ≈ 1.248, so
    // the weight becomes about 624.
    if (useSmallSamplesOverTime && sampleWeight >= 32 && sampleWeight < 1000) {
      double time = Math.min(totalElapsedTimeMs / 1_000.0, 2.0);
      double adjust = 0.65 * time;
      sampleWeight =
          sampleWeight
              * (1 - 0.25 * adjust * adjust * (adjust - 3) * ((1_000 / sampleWeight) - 1));
    }

    // The weight is truncated to int, so the fractional part is dropped.
    slidingPercentile.addSample((int) sampleWeight, bitsPerSecond);
  }

  @Override
  public long getBandwidthEstimate() {
    // The median (0.5 percentile) of the weighted samples.
    return slidingPercentile.isEstimationAvailable()
        ? (long) slidingPercentile.getPercentile(0.5f)
        : Long.MIN_VALUE;
  }

  @Override
  public void reset() {
    slidingPercentile.reset();
  }

  @Override
  public void addInitialBandwidthSamples(List<BandwidthSample> bandwidthSamples) {
    for (BandwidthSample sample : bandwidthSamples) {
      // Initial samples use the plain square-root weight, with no time adjustment.
      float bitsPerSecond = sample.bytesTransferred * 8000.0f / sample.elapsedMs;
      double weight = Math.sqrt(sample.bytesTransferred);
      slidingPercentile.addSample((int) weight, bitsPerSecond);
    }
  }

  @Override
  public long getInitialBandwidthEstimate(float bitrateEstimateFraction) {
    // Example: a median of 3,000,000 with a fraction of 0.8 gives 2,400,000.
    return slidingPercentile.isEstimationAvailable()
        ? (long) (slidingPercentile.getPercentile(0.5f) * bitrateEstimateFraction)
        : Long.MIN_VALUE;
  }
}
