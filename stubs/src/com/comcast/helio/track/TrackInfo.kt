/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): a track as
 * helio's TrackSelectionHelper selects it, placed by its media3 track group and its index there.
 */
package com.comcast.helio.track

import androidx.media3.common.TrackGroup

open class TrackInfo(val trackData: Position) {
    data class Position(val group: TrackGroup, val trackIndex: Int)
}
