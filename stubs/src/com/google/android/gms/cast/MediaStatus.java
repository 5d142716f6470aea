// Stand-in for Play services cast's MediaStatus (not served): only the members the app calls.
package com.google.android.gms.cast;

/** The receiver player's state and, when idle, why. */
public final class MediaStatus {
  public static final int PLAYER_STATE_UNKNOWN = 0;
  public static final int PLAYER_STATE_IDLE = 1;
  public static final int PLAYER_STATE_PLAYING = 2;
  public static final int PLAYER_STATE_PAUSED = 3;
  public static final int PLAYER_STATE_BUFFERING = 4;
  public static final int IDLE_REASON_NONE = 0;
  public static final int IDLE_REASON_FINISHED = 1;
  public static final int IDLE_REASON_CANCELED = 2;
  public static final int IDLE_REASON_INTERRUPTED = 3;
  public static final int IDLE_REASON_ERROR = 4;

  private final int playerState;
  private final int idleReason;
  private final long[] activeTrackIds;

  public MediaStatus(int playerState, int idleReason, long[] activeTrackIds) {
    this.playerState = playerState;
    this.idleReason = playerState == PLAYER_STATE_IDLE ? idleReason : IDLE_REASON_NONE;
    this.activeTrackIds = activeTrackIds == null ? null : activeTrackIds.clone();
  }

  public int getPlayerState() {
    return playerState;
  }

  public int getIdleReason() {
    return idleReason;
  }

  public long[] getActiveTrackIds() {
    return activeTrackIds == null ? null : activeTrackIds.clone();
  }
}
