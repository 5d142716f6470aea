/*
 * Adjusts a bandwidth fraction using two optional policies: one driven by the meter's
 * time-to-first-byte estimate, and one driven by the buffered duration. computeWeightedFraction
 * weights the same input fraction under each policy on its own. weightedBandwidthFraction then
 * averages the two results when both apply, uses whichever one applies, or returns the input
 * unchanged. Double.MIN_VALUE is the marker that a policy did not apply. The buffer-health policy
 * keeps mutable state: once the buffer first exceeds its minimum it stays active, so the result
 * depends on earlier calls. Instances come only from Builder, and either policy may be absent.
 */
package androidx.media3.exoplayer.heuristics.upstream;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

/**
 * Set of policies to assist in the revision of the bandwidth fraction by weighting the factor.
 *
 * <p>If the typical network conditions are biased, heuristics must be applied to bias the decision
 * made by other policies. The policies of this class offer enough assistance to influence the
 * selection of the bitrate second by second.
 */
public final class BandwidthFractionWeightedPolicies {

  /** Target values to influence bitrate selection, given latency. */
  @Nullable public final TimeToFirstByteWeightedPolicy timeToFirstByteWeightedPolicy;

  /** Target values to influence bitrate selection, given buffered duration. */
  @Nullable public final BufferHealthWeightedPolicy bufferHealthWeightedPolicy;

  /**
   * Creates a {@link BandwidthFractionWeightedPolicies} instance from the provided policies.
   *
   * @param timeToFirstByteWeightedPolicy {@link TimeToFirstByteWeightedPolicy} policy.
   * @param bufferHealthWeightedPolicy {@link BufferHealthWeightedPolicy} policy.
   */
  private BandwidthFractionWeightedPolicies(
      @Nullable TimeToFirstByteWeightedPolicy timeToFirstByteWeightedPolicy,
      @Nullable BufferHealthWeightedPolicy bufferHealthWeightedPolicy) {
    this.timeToFirstByteWeightedPolicy = timeToFirstByteWeightedPolicy;
    this.bufferHealthWeightedPolicy = bufferHealthWeightedPolicy;
  }

  /**
   * Computes the bandwidth fraction weighted.
   *
   * @return a value containing the adjusted bandwidth fraction ratio. If none of the policies are
   *     defined this method will return the original bandwidth fraction value.
   */
  public float computeWeightedFraction(
      BandwidthMeter bandwidthMeter, long bufferedDurationUs, float bandwidthFraction) {
    // The latency is read from the meter on every call, so the latency weighting follows the
    // meter's latest time-to-first-byte estimate. C.TIME_UNSET means the meter has no estimate.
    long latencyUs = bandwidthMeter.getTimeToFirstByteEstimateUs();
    // Both weightings start from the original fraction rather than one feeding the other. The
    // double result is narrowed back to float for the caller.
    return (float)
        weightedBandwidthFraction(
            weightLatencyIntoBandwidthFraction(latencyUs, bandwidthFraction),
            weightBufferHealthIntoBandwidthFraction(bufferedDurationUs, bandwidthFraction),
            bandwidthFraction);
  }

