/*
 * Turns data-source transfer callbacks into throughput samples, feeds them to a
 * BandwidthStatistic, and reports samples and estimates to listeners. A sample window opens when
 * the first concurrent transfer starts. Bytes accumulate in onBytesTransferred, and the window is
 * closed by maybeEstimateBitrate on onTransferEnd, or during transfer once
 * bitrateEstimateFrequencyMs has passed since the last estimate. The published estimate is
 * refreshed from the statistic only after the running totals reach 2000 ms or 512 KiB.
 * onNetworkTypeChange replaces the estimate and clears totals and statistic. Every onTransferEnd
 * must follow an onTransferStart.
 */
package androidx.media3.exoplayer.heuristics.upstream.experimental;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Clock;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.heuristics.upstream.BandwidthSample;
import androidx.media3.exoplayer.upstream.BandwidthMeter;
import androidx.media3.exoplayer.upstream.experimental.BandwidthEstimator;
import androidx.media3.exoplayer.upstream.experimental.BandwidthStatistic;

import java.util.List;

/** Default implementation of {@link BandwidthEstimator} */
public class HeuristicsBandwidthEstimator implements BandwidthEstimator {

  /** A builder to create {@link HeuristicsBandwidthEstimator} instances. */
  public static class Builder {

    private Clock clock;
    private long bitrateEstimateFrequencyMs;
    private float initialBitrateEstimateFraction;
    private BandwidthStatistic bandwidthStatistic;

    /**
     * Defaults are a 2000 ms estimate frequency, an initial fraction of 1, and a median-based
     * statistic.
     */
    public Builder() {
      this.clock = Clock.DEFAULT;
      this.bitrateEstimateFrequencyMs = DEFAULT_BITRATE_ESTIMATE_FREQUENCY_MS;
      this.initialBitrateEstimateFraction = DEFAULT_INITIAL_BITRATE_ESTIMATE_FRACTION;
      this.bandwidthStatistic = new HeuristicsBandwidthStatistic();
    }

    /** Sets the bandwidth statistic to use. */
    public Builder setBandwidthStatistic(BandwidthStatistic bandwidthStatistic) {
      // Rejects null, so the estimator always has a statistic.
      Assertions.checkNotNull(bandwidthStatistic);
      this.bandwidthStatistic = bandwidthStatistic;
      return this;
    }

    @VisibleForTesting
    Builder setClock(Clock clock) {
      this.clock = clock;
      return this;
    }

    /**
     * Sets the bitrate estimation frequency, in milliseconds. The bitrate estimate will be updated
     * at least once per interval. The default is {@link #DEFAULT_BITRATE_ESTIMATE_FREQUENCY_MS} ms.
     */
    public Builder setBitrateEstimateFrequencyMs(long reportingFrequencyMs) {
      // Must be strictly positive; zero or negative values throw.
      Assertions.checkArgument(reportingFrequencyMs > 0);
      this.bitrateEstimateFrequencyMs = reportingFrequencyMs;
      return this;
    }

    /**
     * Sets the fraction applied to the initial bitrate estimate. The value must be in the interval
     * (0,1]. The default is {@link #DEFAULT_INITIAL_BITRATE_ESTIMATE_FRACTION}.
     */
    public Builder setInitialBitrateEstimateFraction(float initialBitrateEstimateFraction) {
      // Rejects 0 and anything above 1; exactly 1 is allowed.
      Assertions.checkArgument(
          initialBitrateEstimateFraction > 0f && initialBitrateEstimateFraction <= 1);
      this.initialBitrateEstimateFraction = initialBitrateEstimateFraction;
      return this;
    }

    /** Returns a new {@link HeuristicsBandwidthEstimator} instance. */
    public HeuristicsBandwidthEstimator build() {
      return new HeuristicsBandwidthEstimator(/* builder= */ this);
    }
  }

