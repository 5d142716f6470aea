/*
 * Constants of the video analytics SDK. The four enums were carried as separate files named after
 * their binary names (ConvivaSdkConstants$AdPlayer and so on); they are nested here, where callers
 * look for them (ConvivaSdkConstants.PlayerState.PLAYING). LogLevel and Events hold the two
 * members the Conviva addon names, as no served library holds this class.
 */
package com.conviva.sdk;

public class ConvivaSdkConstants {

    /**
     * Tells whether ads play on the content player or on their own.
     */
    public enum AdPlayer {
        CONTENT,  // The ad is being played back on the same player as the content
        SEPARATE  // The ad is played on a separate player
    }

    /**
     * Tells where ads come from: inserted by the client or stitched server-side.
     */
    public enum AdType {
        CLIENT_SIDE, // Ads delivers and played from client
        SERVER_SIDE  // Ads are stitched and delivered by the server
    }

    /**
     * Error severity levels that separate fatal errors from recoverable warnings.
     */
    public enum ErrorSeverity {
        FATAL,   // The error is fatal, playback cannot continue
        WARNING  // The error is not considered fatal, and the player handles the error
    }

    /**
     * Coarse playback states a player can be in, including an UNKNOWN fallback value.
     */
    public enum PlayerState {
        STOPPED,    // The player is stopped
        PLAYING,    // The player is playing
        BUFFERING,  // The player is buffering
        PAUSED,     // The player is paused
        UNKNOWN,    // The player state is unknown

    }

    /**
     * Log levels of the SDK's own logging (the addon asks for DEBUG in debug builds).
     */
    public enum LogLevel {
        DEBUG
    }

    /**
     * Playback events the SDK knows by name (the addon reports the user's waits).
     */
    public enum Events {
        USER_WAIT_STARTED,
        USER_WAIT_ENDED
    }
}
