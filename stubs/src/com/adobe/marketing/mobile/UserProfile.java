// Stand-in for Adobe Experience Platform Mobile SDK's UserProfile (not served): only the members the app calls.
package com.adobe.marketing.mobile;

/** The UserProfile extension: the app only names it when registering extensions. */
public final class UserProfile {
  public static final Class<?> EXTENSION = UserProfile.class;

  private UserProfile() {
  }
}
