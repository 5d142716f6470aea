/*
 * Tells listeners that playback failed for good; error holds the message, built only through
 * newInstance.
 */
package com.solroria.main.events;

public class PlayerErrorEvent {

  public final String error;

  private PlayerErrorEvent(String error) {
    this.error = error;
  }

  public static PlayerErrorEvent newInstance(String error) {
    return new PlayerErrorEvent(error);
  }
}
