// Stand-in for comScore's PublisherConfiguration (not served): the members the player SDK's
// comScore addon calls. A publisher client with its persistent labels, kept in memory.
package com.comscore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds a publisher client built through Builder: its id, a transmission flag and persistent
 * labels, kept in memory in insertion order and read back as a copy.
 */
public class PublisherConfiguration {
  private final String publisherId;
  private final Map<String, String> persistentLabels = new LinkedHashMap<>();
  private final boolean secureTransmission;

  private PublisherConfiguration(Builder builder) {
    this.publisherId = builder.publisherId;
    this.persistentLabels.putAll(builder.persistentLabels);
    this.secureTransmission = builder.secureTransmission;
  }

  public String getPublisherId() {
    return publisherId;
  }

  public synchronized void addPersistentLabels(Map<String, String> labels) {
    persistentLabels.putAll(labels);
  }

  public synchronized void removeAllPersistentLabels() {
    persistentLabels.clear();
  }

  public synchronized Map<String, String> getPersistentLabels() {
    return new LinkedHashMap<>(persistentLabels);
  }

  public boolean isSecureTransmission() {
    return secureTransmission;
  }

  public static class Builder {
    private String publisherId;
    private final Map<String, String> persistentLabels = new LinkedHashMap<>();
    private boolean secureTransmission;

    public Builder publisherId(String id) {
      publisherId = id;
      return this;
    }

    public Builder persistentLabels(Map<String, String> labels) {
      persistentLabels.putAll(labels);
      return this;
    }

    public Builder secureTransmission(boolean secure) {
      secureTransmission = secure;
      return this;
    }

    public PublisherConfiguration build() {
      return new PublisherConfiguration(this);
    }
  }
}
