// Stand-in for Play services cast framework's CastContext (not served): only the members the app calls.
package com.google.android.gms.cast.framework;

import android.content.Context;

/** The app's Cast entry point: one per process, holding the session manager. */
public final class CastContext {
  private static CastContext sharedInstance;

  private final Context context;
  private final SessionManager sessionManager = new SessionManager();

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
}
