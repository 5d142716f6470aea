/*
 * What the addons know of an audio or text track.
 */
package com.sky.core.player.addon.common.data.track

/** A track's characteristics are named by strings (for example "forced"). */
typealias TrackCharacteristic = String

abstract class CommonTrackMetadata {
    abstract val id: Int
    abstract val name: String
    abstract val language: String
    abstract val format: Any
    abstract val characteristics: Set<TrackCharacteristic>
    abstract val label: String?
}
