// Stand-in for the Apptentive Android SDK's Apptentive (not served): only the members the app calls.
package com.apptentive.android.sdk;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-app feedback. There is no Apptentive service here, so no survey or prompt is ever shown:
 * engaged events and custom device data are kept in memory once registered.
 */
public final class Apptentive {
  private static ApptentiveConfiguration configuration;
  private static final List<String> engagedEvents = new ArrayList<>();
  private static final Map<String, Object> customDeviceData = new HashMap<>();

  private Apptentive() {
  }

  public static synchronized void register(Application application, ApptentiveConfiguration config) {
    configuration = config;
  }

  public static synchronized boolean isRegistered() {
    return configuration != null;
  }

  /** Records the event; returns whether an interaction was shown, which is never. */
  public static synchronized boolean engage(Context context, String event) {
    if (configuration != null && event != null) {
      engagedEvents.add(event);
    }
    return false;
  }

  public static synchronized void addCustomDeviceData(String key, Boolean value) {
    if (configuration != null && key != null) {
      customDeviceData.put(key, value);
    }
  }

  public static synchronized List<String> getEngagedEvents() {
    return Collections.unmodifiableList(new ArrayList<>(engagedEvents));
  }

  public static synchronized Map<String, Object> getCustomDeviceData() {
    return Collections.unmodifiableMap(new HashMap<>(customDeviceData));
  }
}