  public static final long DEFAULT_BITRATE_ESTIMATE_FREQUENCY_MS = 2_000L;
  public static final float DEFAULT_INITIAL_BITRATE_ESTIMATE_FRACTION = 1f;

  /** The default starting interval time for bitrate estimation. */
  public static final int ELAPSED_MILLIS_FOR_ESTIMATE = 2000;
  /** The default starting bytes count for bitrate estimation. */
  public static final int BYTES_TRANSFERRED_FOR_ESTIMATE = 512 * 1024;

  private final Clock clock;
  private final long bitrateEstimateFrequencyMs;
  private final float initialBitrateEstimateFraction;

  private final BandwidthMeter.EventListener.EventDispatcher eventDispatcher;

  /**
   * Counts open transfers, so overlapping transfers share one sample window.
   */
  private int streamCount;
  private long sampleStartTimeMs;
  private long sampleBytesTransferred;

  private long totalElapsedTimeMs;
  private long totalBytesTransferred;

  /**
   * Long.MIN_VALUE means no estimate yet; getBandwidthEstimate returns it as is.
   */
  private long bitrateEstimate;
  /**
   * Holds the time of the last estimate refresh and paces mid-transfer estimates. It is set to the
   * first transfer start time when still 0.
   */
  private long bitrateEstimateElapsedTimeMs;
  private long lastReportedBandwidthEstimate;

  private final BandwidthStatistic bandwidthStatistic;

  private HeuristicsBandwidthEstimator(Builder builder) {
    this.clock = builder.clock;
    this.bitrateEstimateFrequencyMs = builder.bitrateEstimateFrequencyMs;
    this.initialBitrateEstimateFraction = builder.initialBitrateEstimateFraction;
    eventDispatcher = new BandwidthMeter.EventListener.EventDispatcher();
    bitrateEstimate = Long.MIN_VALUE;
    lastReportedBandwidthEstimate = Long.MIN_VALUE;
    bandwidthStatistic = builder.bandwidthStatistic;
  }

  @Override
  public void addEventListener(
      @NonNull Handler eventHandler, @NonNull BandwidthMeter.EventListener eventListener) {
    eventDispatcher.addListener(eventHandler, eventListener);
  }

  @Override
  public void removeEventListener(@NonNull BandwidthMeter.EventListener eventListener) {
    eventDispatcher.removeListener(eventListener);
  }

  @Override
  public void onTransferInitializing(@NonNull DataSource source) {
    // Do nothing.
  }

  @Override
  public void onTransferStart(@NonNull DataSource source) {
    // Seeds the pacing reference on the first transfer, so the frequency check measures from
    // there.
    if (bitrateEstimateElapsedTimeMs == 0) {
      bitrateEstimateElapsedTimeMs = clock.elapsedRealtime();
    }

    // Only the first of several concurrent transfers opens the window; later ones join it.
    if (streamCount == 0) {
      sampleStartTimeMs = clock.elapsedRealtime();
    }

    streamCount++;
  }

  @Override
  public void onBytesTransferred(@NonNull DataSource source, int bytesTransferred) {
    sampleBytesTransferred += bytesTransferred;

    long timeDifference = clock.elapsedRealtime() - bitrateEstimateElapsedTimeMs;

    // Example: with a frequency of 2000, a last refresh at 10,000 ms and now 12,100 ms, 2100 ≥
    // 2000 closes a sample. Until the totals thresholds refresh the reference, every later byte
    // callback passes this check again.
    if (timeDifference >= bitrateEstimateFrequencyMs) {
      maybeEstimateBitrate();
    }
  }

  @Override
  public void onTransferEnd(@NonNull DataSource source) {
    // Throws IllegalStateException when no transfer is open. The sample is closed before the count
    // drops, so the final bytes of this transfer are included.
    Assertions.checkState(streamCount > 0);
    maybeEstimateBitrate();
    streamCount--;
  }

  @Override
  public long getBandwidthEstimate() {
    return bitrateEstimate;
  }

