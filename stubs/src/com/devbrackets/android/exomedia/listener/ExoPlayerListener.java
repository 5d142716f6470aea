// Stand-in for ExoMedia's ExoPlayerListener (not served): only the members the app calls.
package com.devbrackets.android.exomedia.listener;

/**
 * Told of the player's state changes, errors and video size. States: 1 idle, 2 preparing,
 * 3 buffering, 4 ready, 5 ended.
 */
public interface ExoPlayerListener {
  void onStateChanged(boolean playWhenReady, int playbackState);

  void onError(Exception e);

  void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
}
