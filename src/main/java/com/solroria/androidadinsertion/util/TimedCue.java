package com.solroria.androidadinsertion.util;

/**
 * A callback scheduled at a time. Cues order by time and can limit how many times they fire.
 */
public class TimedCue implements Runnable, Comparable<TimedCue> {

  /**
   * The time to run the cue at after the player has started.
   */
  private long time;

  /**
   * The callback to run when the cue's time has passed.
   */
  private Runnable callback;

  /**
   * The number of times the cue can run; negative means no limit.
   */
  private int runLimit = -1;
  private int runCount = 0;

  /**
   * Create a cue that does nothing - this can be used to signify the end of another cue.
   *
   * @param time The time the cue starts
   * @return A TimedCue with a no-op dealing with being played
   */
  public static TimedCue empty(long time) {
    TimedCue cue = new TimedCue(time, () -> {
    });
    // A limit of 0 means the cue is finished from the start, so run never calls the callback.
    cue.runLimit = 0;
    return cue;
  }

  /**
   * This cue will only ever run once
   *
   * @param time     The time to run the cue at after start of the player
   * @param callback A callback to run when the cue's time has passed
   * @return A timedcue that limits itself to running once
   */
  public static TimedCue onceAt(long time, Runnable callback) {
    TimedCue cue = new TimedCue(time, callback);
    cue.runLimit = 1;
    return cue;
  }

  /**
   * This cue will only ever excecute callback up to runLimit times
   *
   * @param runLimit How many times to execute callback
   * @param time     The time to run the cue at after start of the player
   * @param callback A callback to run when the cue's time has passed
   * @return A TimedCue that executes up to runLimit times
   */
  public static TimedCue timesAt(int runLimit, long time, Runnable callback) {
    TimedCue cue = new TimedCue(time, callback);
    cue.runLimit = runLimit;
    return cue;
  }

  /**
   * Runs callback any number of times after time
   *
   * @param time     The time to run the cue at after start of the player
   * @param callback A callback to run when the cue's time has passed
   * @return A timedcue that runs indefinitely
   */
  public static TimedCue at(long time, Runnable callback) {
    return new TimedCue(time, callback);
  }

  private TimedCue(long time, Runnable callback) {
    this.time = time;
    this.callback = callback;

    // The fields are set before this check, but the exception means no instance escapes.
    if (callback == null) {
      throw new IllegalArgumentException(TimedCue.class.getSimpleName() + "'s callback must not be null.");
    }
  }

  /**
   * @return The time the cue should be triggered
   */
  public long getTime() {
    return time;
  }

  /**
   * Finished once runCount has reached a non-negative runLimit.
   */
  public boolean isFinished() {
    // runCount is only counted up inside run, so a cue with a negative limit is never finished.
    return runLimit >= 0 && runCount >= runLimit;
  }

  /**
   * Execute callback if runs are not finished.
   */
  @Override
  public void run() {

    if (!isFinished()) {
      callback.run();
      runCount++;
    }
  }

  @Override
  public int compareTo(TimedCue other) {
    // Subtracting two longs can overflow for times far apart; this is fine for playback times.
    long calc = time - other.time;

    if (calc < 0) {
      return -1;
    }
    if (calc > 0) {
      return 1;
    }
    return 0;
  }
}