  /**
   * Applies a bias to the bandwidth fraction, increasing it for lower latency and decreasing it
   * otherwise. Outside the operating range of the algorithm, it does not apply any boost.
   *
   * @param latencyUs the latency estimate to apply a boost.
   * @param bandwidthFraction the current bandwidth fraction value to be adjusted.
   */
  private double weightLatencyIntoBandwidthFraction(long latencyUs, double bandwidthFraction) {
    // Double.MIN_VALUE is the smallest positive double, not a negative number. It is the "not
    // applicable" marker that weightedBandwidthFraction compares against.
    if (timeToFirstByteWeightedPolicy == null || latencyUs == C.TIME_UNSET) {
      return Double.MIN_VALUE;
    }

    long latencyMs = Util.usToMs(latencyUs);
    // For latencies of at least 1 ms, the min picks upperTtfbMs - latencyMs, so the ratio is at
    // most 1. Example: upper 1000 and latency 500 give log(500)/log(999) ≈ 6.215/6.907 ≈ 0.90, so
    // a fraction of 0.7 becomes about 0.63. At or above the upper bound the log argument is zero
    // or negative, but that ratio is discarded by the check below.
    double numerator =
        Math.log(
            Math.min(
                timeToFirstByteWeightedPolicy.upperTtfbMs - latencyMs,
                timeToFirstByteWeightedPolicy.upperTtfbMs - 1));
    // The denominator is positive only when upperTtfbMs exceeds 2.
    double denominator = Math.log(timeToFirstByteWeightedPolicy.upperTtfbMs - 1.0);
    double ratio = numerator / denominator;

    // This check runs before the upper-bound check. Example: lower 100, upper 1000 and latency 50
    // give a ratio ≈ 0.993, so 0.7 becomes 0.7 × (2 − 0.993) ≈ 0.705.
    if (latencyMs < timeToFirstByteWeightedPolicy.lowerTtfbMs) {
      // When latency is below the lower bound, bandwidth fraction is boosted.
      return bandwidthFraction + ((1 - ratio) * bandwidthFraction);
    }

    // A latency of upperTtfbMs or more drives the fraction to zero. At exactly upperTtfbMs − 1 the
    // ratio is log(1) = 0, so the result there is also zero.
    if (latencyMs > (timeToFirstByteWeightedPolicy.upperTtfbMs - 1)) {
      return 0.0;
    }

    return ratio * bandwidthFraction;
  }

  /**
   * Applies a bias to the bandwidth fraction, increasing it for healthier buffer health. Outside
   * the operating range of the algorithm, it does not apply any boost.
   *
   * @param bufferedDurationUs the buffered duration estimate to apply a boost.
   * @param bandwidthFraction the current bandwidth fraction value to be adjusted.
   */
  private double weightBufferHealthIntoBandwidthFraction(
      long bufferedDurationUs, double bandwidthFraction) {
    // A zero buffered duration reports "not applicable" and does not count toward activation.
    if (bufferHealthWeightedPolicy == null || bufferedDurationUs == 0) {
      return Double.MIN_VALUE;
    }

    // Truncates to whole seconds, e.g. 2,999,999 µs gives 2999 ms and then 2 s.
    long bufferedDurationSec = (Util.usToMs(bufferedDurationUs) / 1_000);

    // Uses integer division and a strict comparison. A minDurationMs of 5500 gives 5, so
    // activation needs at least 6 whole seconds of buffer.
    if (!bufferHealthWeightedPolicy.isActive
        && bufferedDurationSec > (bufferHealthWeightedPolicy.minDurationMs / 1_000)) {
      // Nothing shown ever clears this flag, so after the first qualifying call the policy stays
      // active even if the buffer later drains.
      bufferHealthWeightedPolicy.isActive = true;
    }

    if (!bufferHealthWeightedPolicy.isActive) {
      return Double.MIN_VALUE;
    }

    // The floor of 1 keeps the log non-negative, so 0 s of buffer weights the fraction to 0.
    double value = Math.max(bufferedDurationSec * 2, 1);
    double numerator = Math.log(value);
    // Example: upperDurationMs 20000 gives log(19) ≈ 2.944. A 5 s buffer gives log(10)/2.944 ≈
    // 0.78, and a 10 s buffer gives log(20)/2.944 ≈ 1.02. The result is not clamped, so longer
    // buffers can raise the fraction above its input.
    double denominator = Math.log((bufferHealthWeightedPolicy.upperDurationMs / 1.0) / 1_000.0 - 1);
    double percentage = numerator / denominator;

    return percentage * bandwidthFraction;
  }

