/*
 * Coarse playback states a player can be in, including an UNKNOWN fallback value.
 */
package com.conviva.sdk;

public enum ConvivaSdkConstants$PlayerState {
    STOPPED,    // The player is stopped
    PLAYING,    // The player is playing
    BUFFERING,  // The player is buffering
    PAUSED,     // The player is paused
    UNKNOWN,    // The player state is unknown

}
