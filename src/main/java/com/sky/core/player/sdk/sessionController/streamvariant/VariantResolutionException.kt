package com.sky.core.player.sdk.sessionController.streamvariant

/**
 * A [RuntimeException] used to wrap any exception thrown from variant-resolution and expose to clients.
 */
internal class VariantResolutionException(msg: String, e: Throwable? = null) : RuntimeException(msg, e)
