// Stand-in for Adobe Experience Platform Mobile SDK's Analytics (not served): only the members the app calls.
package com.adobe.marketing.mobile;

/** The Analytics extension: the app only names it when registering extensions. */
public final class Analytics {
  public static final Class<?> EXTENSION = Analytics.class;

  private Analytics() {
  }
}
