// Stand-in for Play services cast framework's OptionsProvider (not served): only the members the app calls.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

/** The app's Cast settings, named in its manifest. */
public interface OptionsProvider {
  CastOptions getCastOptions(Context context);

  /** Session providers besides Cast's own, or null for none. */
  List<SessionProvider> getAdditionalSessionProviders(Context context);
}
