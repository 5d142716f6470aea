/*
 * Captures a seekable range's start and end as floats, clamped so neither is below zero, and
 * prints them in toString.
 */
package com.solroria.main.events;

import com.solroria.adinsertion.exoplayer.model.SeekableRange;

public class SeekableRangeChangedEvent {

  private float start;
  private float end;

  private SeekableRangeChangedEvent(float start, float end) {
    this.start = start;
    this.end = end;
  }

  public static SeekableRangeChangedEvent createChangedEvent(SeekableRange seekableRange) {
    float start;
    float end;

    // Negative bounds become 0, so a range of -1.5 to 30 is stored as 0 to 30. NaN fails the < 0
    // test and passes through unchanged.
    if (seekableRange.getStart() < 0) {
      start = 0;
    } else {
      start = seekableRange.getStart();
    }

    if (seekableRange.getEnd() < 0) {
      end = 0;
    } else {
      end = seekableRange.getEnd();
    }

    return new SeekableRangeChangedEvent(start, end);
  }

  public float getStart() {
    return start;
  }

  public float getEnd() {
    return end;
  }

  @Override public String toString() {
    String content;
    if (start >= 0 && end >= 0) {
      content = String.format("Start: %s, End: %s", start, end);
    } else {
      content = "no seekable range.";
    }
    return String.format("%s: %s", getClass().getSimpleName(), content);
  }
}
