/*
 * Holds the two optional policy groups that guide bitrate selection. Either group may be null, so
 * readers of the public fields must check before use. Instances come only from Builder, which
 * passes its current references straight through. Policy objects are not copied, so instances
 * built from one builder share any mutable policy state, such as trend history or activation
 * flags.
 */
package androidx.media3.exoplayer.heuristics.upstream;

import androidx.annotation.Nullable;

/**
 * Collection of {@link HeuristicPolicies} that assists the network bandwidth meter on predicting
 * the bitrate that should be selected for the current requests happening at the media pipeline.
 */
public class HeuristicPolicies {

  /** {@link BandwidthFractionWeightedPolicies} for the bandwidth meter. */
  @Nullable public final BandwidthFractionWeightedPolicies bandwidthFractionWeightedPolicies;

  /** {@link BufferHealthTrendingPolicies} for the bandwidth meter. */
  @Nullable public final BufferHealthTrendingPolicies bufferHealthTrendingPolicies;

  /**
   * Constructor for this policies wrapper.
   *
   * @param bandwidthFractionWeightedPolicies {@link BandwidthFractionWeightedPolicies} instance.
   * @param bufferHealthTrendingPolicies {@link BufferHealthTrendingPolicies} instance.
   */
  private HeuristicPolicies(
      @Nullable BandwidthFractionWeightedPolicies bandwidthFractionWeightedPolicies,
      @Nullable BufferHealthTrendingPolicies bufferHealthTrendingPolicies) {
    // Stores the references as given, with no copying or null checks.
    this.bandwidthFractionWeightedPolicies = bandwidthFractionWeightedPolicies;
    this.bufferHealthTrendingPolicies = bufferHealthTrendingPolicies;
  }

  /**
   * Utility for the creation of this {@link HeuristicPolicies} class, in a dispersed form, allowing
   * to process single policies, while needing to default-fill the remaining.
   */
  public static class Builder {

    /**
     * The {@link BandwidthFractionWeightedPolicies} component the builder has so far set. Default
     * value is set to `null`.
     */
    @Nullable private BandwidthFractionWeightedPolicies bandwidthFractionWeightedPolicies;

    /**
     * The {@link BufferHealthTrendingPolicies} component the builder has so far set. Default value
     * is set to `null`.
     */
    @Nullable private BufferHealthTrendingPolicies bufferHealthTrendingPolicies;

    /**
     * @param bandwidthFractionWeightedPolicies set to the builder and add as final
     *     BandwidthFractionWeightedPolicies set.
     * @return this builder.
     */
    public Builder withBandwidthFractionWeightedPolicies(
        BandwidthFractionWeightedPolicies bandwidthFractionWeightedPolicies) {
      // Replaces any earlier value; the last call before build wins.
      this.bandwidthFractionWeightedPolicies = bandwidthFractionWeightedPolicies;
      return this;
    }

    /**
     * @param bufferHealthTrendingPolicies set to the builder and add as final
     *     BufferHealthTrendingPolicies.
     * @return this builder.
     */
    public Builder withBufferHealthTrendingPolicies(
        BufferHealthTrendingPolicies bufferHealthTrendingPolicies) {
      // Replaces any earlier value; the last call before build wins.
      this.bufferHealthTrendingPolicies = bufferHealthTrendingPolicies;
      return this;
    }

    /**
     * Creates an {@link HeuristicPolicies} from the builder object with the components set so far.
     *
     * @return an {@link HeuristicPolicies} instance.
     */
    public HeuristicPolicies build() {
      // Can be called repeatedly, and every result shares the same policy objects.
      return new HeuristicPolicies(
          bandwidthFractionWeightedPolicies, bufferHealthTrendingPolicies);
    }
  }
}
