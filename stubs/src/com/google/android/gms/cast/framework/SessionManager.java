// Stand-in for Play services cast framework's SessionManager (not served): only the members the app calls.
package com.google.android.gms.cast.framework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the current Cast session and tells listeners when it starts and ends. No Cast device can
 * be found in this build, so a session starts only through {@link #startSession}.
 */
public class SessionManager {
  private final List<SessionManagerListener<Session>> listeners = new CopyOnWriteArrayList<>();
  private volatile CastSession currentCastSession;

  public void addSessionManagerListener(SessionManagerListener<Session> listener) {
    if (listener != null && !listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
    listeners.remove(listener);
  }

  /** The connected Cast session, or null. */
  public CastSession getCurrentCastSession() {
    return currentCastSession;
  }

  /** Makes the session current and tells the listeners it is starting and started. */
  public void startSession(CastSession session) {
    for (SessionManagerListener<Session> listener : listeners) {
      listener.onSessionStarting(session);
    }
    currentCastSession = session;
    for (SessionManagerListener<Session> listener : listeners) {
      listener.onSessionStarted(session, session.getSessionId());
    }
  }

  /** Ends the current session, if any, and tells the listeners. */
  public void endCurrentSession(boolean stopCasting) {
    CastSession session = currentCastSession;
    if (session == null) {
      return;
    }
    for (SessionManagerListener<Session> listener : listeners) {
      listener.onSessionEnding(session);
    }
    currentCastSession = null;
    for (SessionManagerListener<Session> listener : listeners) {
      listener.onSessionEnded(session, 0);
    }
  }
}
