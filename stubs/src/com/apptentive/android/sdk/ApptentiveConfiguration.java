// Stand-in for the Apptentive Android SDK's ApptentiveConfiguration (not served): only the members the app calls.
package com.apptentive.android.sdk;

/** The app's Apptentive key and signature. */
public class ApptentiveConfiguration {
  private final String apptentiveKey;
  private final String apptentiveSignature;

  public ApptentiveConfiguration(String apptentiveKey, String apptentiveSignature) {
    if (apptentiveKey == null || apptentiveSignature == null) {
      throw new IllegalArgumentException("Apptentive key and signature are required");
    }
    this.apptentiveKey = apptentiveKey;
    this.apptentiveSignature = apptentiveSignature;
  }

  public String getApptentiveKey() {
    return apptentiveKey;
  }

  public String getApptentiveSignature() {
    return apptentiveSignature;
  }
}
