// Stand-in for the Airship Android SDK's NotificationIdGenerator (not served): only the members the app calls.
package com.urbanairship.util;

import java.util.concurrent.atomic.AtomicInteger;

/** Hands out notification ids, one higher each call. */
public final class NotificationIdGenerator {
  private static final AtomicInteger nextId = new AtomicInteger(1000);

  private NotificationIdGenerator() {
  }

  public static int nextID() {
    return nextId.getAndIncrement();
  }
}
