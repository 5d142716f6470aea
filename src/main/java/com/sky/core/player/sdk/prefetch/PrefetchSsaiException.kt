/*
 * Fails a prefetch whose server-side ad insertion session was released before play.
 */
package com.sky.core.player.sdk.prefetch

class PrefetchSsaiException : Exception("SSAI session released during prefetch")
