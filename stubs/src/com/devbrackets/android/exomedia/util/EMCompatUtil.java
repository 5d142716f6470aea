// Stand-in for ExoMedia's EMCompatUtil (not served): only the members the app calls.
package com.devbrackets.android.exomedia.util;

import android.content.Context;
import android.os.Build;

/** Device checks. */
public final class EMCompatUtil {
  private EMCompatUtil() {
  }

  /** Whether the device's Android version can run ExoPlayer (Jelly Bean, API 16, or later). */
  public static boolean supportsExo(Context context) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
  }
}
