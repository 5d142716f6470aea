/*
 * Lazily builds one shared analytics object on first request, substituting a no-op version and
 * reporting the error when construction throws.
 */
package com.ixdenor.analytics.mobile.nbx;

import android.app.Application;

import androidx.annotation.UiThread;

public abstract class MoatAnalytics {
  /**
   * Set once on the first getInstance call and never reset afterwards.
   */
  private static MoatAnalytics instance;
  
  /**
   * Synchronized so concurrent first calls build only one instance.
   */
  public static synchronized MoatAnalytics getInstance() {
    if (instance == null) {
      try {
        instance = new DefaultMoatAnalytics();
      } catch (Exception e) {
        // Fall back to a no-op implementation if the real one cannot be created
        ErrorReporter.report(e);
        instance = new NoOp.NoOpMoatAnalytics();
      }
    }
    return instance;
  }
  
  public abstract void start(final MoatOptions options, final Application app);
  
  public abstract void start(final Application app);
  
  @UiThread
  public abstract void prepareNativeDisplayTracking(final String adId);
}
