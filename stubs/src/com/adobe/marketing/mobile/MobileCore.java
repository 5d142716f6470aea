// Stand-in for Adobe Experience Platform Mobile SDK's MobileCore (not served): only the members the app calls.
package com.adobe.marketing.mobile;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's core. Nothing is sent to Adobe: the settings are kept, and tracked actions and states
 * are logged and kept in memory, newest last ({@link #getTrackedCalls}).
 */
public final class MobileCore {
  private static final String TAG = "AdobeMobileCore";
  private static final int MAX_TRACKED = 200;

  private static Application application;
  private static LoggingMode logLevel = LoggingMode.ERROR;
  private static String appId;
  private static final List<Class<?>> extensions = new ArrayList<>();
  private static final Map<String, Object> configuration = new HashMap<>();
  private static String pushIdentifier;
  private static String advertisingIdentifier;
  private static int smallIconResourceId;
  private static boolean lifecycleRunning;
  private static final List<String> trackedCalls = new ArrayList<>();

  private MobileCore() {
  }

  public static synchronized void setApplication(Application app) {
    application = app;
  }

  public static synchronized Application getApplication() {
    return application;
  }

  public static synchronized void setLogLevel(LoggingMode mode) {
    logLevel = mode;
  }

  public static synchronized LoggingMode getLogLevel() {
    return logLevel;
  }

  public static synchronized void configureWithAppID(String id) {
    appId = id;
  }

  /** Registers the extensions and calls back at once, since there is nothing to start. */
  public static void registerExtensions(List<Class<?>> extensionClasses, AdobeCallback<?> completionCallback) {
    synchronized (MobileCore.class) {
      for (Class<?> extension : extensionClasses) {
        if (!extensions.contains(extension)) {
          extensions.add(extension);
        }
      }
    }
    if (completionCallback != null) {
      completionCallback.call(null);
    }
  }

  public static synchronized void updateConfiguration(Map<String, ?> configMap) {
    configuration.putAll(configMap);
  }

  public static synchronized void setPushIdentifier(String token) {
    pushIdentifier = token;
  }

  public static synchronized void setAdvertisingIdentifier(String advertisingId) {
    advertisingIdentifier = advertisingId;
  }

  public static synchronized void setSmallIconResourceID(int resourceId) {
    smallIconResourceId = resourceId;
  }

  public static void trackAction(String action, Map<String, String> contextData) {
    record("action " + action + " " + contextData);
  }

  public static void trackState(String state, Map<String, String> contextData) {
    record("state " + state + " " + contextData);
  }

  public static void lifecycleStart(Map<String, String> additionalContextData) {
    synchronized (MobileCore.class) {
      lifecycleRunning = true;
    }
    record("lifecycleStart " + additionalContextData);
  }

  public static void lifecyclePause() {
    synchronized (MobileCore.class) {
      lifecycleRunning = false;
    }
    record("lifecyclePause");
  }

  /** The tracked actions, states and lifecycle calls, as text, oldest first. */
  public static synchronized List<String> getTrackedCalls() {
    return Collections.unmodifiableList(new ArrayList<>(trackedCalls));
  }

  private static void record(String call) {
    synchronized (MobileCore.class) {
      trackedCalls.add(call);
      if (trackedCalls.size() > MAX_TRACKED) {
        trackedCalls.remove(0);
      }
    }
    Log.d(TAG, call);
  }
}
