// Stand-in for the Airship Android SDK's UAirship (not served): only the members the app calls.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.push.PushManager;

/**
 * The Airship singleton. There is no Airship service here: take-off makes the channel and the
 * push manager on the device and calls the ready callback at once.
 */
public class UAirship {
  private static volatile UAirship sharedAirship;

  private final Application application;
  private final AirshipChannel channel = new AirshipChannel();
  private final PushManager pushManager = new PushManager();

  private UAirship(Application application) {
    this.application = application;
  }

  /** Called once take-off is done. */
  public interface OnReadyCallback {
    void onAirshipReady(UAirship airship);
  }

  /** Takes off once; later calls keep the first instance and still call the callback. */
  public static void takeOff(Application application, OnReadyCallback readyCallback) {
    UAirship airship;
    synchronized (UAirship.class) {
      if (sharedAirship == null) {
        sharedAirship = new UAirship(application);
        sharedAirship.channel.create();
      }
      airship = sharedAirship;
    }
    if (readyCallback != null) {
      readyCallback.onAirshipReady(airship);
    }
  }

  public static boolean isFlying() {
    return sharedAirship != null;
  }

  /** The instance made by take-off; calling it before take-off is an error, as in the SDK. */
  public static UAirship shared() {
    UAirship airship = sharedAirship;
    if (airship == null) {
      throw new IllegalStateException("Take off must be called before shared()");
    }
    return airship;
  }

  public Application getApplication() {
    return application;
  }

  public AirshipChannel getChannel() {
    return channel;
  }

  public PushManager getPushManager() {
    return pushManager;
  }
}
