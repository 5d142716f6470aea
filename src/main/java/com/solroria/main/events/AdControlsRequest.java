/*
 * Carries one flag that asks for ad controls to be turned on or off.
 */
package com.solroria.main.events;

public class AdControlsRequest {
  private boolean isEnabled;

  public AdControlsRequest (boolean isEnabled) {
    this.isEnabled = isEnabled;
  }

  public boolean isEnabled() {
    return isEnabled;
  }
}
