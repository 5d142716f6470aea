// Stand-in for ExoMedia's captions listener (not served): only the members the app calls.
package com.devbrackets.android.exomedia.listener;

import com.google.android.exoplayer.text.Cue;

import java.util.List;

/** Told the cues to show now; an empty list clears them. */
public interface CaptionsListener {
  void onCues(List<Cue> cues);
}
