/*
 * Exposes a tracked view and its tracked data, both of type T.
 */
package com.ixdenor.analytics.mobile.nbx;

public interface MoatPlugin<T> {
  
  T getTrackedView();
  
  T getTrackedData();
}
