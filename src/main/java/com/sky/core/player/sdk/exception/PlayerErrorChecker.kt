/*
 * Two predicates that decide from a PlayerError whether a 4K SDR asset or media decoder failure
 * should be retried.
 */
package com.sky.core.player.sdk.exception

internal interface PlayerErrorChecker {
    fun shouldRetryOn4kSdrAssetError(error: PlayerError): Boolean
    fun shouldRetryOnMediaDecoderError(error: PlayerError): Boolean
}
