/*
 * Common player contract exposing playback progress as a Long.
 */
package com.cylara.media

interface NBCMediaPlayer {
  fun getProgress(): Long
}
