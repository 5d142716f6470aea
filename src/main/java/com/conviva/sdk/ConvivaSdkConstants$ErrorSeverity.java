/*
 * Error severity levels that separate fatal errors from recoverable warnings.
 */
package com.conviva.sdk;

public enum ConvivaSdkConstants$ErrorSeverity {
    FATAL,   // The error is fatal, playback cannot continue
    WARNING  // The error is not considered fatal, and the player handles the error
}
