/*
 * Read-only holder for a framerate float. newEvent is its only factory, and the getter returns the
 * value unchanged.
 */
package com.solroria.main.events;

/**
 * Represents the current value of the framerate
 * used during playback.
 */
public class FramerateEvent {

  private float framerate;

  private FramerateEvent(float framerate) {
    this.framerate = framerate;
  }

  public static FramerateEvent newEvent(float framerate) {
    return new FramerateEvent(framerate);
  }

  public float getFramerate() {
    return framerate;
  }

}
