// Stand-in for Adobe Experience Platform Mobile SDK's Lifecycle (not served): only the members the app calls.
package com.adobe.marketing.mobile;

/** The Lifecycle extension: the app only names it when registering extensions. */
public final class Lifecycle {
  public static final Class<?> EXTENSION = Lifecycle.class;

  private Lifecycle() {
  }
}
