// Stand-in for the Airship Android SDK's AirshipChannel (not served): only the members the app calls.
package com.urbanairship.channel;

import java.util.UUID;

/** The device's channel. Without the Airship service the id is made on the device at take-off. */
public class AirshipChannel {
  private volatile String id;

  /** Makes the channel id once; null until then. */
  public synchronized void create() {
    if (id == null) {
      id = UUID.randomUUID().toString();
    }
  }

  public String getId() {
    return id;
  }
}
