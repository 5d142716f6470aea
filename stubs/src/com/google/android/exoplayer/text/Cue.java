// Stand-in for ExoPlayer 1's Cue (not served), which ExoMedia's captions listener hands out: only the members the app calls.
package com.google.android.exoplayer.text;

/** One caption cue: its text. */
public class Cue {
  public final CharSequence text;

  public Cue(CharSequence text) {
    this.text = text;
  }
}
