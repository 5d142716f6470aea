// Stand-in for Play services cast framework's CastSession (not served): only the members the app calls.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/** A session with a Cast device, with the client that controls its media. */
public class CastSession extends Session {
  private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

  public CastSession(String sessionId) {
    super(sessionId);
  }

  public RemoteMediaClient getRemoteMediaClient() {
    return remoteMediaClient;
  }
}
