// Stand-in for ExoMedia's MediaUtil (not served): only the members the app calls.
package com.devbrackets.android.exomedia.util;

/** Media kinds by container or streaming protocol. */
public final class MediaUtil {
  private MediaUtil() {
  }

  public enum MediaType {
    HLS, DASH, SMOOTH_STREAM, MP4, MP3, UNKNOWN
  }
}
