// Stand-in for Adobe Media SDK's MediaHeartbeat (not served): only the members the app calls.
package com.adobe.primetime.va.simple;

/** The older media tracker: the app only implements its delegate. */
public final class MediaHeartbeat {
  private MediaHeartbeat() {
  }

  /** Tells the tracker the player's state. */
  public interface MediaHeartbeatDelegate {
    /** Quality-of-service data, or null for none. */
    Void getQoSObject();

    /** The playhead in seconds. */
    Double getCurrentPlaybackTime();
  }
}
