// Stand-in for Play services cast framework's CastContext (not served): only the members the app calls.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;

/** The app's Cast entry point: one per process, holding the session manager and the app's options. */
public final class CastContext {
  private static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
  private static CastContext sharedInstance;

  private final Context context;
  private final SessionManager sessionManager = new SessionManager();
  private CastOptions castOptions;

  private CastContext(Context context) {
    this.context = context;
  }

  public static synchronized CastContext getSharedInstance(Context context) {
    if (sharedInstance == null) {
      Context app = context.getApplicationContext();
      sharedInstance = new CastContext(app == null ? context : app);
    }
    return sharedInstance;
  }

  public SessionManager getSessionManager() {
    return sessionManager;
  }

  /** The options of the provider the app's manifest names, asked for once. */
  public synchronized CastOptions getCastOptions() {
    if (castOptions == null) {
      try {
        String provider = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
            .metaData.getString(OPTIONS_PROVIDER_KEY);
        castOptions = ((OptionsProvider) Class.forName(provider).getDeclaredConstructor().newInstance()).getCastOptions(context);
      } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
        throw new IllegalStateException("The manifest names no cast options provider", e);
      }
    }
    return castOptions;
  }
}
