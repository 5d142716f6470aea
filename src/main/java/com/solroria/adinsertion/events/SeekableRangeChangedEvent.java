/*
 * Wraps a seekable range in an event object. The factory builds a fresh range with a negative
 * start or end clamped to zero, so events made through it never carry negative bounds.
 */
package com.solroria.adinsertion.events;

import com.solroria.adinsertion.exoplayer.model.SeekableRange;

public class SeekableRangeChangedEvent {
    private SeekableRange seekableRange;

    private SeekableRangeChangedEvent(SeekableRange seekableRange) {
        this.seekableRange = seekableRange;
    }

    /**
     * Example: start -3.5 and end 12.0 give a range of 0.0 to 12.0. A null argument throws a
     * NullPointerException when getStart is called.
     */
    public static SeekableRangeChangedEvent createChangedEvent(SeekableRange seekableRange) {
        // Negative values are clamped to zero.
        float seekableRangeStart = seekableRange.getStart() < 0.0f ? 0.0f : seekableRange.getStart();
        float seekableRangeEnd = seekableRange.getEnd() < 0.0f ? 0.0f : seekableRange.getEnd();
        SeekableRange range = new SeekableRange(seekableRangeStart, seekableRangeEnd);
        return new SeekableRangeChangedEvent(range);
    }

    public SeekableRange getSeekableRange() {
        return seekableRange;
    }

    @Override
    public String toString() {
        String rangeString = seekableRange != null ? String.format("Start: %s, End: %s", seekableRange.getStart(), seekableRange.getEnd())
                : "no seekable range.";
        return String.format("%s: %s", SeekableRangeChangedEvent.class.getSimpleName(), rangeString);
    }
}
