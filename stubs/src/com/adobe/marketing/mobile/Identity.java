// Stand-in for Adobe Experience Platform Mobile SDK's Identity (not served): only the members the app calls.
package com.adobe.marketing.mobile;

import java.util.UUID;

/**
 * The Identity extension. Without Adobe's edge service the Experience Cloud id is made on the
 * device, once per process, from a random UUID's 128 bits written as 38 decimal digits.
 */
public final class Identity {
  public static final Class<?> EXTENSION = Identity.class;

  private static String experienceCloudId;

  private Identity() {
  }

  public static void getExperienceCloudId(AdobeCallback<String> callback) {
    String id;
    synchronized (Identity.class) {
      if (experienceCloudId == null) {
        UUID uuid = UUID.randomUUID();
        experienceCloudId = String.format("%019d%019d",
            uuid.getMostSignificantBits() & Long.MAX_VALUE, uuid.getLeastSignificantBits() & Long.MAX_VALUE);
      }
      id = experienceCloudId;
    }
    if (callback != null) {
      callback.call(id);
    }
  }
}
