// Stand-in for Comscore's Analytics (not served): only the members the app calls.
package com.comscore;

/**
 * Session state the Comscore SDK measures: whether the user is engaged with content and how many
 * foreground activities are open. Nothing is sent anywhere; the state is kept in memory.
 */
public final class Analytics {
  private static boolean uxActive;
  private static int foregroundCount;

  private Analytics() {
  }

  public static synchronized void notifyUxActive() {
    uxActive = true;
  }

  public static synchronized void notifyUxInactive() {
    uxActive = false;
  }

  public static synchronized void notifyEnterForeground() {
    foregroundCount++;
  }

  /** Ignored when no foreground was entered. */
  public static synchronized void notifyExitForeground() {
    if (foregroundCount > 0) {
      foregroundCount--;
    }
  }

  public static synchronized boolean isUxActive() {
    return uxActive;
  }

  public static synchronized boolean isInForeground() {
    return foregroundCount > 0;
  }

  // Members the player SDK's comScore addon calls (stand-in): the shared configuration and start.
  private static final Configuration configuration = new Configuration();
  private static boolean started;

  public static Configuration getConfiguration() {
    return configuration;
  }

  /** Records that measurement started; the context is not used by this stand-in. */
  public static synchronized void start(android.content.Context context) {
    started = true;
  }

  public static synchronized boolean isStarted() {
    return started;
  }
}