  @Override
  public void onInitialBandwidthEstimateCalculated(long bitrateEstimate) {
    // Overwrites the current estimate directly, without going through the statistic.
    this.bitrateEstimate = bitrateEstimate;
  }

  @Override
  public void addInitialBandwidthSamples(@NonNull List<BandwidthSample> bandwidthSamples) {
    bandwidthStatistic.addInitialBandwidthSamples(bandwidthSamples);
  }

  @Override
  public long getInitialBandwidthEstimate() {
    // The statistic scales its initial median by the configured fraction.
    return bandwidthStatistic.getInitialBandwidthEstimate(initialBitrateEstimateFraction);
  }

  @Override
  public void onNetworkTypeChange(long bandwidthEstimate) {
    long now = clock.elapsedRealtime();
    // With no open transfer, no time is attributed to the partial sample.
    int sampleElapsedTimeMs = streamCount > 0 ? (int) (now - sampleStartTimeMs) : 0;
    // Reports the in-flight partial sample together with the new estimate before the counters are
    // cleared.
    maybeNotifyBandwidthSample(sampleElapsedTimeMs, sampleBytesTransferred, bandwidthEstimate);

    bitrateEstimate = bandwidthEstimate;
    // Open transfers keep sampling from this moment, so later samples measure only post-change
    // traffic.
    sampleStartTimeMs = now;
    sampleBytesTransferred = 0;
    totalBytesTransferred = 0;
    totalElapsedTimeMs = 0;

    // Clearing the statistic means the next refreshed estimate is built only from samples after
    // the change.
    bandwidthStatistic.reset();
  }

  private void maybeEstimateBitrate() {
    long now = clock.elapsedRealtime();
    // The window length runs from sampleStartTimeMs, narrowed to int milliseconds.
    int sampleElapsedTimeMs = (int) (now - sampleStartTimeMs);
    totalElapsedTimeMs += sampleElapsedTimeMs;
    totalBytesTransferred += sampleBytesTransferred;
    // A zero-length or zero-byte window is neither recorded nor restarted, so its bytes carry into
    // the next attempt.
    if (sampleElapsedTimeMs > 0 && sampleBytesTransferred > 0) {

      // The elapsed time is given to the statistic in microseconds.
      bandwidthStatistic.addSample(sampleBytesTransferred, sampleElapsedTimeMs * 1000L);

      // Example: 300 KiB over 1500 ms total meets neither threshold (307,200 < 524,288 and 1500 <
      // 2000), so the sample is recorded but the published estimate stays unchanged.
      if (totalElapsedTimeMs >= ELAPSED_MILLIS_FOR_ESTIMATE
          || totalBytesTransferred >= BYTES_TRANSFERRED_FOR_ESTIMATE) {
        bitrateEstimate = bandwidthStatistic.getBandwidthEstimate();
        bitrateEstimateElapsedTimeMs = now;
      }
      // Listeners get every closed sample, even when the estimate did not change.
      maybeNotifyBandwidthSample(sampleElapsedTimeMs, sampleBytesTransferred, bitrateEstimate);
      sampleStartTimeMs = now;
      sampleBytesTransferred = 0;
    }
  }

  private void maybeNotifyBandwidthSample(
      int elapsedMs, long bytesTransferred, long bandwidthEstimate) {
    // Skips the event only when nothing elapsed, nothing was transferred and the estimate is
    // unchanged. Calls from maybeEstimateBitrate always have a positive elapsed time, so only
    // network-change reports can be skipped.
    if (elapsedMs != 0
        || bytesTransferred != 0
        || bandwidthEstimate != lastReportedBandwidthEstimate) {
      lastReportedBandwidthEstimate = bandwidthEstimate;
      eventDispatcher.bandwidthSample(elapsedMs, bytesTransferred, bandwidthEstimate);
    }
  }

  @Override
  public void onTimeToFirstByteSample(long ttfbUs) {
    eventDispatcher.ttfbSample(ttfbUs);
  }
}
