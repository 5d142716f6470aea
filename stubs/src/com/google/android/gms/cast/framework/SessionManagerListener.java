// Stand-in for Play services cast framework's SessionManagerListener (not served): only the members the app calls.
package com.google.android.gms.cast.framework;

/** Told each step of a session's life. */
public interface SessionManagerListener<T extends Session> {
  void onSessionStarting(T session);

  void onSessionStarted(T session, String sessionId);

  void onSessionStartFailed(T session, int error);

  void onSessionEnding(T session);

  void onSessionEnded(T session, int error);

  void onSessionResuming(T session, String sessionId);

  void onSessionResumed(T session, boolean wasSuspended);

  void onSessionResumeFailed(T session, int error);

  void onSessionSuspended(T session, int reason);
}
