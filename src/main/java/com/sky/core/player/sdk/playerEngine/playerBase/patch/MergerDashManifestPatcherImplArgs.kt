/*
 * Holds the trim flag and URI resolver together as one argument value.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.patch

data class MergerDashManifestPatcherImplArgs(
    val trimToTimeShiftBufferDepth: Boolean,
    val uriResolver: UriResolver<*, *>,
)
