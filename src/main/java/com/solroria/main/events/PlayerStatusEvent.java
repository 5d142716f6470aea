/*
 * Carries a player status as free text rather than a PlayerStatus value, so any string is
 * accepted, null included.
 */
package com.solroria.main.events;

public class PlayerStatusEvent {

  private final String playerStatus;

  private PlayerStatusEvent(String playerStatus) {
    this.playerStatus = playerStatus;
  }

  public static PlayerStatusEvent create(String status) {
    return new PlayerStatusEvent(status);
  }

  public String getPlayerStatus() { return this.playerStatus; }

}
