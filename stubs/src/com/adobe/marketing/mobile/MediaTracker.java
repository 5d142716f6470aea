// Stand-in for Adobe Experience Platform Mobile SDK's MediaTracker (not served): only the members the app and the
// player SDK's media addon call.
package com.adobe.marketing.mobile;

import java.util.Map;

/** Tracks one media session at a time. */
public interface MediaTracker {
  void trackSessionStart(Map<String, Object> mediaInfo, Map<String, String> contextData);

  void trackPlay();

  void trackPause();

  void trackComplete();

  void trackSessionEnd();

  void trackEvent(Media.Event event, Map<String, Object> info, Map<String, String> contextData);

  void updateCurrentPlayhead(double time);

  void updateQoEObject(Map<String, Object> qoe);

  void trackError(String errorId);
}
