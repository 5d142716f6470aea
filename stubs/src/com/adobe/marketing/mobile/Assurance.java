// Stand-in for Adobe Experience Platform Mobile SDK's Assurance (not served): only the members the app calls.
package com.adobe.marketing.mobile;

/** The Assurance extension: the app only names it when registering extensions. */
public final class Assurance {
  public static final Class<?> EXTENSION = Assurance.class;

  private Assurance() {
  }
}
