/*
 * Keeps one value per whole second of the clock, drops entries older than the window, and reports
 * how much the latest value rose since a given number of seconds ago.
 */
package androidx.media3.exoplayer.upstream;

import android.util.SparseArray;

import androidx.media3.common.util.Clock;

/** Calculates the change of a value over a recent time frame, on a per-second timeline. */
public class TrendCalculator {
  private static final int DEFAULT_DURATION_IN_SECS = 50;
  private final Clock clock;
  private final SparseArray<Long> trend;
  private final int maxAllocatedInSec;

  public TrendCalculator(Clock clock) {
    this(clock, DEFAULT_DURATION_IN_SECS);
  }

  public TrendCalculator(Clock clock, int maxAllocatedInSec) {
    this.clock = clock;
    this.trend = new SparseArray<>(maxAllocatedInSec);
    this.maxAllocatedInSec = maxAllocatedInSec;
  }

  // Ticks the counter with updateValue in nowMs, rounded up to next seconds.
  public void update(long updateValue) {
    // Example: 1,500 ms becomes second 2, and a later update in the same second overwrites that
    // entry.
    int nowInSec = (int) Math.ceil(clock.elapsedRealtime() / 1000.0f);
    int expiredIdx = nowInSec - maxAllocatedInSec;
    synchronized (trend) {
      // SparseArray keeps its keys sorted, so all expired entries sit at the front.
      while (trend.size() > 0 && trend.keyAt(0) < expiredIdx) {
        trend.removeAt(0);
      }
      trend.put(nowInSec, updateValue);
    }
  }

  // Computes the trend which timeframeSec seconds ago.
  public long computeFor(int timeframeSec) {
    int lookupKey = (int) Math.ceil(clock.elapsedRealtime() / 1000.0f) - timeframeSec;
    synchronized (trend) {
      // Returns 0 when there are no entries or when the lookup reaches before the oldest kept
      // second.
      if (trend.size() == 0 || lookupKey < trend.keyAt(0)) { // expired cannot compute.
        return 0;
      }
      long backMostVal = trend.valueAt(trend.size() - 1);
      long minTrend = backMostVal;
      // Walks back from the newest entry to the oldest one at or after lookupKey. Example: with
      // entries 10→100, 12→150 and 15→180, at second 15 with timeframe 4, lookupKey is 11 and the
      // result is 180 − 150 = 30.
      for (int i = trend.size() - 1; i >= 0; i--) {
        if (trend.keyAt(i) >= lookupKey) minTrend = trend.valueAt(i);
        else break;
      }
      return (backMostVal - minTrend);
    }
  }

  public void reset() {
    synchronized (trend) {
      trend.clear();
    }
  }
}
