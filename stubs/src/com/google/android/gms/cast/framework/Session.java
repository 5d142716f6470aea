// Stand-in for Play services cast framework's Session (not served): only the members the app calls.
package com.google.android.gms.cast.framework;

/** A session with a receiver device, identified by its id. */
public abstract class Session {
  private final String sessionId;

  protected Session(String sessionId) {
    this.sessionId = sessionId;
  }

  public String getSessionId() {
    return sessionId;
  }
}
