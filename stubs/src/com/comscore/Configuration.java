// Stand-in for comScore's analytics Configuration (not served): the members the player SDK's
// comScore addon calls. It keeps the publisher clients and the application details in memory.
package com.comscore;

import java.util.ArrayList;
import java.util.List;

public class Configuration {
  private final List<PublisherConfiguration> clients = new ArrayList<>();
  private String applicationName;
  private String applicationVersion;
  private int usagePropertiesAutoUpdateMode;

  public synchronized void addClient(PublisherConfiguration client) {
    clients.add(client);
  }

  /** The client of that publisher id, or null when none was added. */
  public synchronized PublisherConfiguration getPublisherConfiguration(String publisherId) {
    for (PublisherConfiguration client : clients) {
      if (client.getPublisherId().equals(publisherId)) {
        return client;
      }
    }
    return null;
  }

  public void setApplicationName(String name) {
    applicationName = name;
  }

  public void setApplicationVersion(String version) {
    applicationVersion = version;
  }

  public void setUsagePropertiesAutoUpdateMode(int mode) {
    usagePropertiesAutoUpdateMode = mode;
  }

  public String getApplicationName() {
    return applicationName;
  }

  public String getApplicationVersion() {
    return applicationVersion;
  }
}
