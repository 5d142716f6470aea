/*
 * Builds a timed event from content text and its begin and end strings.
 */
package com.sky.core.player.sdk.addon.ttml;

public interface TTMLEventExtractor {
    TTMLEvent toTTMLEvent(String content, String begin, String end);
}
