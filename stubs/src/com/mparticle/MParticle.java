// Stand-in for the mParticle Android SDK (com.mparticle:android-core), which no registry here serves.
// There is no mParticle server: events go to the device log and identity requests are answered
// at once on the device.
package com.mparticle;

import android.location.Location;
import android.util.Log;

import com.mparticle.identity.BaseIdentityTask;
import com.mparticle.identity.IdentityApi;
import com.mparticle.identity.IdentityApiResult;
import com.mparticle.identity.MParticleTask;

public class MParticle {
  private static volatile MParticle instance;

  private final MParticleOptions options;
  private final IdentityApi identityApi = new IdentityApi();
  private Location location;
  private String locationProvider;

  private MParticle(MParticleOptions options) {
    this.options = options;
  }

  /** Starts the SDK; later calls keep the first instance, as the SDK does. */
  public static void start(MParticleOptions options) {
    MParticle started = null;
    synchronized (MParticle.class) {
      if (instance == null) {
        instance = new MParticle(options);
        started = instance;
      }
    }
    // The start's identify request, if any, is made at once and its outcome handed to the task.
    if (started != null && options.getIdentifyRequest() != null) {
      MParticleTask<IdentityApiResult> identified = started.identityApi.identify(options.getIdentifyRequest());
      BaseIdentityTask task = options.getIdentifyTask();
      if (task != null) {
        task.setSuccessful(identified.getResult());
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

  /** The last location set, or null. */
  public synchronized Location getLocation() {
    return location;
  }

  public synchronized void setLocation(Location location) {
    this.location = location;
  }

  /**
   * Notes the provider to track with; the stand-in asks the device for no updates, so the location
   * stays what {@link #setLocation} last set.
   */
  public synchronized void enableLocationTracking(String provider, long minTime, long minDistance) {
    this.locationProvider = provider;
  }

  public synchronized void disableLocationTracking() {
    this.locationProvider = null;
  }

  public synchronized boolean isLocationTrackingEnabled() {
    return locationProvider != null;
  }

  public enum LogLevel {
    NONE, ERROR, WARNING, DEBUG, VERBOSE, INFO
  }

  public enum Environment {
    AutoDetect, Development, Production
  }

  public enum EventType {
    Navigation, Location, Search, Transaction, UserContent, UserPreference, Social, Other, Media
  }

  public enum IdentityType {
    Other, CustomerId, Facebook, Twitter, Google, Microsoft, Yahoo, Email, Alias, FacebookCustomAudienceId,
    Other2, Other3, Other4, Other5, Other6, Other7, Other8, Other9, Other10, MobileNumber, PhoneNumber2, PhoneNumber3
  }
}
