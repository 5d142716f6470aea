/*
 * Picks a bitrate-drop policy from the trend of the buffered duration. update feeds each new
 * buffered duration into a TrendCalculator, and reset clears that history. find checks each policy
 * against the current buffer level and the trend over that policy's own window. Policies are
 * sorted once at construction by descending bitrateDropPercentage, so find returns the matching
 * policy with the largest drop.
 */
package androidx.media3.exoplayer.heuristics.upstream;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.upstream.TrendCalculator;

import java.util.Arrays;

/**
 * Utility set of rules that assists the bandwidth meter deriving from strong indicators of network
 * condition involving buffering. Users can choose to apply a lower bitrate based on how fast the
 * buffered duration is dropping in a trend over the course of multiple seconds. Users can also
 * choose to apply this logic only when the buffers has dropped below a specific duration
 * threshold.
 */
public class BufferHealthTrendingPolicies {

  private final BufferHealthTrendingPolicy[] policies;

  private final TrendCalculator trendCalculator;

  public BufferHealthTrendingPolicies(BufferHealthTrendingPolicy... policies) {
    this.trendCalculator = new TrendCalculator(Clock.DEFAULT);
    this.policies = policies;
    // Arrays.sort sorts in place, and the field keeps the same array. An array passed explicitly
    // to the varargs is therefore reordered for the caller too. Object sorting is stable, so
    // policies with equal percentages keep their given order.
    Arrays.sort(this.policies);
  }

  /**
   * This package-private constructor differs only in letting the trend calculator use an injected
   * clock.
   */
  BufferHealthTrendingPolicies(Clock clock, BufferHealthTrendingPolicy... policies) {
    this.trendCalculator = new TrendCalculator(clock);
    this.policies = policies;
    Arrays.sort(this.policies);
  }

  public void update(long durationUs) {
    trendCalculator.update(durationUs);
  }

  public void reset() {
    trendCalculator.reset();
  }

  /**
   * Detect if the bitrate selection should be adjusted based on the pre-set conditions.
   *
   * @param bufferLevelUs the buffer estimate value.
   */
  @Nullable
  public BufferHealthTrendingPolicy find(long bufferLevelUs) {
    long bufferLevelMs = Util.usToMs(bufferLevelUs);

    for (BufferHealthTrendingPolicy policy : policies) {
      // A policy matches when the buffer is at or below its maximum and the trend over
      // trendDurationSec, converted from microseconds, shows a loss of at least bufferLossMs.
      // Example: bufferLossMs 500 and a trend of −800 ms match, because −800 ≤ −500.
      if (bufferLevelMs <= policy.maxBufferedDurationMs
          && Util.usToMs(trendCalculator.computeFor(policy.trendDurationSec))
              <= policy.bufferLossMs * -1) {
        return policy;
      }
    }

    // Returns null when no policy matches, and always when the policy set is empty.
    return null;
  }

  /**
   * Class that represents a collection of thresholds and percentages to trigger a bitrate
   * selection, if buffer health is detected decreasing and below the expected values.
   */
  public static class BufferHealthTrendingPolicy implements Comparable<BufferHealthTrendingPolicy> {

    /** Duration before the slope can be calculated. */
    final int trendDurationSec;

    /** Slope threshold - the target value for the decay. */
    final long bufferLossMs;

    /** Threshold above which this policy is not applicable. */
    final long maxBufferedDurationMs;

    /** Percentage to adjust the final bitrate value. */
    public final float bitrateDropPercentage;

    /**
     * Creates a BufferHealthTrendingPolicy instance with the provided parameters.
     *
     * @param trendDurationSec minimum duration before seek slope be calculated.
     * @param bufferLossMs the buffer loss, in milliseconds, over the trend duration to activate bias.
     * @param maxBufferedDurationMs upper threshold before detection is triggered.
     * @param bitrateDropPercentage fraction in the range [0,1] to lower bitrate selection.
     */
    public BufferHealthTrendingPolicy(
        int trendDurationSec,
        long bufferLossMs,
        long maxBufferedDurationMs,
        @FloatRange(from = 0.0f, to = 1.0f) float bitrateDropPercentage) {
      this.trendDurationSec = trendDurationSec;
      this.bufferLossMs = bufferLossMs;
      this.maxBufferedDurationMs = maxBufferedDurationMs;
      this.bitrateDropPercentage = bitrateDropPercentage;
    }

    /**
     * Compares two abstract policy objects, returns negative if this object comes first.
     * Otherwise, returns positive. Descending sorting by bitrate drop percentage.
     *
     * @param o parameter to be compared to this instance.
     * @return an integer value to provide with order between this instance and the provided one.
     */
    @Override
    public int compareTo(BufferHealthTrendingPolicy o) {
      // Negating the comparison gives descending order, e.g. 0.5 sorts before 0.2.
      return Float.compare(this.bitrateDropPercentage, o.bitrateDropPercentage) * -1;
    }

    @Override
    public String toString() {
      return "BufferHealthTrendingPolicy{"
          + "trendDurationSec="
          + trendDurationSec
          + ", bufferLossMs="
          + bufferLossMs
          + ", maxBufferedDurationMs="
          + maxBufferedDurationMs
          + ", bitrateDropPercentage="
          + bitrateDropPercentage
          + '}';
    }
  }
}
