// Stand-in for the mParticle Android SDK (com.mparticle:android-core), which no registry here serves.
// There is no mParticle server: events go to the device log and identity requests are answered
// at once on the device.
package com.mparticle;

import android.util.Log;

import com.mparticle.identity.IdentityApi;

public class MParticle {
  private static volatile MParticle instance;

  private final MParticleOptions options;
  private final IdentityApi identityApi = new IdentityApi();

  private MParticle(MParticleOptions options) {
    this.options = options;
  }

  /** Starts the SDK; later calls keep the first instance, as the SDK does. */
  public static void start(MParticleOptions options) {
    synchronized (MParticle.class) {
      if (instance == null) {
        instance = new MParticle(options);
      }
    }
  }

  /** The started SDK, or null before start. */
  public static MParticle getInstance() {
    return instance;
  }

  public IdentityApi Identity() {
    return identityApi;
  }

  public void logEvent(MPEvent event) {
    Log.d("mParticle", "event " + event.getEventName() + " (" + event.getEventType() + ") " + event.getCustomAttributeStrings());
  }

  public enum EventType {
    Navigation, Location, Search, Transaction, UserContent, UserPreference, Social, Other, Media
  }

  public enum IdentityType {
    Other, CustomerId, Facebook, Twitter, Google, Microsoft, Yahoo, Email, Alias, FacebookCustomAudienceId,
    Other2, Other3, Other4, Other5, Other6, Other7, Other8, Other9, Other10, MobileNumber, PhoneNumber2, PhoneNumber3
  }
}
