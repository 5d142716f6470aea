/*
 * Tells whether ads play on the content player or on their own.
 */
package com.conviva.sdk;

public enum ConvivaSdkConstants$AdPlayer {
    CONTENT,  // The ad is being played back on the same player as the content
    SEPARATE  // The ad is played on a separate player
}
