/*
 * Pairs one asset's descriptive metadata with its required playback settings.
 */
package com.calrara.streamsentrycore.model

class ExternalMetadataObject(
    val assetMetadata : AssetMetadata,
    val playbackMetadata : PlaybackMetadata
) {
}
