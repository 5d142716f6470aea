// Stand-in for Adobe Experience Platform Mobile SDK's Signal (not served): only the members the app calls.
package com.adobe.marketing.mobile;

/** The Signal extension: the app only names it when registering extensions. */
public final class Signal {
  public static final Class<?> EXTENSION = Signal.class;

  private Signal() {
  }
}
