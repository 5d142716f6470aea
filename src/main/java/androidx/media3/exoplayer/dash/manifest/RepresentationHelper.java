/*
 * Static factories that pass their arguments unchanged and in order to the
 * SegmentBase.SegmentTemplate and SegmentBase.SegmentList constructors. They do no validation or
 * computation, so every rule on the values is left to those constructors.
 */
package androidx.media3.exoplayer.dash.manifest;

import androidx.annotation.Nullable;

import java.util.List;

/** Utility class for creating {@link SegmentBase} instances. */
public final class RepresentationHelper {

  /**
   * Private so the class is never instantiated; it has only static methods.
   */
  private RepresentationHelper() {}

  /**
   * Creates a new {@link SegmentBase.SegmentTemplate}.
   */
  public static SegmentBase.SegmentTemplate newSegmentTemplate(
      @Nullable RangedUri initializationUri,
      long timescale,
      long presentationTimeOffset,
      long startNumber,
      long endNumber,
      long duration,
      @Nullable List<SegmentBase.SegmentTimelineElement> segmentTimeline,
      long periodDurationUs,
      @Nullable UrlTemplate mediaTemplate,
      @Nullable UrlTemplate initializationTemplate,
      long availabilityTimeOffsetUs,
      long availabilityTimeShiftUs) {
    // Several long parameters sit next to each other, so swapping two of them still compiles but
    // builds a different template, for example startNumber with endNumber or timescale with
    // presentationTimeOffset.
    return new SegmentBase.SegmentTemplate(
        initializationUri,
        timescale,
        presentationTimeOffset,
        startNumber,
        endNumber,
        duration,
        segmentTimeline,
        periodDurationUs,
        mediaTemplate,
        initializationTemplate,
        availabilityTimeOffsetUs,
        availabilityTimeShiftUs);
  }

  /**
   * Creates a new {@link SegmentBase.SegmentList}.
   */
  public static SegmentBase.SegmentList newSegmentList(
      @Nullable RangedUri initialization,
      long timescale,
      long presentationTimeOffset,
      long startNumber,
      long endNumber,
      @Nullable List<SegmentBase.SegmentTimelineElement> segmentTimeline,
      long duration,
      @Nullable List<RangedUri> mediaSegments,
      long availabilityTimeOffsetUs,
      long periodDurationUs) {
    // The argument order differs from newSegmentTemplate: here segmentTimeline comes before
    // duration, and periodDurationUs comes last, after availabilityTimeOffsetUs.
    return new SegmentBase.SegmentList(
        initialization,
        timescale,
        presentationTimeOffset,
        startNumber,
        endNumber,
        segmentTimeline,
        duration,
        mediaSegments,
        availabilityTimeOffsetUs,
        periodDurationUs);
  }
}
