// Stand-in for the Airship Android SDK's Autopilot (not served): only the members the app calls.
package com.urbanairship;

/**
 * The app's take-off hook: pass an Autopilot to {@link UAirship#takeOff} and its
 * {@link #onAirshipReady} runs once the instance exists.
 */
public class Autopilot implements UAirship.OnReadyCallback {
  @Override
  public void onAirshipReady(UAirship airship) {
  }
}
