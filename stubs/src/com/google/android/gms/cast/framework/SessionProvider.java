// Stand-in for Play services cast framework's SessionProvider (not served): only the members the app calls.
package com.google.android.gms.cast.framework;

import android.content.Context;

/** Makes sessions of one category of receiver. */
public abstract class SessionProvider {
  private final Context context;
  private final String category;

  protected SessionProvider(Context context, String category) {
    this.context = context;
    this.category = category;
  }

  public final Context getContext() {
    return context;
  }

  public final String getCategory() {
    return category;
  }

  public abstract Session createSession(String sessionId);
}
