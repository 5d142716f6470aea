/*
 * Carries a warning message and, optionally, the Throwable behind it. The one-argument constructor
 * and create leave source null.
 */
package com.solroria.main.events;

public class PlayerWarningEvent {

  private final String warning;
  private final Throwable source;

  public PlayerWarningEvent(String warning) {
    this.warning = warning;
    this.source = null;
  }

  public PlayerWarningEvent(String warning, Throwable source) {
    this.warning = warning;
    this.source = source;
  }

  public static PlayerWarningEvent create(String warning) {
    return new PlayerWarningEvent(warning);
  }

  public static PlayerWarningEvent create(String warning, Throwable source) {
    return new PlayerWarningEvent(warning, source);
  }

  public String getWarning() {
    return warning;
  }

  /**
   * Prints only the warning text and leaves out the source Throwable.
   */
  @Override public String toString() {
    return "PlayerWarningEvent: " + warning;
  }
}
