/*
 * Text track description that fills the shared track metadata fields with a text format and an
 * optional label.
 */
package com.sky.core.player.addon.common.data.track

data class CommonTextTrackMetadata(
    override val id: Int,
    override val name: String,
    override val language: String,
    override val format: CommonTextTrackFormat,
    override val characteristics: Set<TrackCharacteristic>,
    override val label: String?
) : CommonTrackMetadata()
