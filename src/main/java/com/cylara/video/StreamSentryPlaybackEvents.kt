/*
 * Declares a public interface with no members, so implementers owe nothing.
 */
package com.cylara.video

interface StreamSentryPlaybackEvents {
}
