// Stand-in for Play services cast framework's CastButtonFactory (not served): only the members the app calls.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

/** Sets a route button up to look for Cast devices. */
public final class CastButtonFactory {
  private CastButtonFactory() {
  }

  /**
   * Would point the button at Cast devices. No Cast device can be found in this build, so the
   * button is left as it is.
   */
  public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
    if (context == null || button == null) {
      throw new IllegalArgumentException("context and button are required");
    }
  }
}
