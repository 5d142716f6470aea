/*
 * Immutable pair of a type string and a value string, treated as equal to another instance and
 * hashed alike only when both fields match.
 */
package androidx.media3.exoplayer.dash.manifest;

import androidx.annotation.Nullable;
import androidx.media3.common.util.Util;

/** An SCTE-214 content identifier. */
public final class Scte214ContentIdentifier {

  /** The content id type. */
  public final String type;
  /** The content id value as a string. */
  public final String value;

  /** Creates an SCTE-214 content identifier with the given type and value. */
  public Scte214ContentIdentifier(String type, String value) {
    this.type = type;
    this.value = value;
  }

  @Override
  public boolean equals(@Nullable Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof Scte214ContentIdentifier)) {
      return false;
    }
    Scte214ContentIdentifier that = (Scte214ContentIdentifier) other;
    return Util.areEqual(this.type, that.type) && Util.areEqual(this.value, that.value);
  }

  @Override
  public int hashCode() {
    // Uses the 17/31 mixing scheme over both fields, so instances that are equal under equals get
    // the same hash, and swapping type with value usually changes it.
    int result = 17;
    result = 31 * result + type.hashCode();
    result = 31 * result + value.hashCode();
    return result;
  }
}
