/*
 * Reports a new player state as an int, with success always true, and renders it as readable text
 * in toString.
 */
package com.solroria.main.events;

public class PlaybackStateChangedEvent {
  private boolean success;
  private int playerState;

  public static final int ENDED = 4;

  private PlaybackStateChangedEvent(int playerState) {
    this.playerState = playerState;
    this.success = true;
  }

  public static PlaybackStateChangedEvent createSuccessEvent(int playerState) {
    return new PlaybackStateChangedEvent(playerState);
  }

  public int getPlayerState() { return playerState; }

  public boolean isSuccess() {
    return success;
  }

  @Override public String toString() {
    String playerStateString = "Unknown";

    // States 1 to 4 map to Idle, Buffering, Ready and Ended, and any other value prints Unknown.
    // For example, state 2 gives "PlaybackStateChangedEvent: Buffering".
    switch (playerState) {
      case 1:
        playerStateString = "Idle";
        break;

      case 2:
        playerStateString = "Buffering";
        break;

      case 3:
        playerStateString = "Ready";
        break;

      case ENDED:
        playerStateString = "Ended";
        break;
    }

    return String.format("%s: %s", getClass().getSimpleName(), playerStateString);
  }
}
