/*
 * Decodes a Base64-encoded string and returns the result as a string.
 */
package com.sky.core.player.sdk.addon.scte35Parser;

public interface Base64Decoder {
    String decode(String encoded);
}
