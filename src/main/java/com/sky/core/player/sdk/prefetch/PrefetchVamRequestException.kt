/*
 * Exception for a failed prefetch request, built from a message and an optional code.
 */
package com.sky.core.player.sdk.prefetch

class PrefetchVamRequestException(message: String, val code: Int?) : Exception(message)
