/*
 * Carries a map of camera names. The map is stored and returned as the very map passed to
 * createEvent, so later changes to that map show through.
 */
package com.solroria.main.events;

import java.util.Map;

public class AvailableCameraNamesEvent {

  Map<String, String> cameraNameMap;

  private AvailableCameraNamesEvent(Map<String, String> nameMapping) {
    this.cameraNameMap = nameMapping;
  }

  public static AvailableCameraNamesEvent createEvent(Map<String, String> nameMap) {
    return new AvailableCameraNamesEvent(nameMap);
  }

  public Map<String, String> getCameraNameMap() {
    return this.cameraNameMap;
  }
}