  /**
   * Returns the weighted value of the bandwidth fraction.
   *
   * @param rateByLatency latency weighted value.
   * @param rateByBufferHealth buffering health weighted value.
   * @param bandwidthFraction original bandwidth fraction value.
   */
  private double weightedBandwidthFraction(
      double rateByLatency, double rateByBufferHealth, double bandwidthFraction) {
    if (rateByLatency != Double.MIN_VALUE && rateByBufferHealth != Double.MIN_VALUE) {
      // The float literal is widened to double, so this is a plain mean of the two weighted
      // values.
      return (rateByLatency + rateByBufferHealth) / 2.0f;
    }

    if (rateByLatency != Double.MIN_VALUE) {
      return rateByLatency;
    }

    return rateByBufferHealth != Double.MIN_VALUE ? rateByBufferHealth : bandwidthFraction;
  }

  /** Builder utility to assist the creation of complex sets of multi-dimensional policies. */
  public static class Builder {

    /** {@link TimeToFirstByteWeightedPolicy} to be built. */
    @Nullable private TimeToFirstByteWeightedPolicy timeToFirstByteWeightedPolicy;

    /** {@link BufferHealthWeightedPolicy} to be built. */
    @Nullable private BufferHealthWeightedPolicy bufferHealthWeightedPolicy;

    /**
     * Configures a {@link TimeToFirstByteWeightedPolicy} for building.
     *
     * @param lowerTtfbMs lower bound for the policy application
     * @param upperTtfbMs upper bound for the policy application
     */
    public Builder withTimeToFirstByteWeightedPolicy(long lowerTtfbMs, long upperTtfbMs) {
      // Each call replaces any previously configured latency policy.
      timeToFirstByteWeightedPolicy = new TimeToFirstByteWeightedPolicy(lowerTtfbMs, upperTtfbMs);
      return this;
    }

    /**
     * Configures a {@link BufferHealthWeightedPolicy} for building.
     *
     * @param minThresholdMs lower threshold for the bias to take place.
     * @param upperThresholdMs upper threshold for the bias to take place.
     */
    public Builder withBufferHealthWeightedPolicy(int minThresholdMs, int upperThresholdMs) {
      // Each call replaces the previous buffer-health policy and its activation flag with a fresh,
      // inactive one.
      bufferHealthWeightedPolicy =
          new BufferHealthWeightedPolicy(minThresholdMs, upperThresholdMs);
      return this;
    }

    /**
     * Builds a {@link BandwidthFractionWeightedPolicies} instance with configuration so far.
     *
     * @return the {@link BandwidthFractionWeightedPolicies}
     */
    public BandwidthFractionWeightedPolicies build() {
      // Instances built repeatedly from one builder share the same policy objects, including the
      // buffer-health isActive flag.
      return new BandwidthFractionWeightedPolicies(
          timeToFirstByteWeightedPolicy, bufferHealthWeightedPolicy);
    }
  }

  /**
   * Biases the bandwidth fraction to progressively push it down towards zero when the latency
   * deviates above an upper threshold and up when it deviates below a lower threshold.
   */
  private static final class TimeToFirstByteWeightedPolicy {

    /** Lower-bound for the application of the policy. */
    private final long lowerTtfbMs;

    /** Upper bound for the application of the policy. */
    private final long upperTtfbMs;

    public TimeToFirstByteWeightedPolicy(long lowerTtfbMs, long upperTtfbMs) {
      this.lowerTtfbMs = lowerTtfbMs;
      this.upperTtfbMs = upperTtfbMs;
    }
  }

  /** Biases the network catchup buffer to healthier values above a certain buffer time. */
  private static final class BufferHealthWeightedPolicy {

    /** Minimum duration before the algorithm activates. */
    private final int minDurationMs;

    /** Upper duration the algorithm applies bias to catch-up the buffer. */
    private final int upperDurationMs;

    /** Flag to indicate if the policy is enabled. */
    boolean isActive;

    /**
     * Creates a BufferHealthWeightedPolicy instance with the provided parameters.
     *
     * @param minDurationMs minimum duration before the policy is active.
     * @param upperDurationMs upper duration at which point the bias is applied.
     */
    public BufferHealthWeightedPolicy(int minDurationMs, int upperDurationMs) {
      // Every policy starts inactive, regardless of the thresholds given.
      this.isActive = false;
      this.minDurationMs = minDurationMs;
      this.upperDurationMs = upperDurationMs;
    }
  }
}
