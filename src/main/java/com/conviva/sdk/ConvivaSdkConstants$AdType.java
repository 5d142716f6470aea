/*
 * Tells where ads come from: inserted by the client or stitched server-side.
 */
package com.conviva.sdk;

public enum ConvivaSdkConstants$AdType {
    CLIENT_SIDE, // Ads delivers and played from client
    SERVER_SIDE  // Ads are stitched and delivered by the server
}
