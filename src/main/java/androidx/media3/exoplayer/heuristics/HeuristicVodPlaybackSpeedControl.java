/*
 * Picks a playback speed from the buffered duration with hysteresis. Below the low threshold it
 * returns the minimum speed, above the high threshold it returns the maximum speed, and in between
 * it repeats its last answer. That last answer is the only mutable state, so results depend on the
 * order of calls, and a new instance starts at the minimum speed. The nested Builder holds the
 * four settings, which default to speeds of 0.94 to 1.0 and thresholds of 30 to 50 seconds, and
 * passes them to the constructor.
 */
package androidx.media3.exoplayer.heuristics;

import androidx.media3.exoplayer.VodPlaybackSpeedControl;

/**
 * A {@link VodPlaybackSpeedControl} that makes playback speed adjustments based on the buffered
 * duration.
 */
public class HeuristicVodPlaybackSpeedControl implements VodPlaybackSpeedControl {

  /** The default minimum playback speed. */
  public static final float DEFAULT_MIN_PLAYBACK_SPEED = 0.94f;

  /** The default maximum playback speed. */
  public static final float DEFAULT_MAX_PLAYBACK_SPEED = 1.0f;

  /** The default minimum buffered duration, 30 seconds. */
  public static final long DEFAULT_MIN_BUFFERED_DURATION_US = 30_000_000L;

  /** The default maximum buffered duration, 50 seconds. */
  public static final long DEFAULT_MAX_BUFFERED_DURATION_US = 50_000_000L;

  private final float minPlaybackSpeed;
  private final float maxPlaybackSpeed;
  private final long minBufferedDurationUs;
  private final long maxBufferedDurationUs;

  /**
   * The speed last returned, carried between calls; it is always either minPlaybackSpeed or
   * maxPlaybackSpeed.
   */
  private float adjustedPlaybackSpeed;

  /**
   * Stores the values without checks, so nothing here requires a minimum to be below its maximum.
   */
  public HeuristicVodPlaybackSpeedControl(
      float minPlaybackSpeed,
      float maxPlaybackSpeed,
      long minBufferedDurationUs,
      long maxBufferedDurationUs) {
    this.minPlaybackSpeed = minPlaybackSpeed;
    this.maxPlaybackSpeed = maxPlaybackSpeed;
    this.minBufferedDurationUs = minBufferedDurationUs;
    this.maxBufferedDurationUs = maxBufferedDurationUs;

    // Start at the minimum playback speed.
    adjustedPlaybackSpeed = minPlaybackSpeed;
  }

  @Override
  public float getAdjustedPlaybackSpeed(long bufferedDurationUs) {
    // Between the two thresholds the previous speed is kept.
    if (bufferedDurationUs < minBufferedDurationUs) {
      // With the defaults, 20 s buffered gives 0.94. Rising to 40 s still gives 0.94, and at 55 s
      // the speed switches to 1.0. Falling back to 40 s keeps 1.0 until the buffer drops under 30
      // s.
      adjustedPlaybackSpeed = minPlaybackSpeed;
    } else if (bufferedDurationUs > maxBufferedDurationUs) {
      // Both comparisons are strict, so a buffer exactly at either threshold keeps the previous
      // speed.
      adjustedPlaybackSpeed = maxPlaybackSpeed;
    }

    return adjustedPlaybackSpeed;
  }

  /** Builder for {@link HeuristicVodPlaybackSpeedControl}. */
  public static final class Builder {
    private float minPlaybackSpeed = DEFAULT_MIN_PLAYBACK_SPEED;
    private float maxPlaybackSpeed = DEFAULT_MAX_PLAYBACK_SPEED;
    private long minBufferedDurationUs = DEFAULT_MIN_BUFFERED_DURATION_US;
    private long maxBufferedDurationUs = DEFAULT_MAX_BUFFERED_DURATION_US;
    private long minUpdateIntervalMs;

    /**
     * Sets the playback speed used while the buffered duration is low.
     *
     * @param minPlaybackSpeed The minimum playback speed. The default is 0.94.
     * @return This builder.
     */
    public Builder setMinPlaybackSpeed(float minPlaybackSpeed) {
      this.minPlaybackSpeed = minPlaybackSpeed;
      return this;
    }

    /**
     * Sets the playback speed used while the buffered duration is high.
     *
     * @param maxPlaybackSpeed The maximum playback speed. The default is 1.00.
     * @return This builder.
     */
    public Builder setMaxPlaybackSpeed(float maxPlaybackSpeed) {
      this.maxPlaybackSpeed = maxPlaybackSpeed;
      return this;
    }

    /**
     * Sets the buffer duration which is used to signal low buffer state.
     *
     * @param minBufferedDurationUs The minimum buffer duration.
     * @return This builder.
     */
    public Builder setMinBufferedDurationUs(long minBufferedDurationUs) {
      this.minBufferedDurationUs = minBufferedDurationUs;
      return this;
    }

    /**
     * Sets the buffer duration which is used to signal high buffer state.
     *
     * @param maxBufferedDurationUs The maximum buffer duration.
     * @return This builder.
     */
    public Builder setMaxBufferedDurationUs(long maxBufferedDurationUs) {
      this.maxBufferedDurationUs = maxBufferedDurationUs;
      return this;
    }

    /** Returns an instance of {@link HeuristicVodPlaybackSpeedControl}. */
    public HeuristicVodPlaybackSpeedControl build() {
      // Each call creates a separate instance that starts at the minimum speed. The primitive
      // settings are copied, so setter calls made later do not affect instances already built.
      return new HeuristicVodPlaybackSpeedControl(
          minPlaybackSpeed, maxPlaybackSpeed, minBufferedDurationUs, maxBufferedDurationUs);
    }
  }
}
