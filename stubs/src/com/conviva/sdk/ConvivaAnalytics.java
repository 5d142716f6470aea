// Stand-in for the Conviva video analytics SDK (com.conviva.sdk, not served): the members the
// player SDK's Conviva addon calls. init keeps the customer key and settings it is given; the
// video and ad analytics it builds record what they are told and send nothing. Every video
// analytics built is kept (getBuilt).
package com.conviva.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ConvivaAnalytics {
  private static final List<ConvivaVideoAnalytics> built = new ArrayList<>();
  private static String customerKey;
  private static Map<String, Object> settings = Collections.emptyMap();

  private ConvivaAnalytics() {}

  public static synchronized void init(Context context, String customerKey) {
    init(context, customerKey, Collections.emptyMap());
  }

  public static synchronized void init(Context context, String customerKey, Map<String, Object> settings) {
    ConvivaAnalytics.customerKey = customerKey;
    ConvivaAnalytics.settings = settings;
  }

  public static synchronized ConvivaVideoAnalytics buildVideoAnalytics(Context context) {
    if (customerKey == null) return null;
    ConvivaVideoAnalytics analytics = new ConvivaVideoAnalytics();
    built.add(analytics);
    return analytics;
  }

  public static synchronized ConvivaAdAnalytics buildAdAnalytics(Context context, ConvivaVideoAnalytics videoAnalytics) {
    if (customerKey == null) return null;
    return new ConvivaAdAnalytics(videoAnalytics);
  }

  public static synchronized void release() {
    customerKey = null;
    settings = Collections.emptyMap();
  }

  /** The customer key of the last init, null before it or after release. */
  public static synchronized String getCustomerKey() {
    return customerKey;
  }

  /** Every video analytics built so far, oldest first. */
  public static synchronized List<ConvivaVideoAnalytics> getBuilt() {
    return new ArrayList<>(built);
  }
}
