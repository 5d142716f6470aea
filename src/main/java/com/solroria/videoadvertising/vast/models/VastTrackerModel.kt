/*
 * Bundles an ad's id, its trackable creative, impressions, error strings and start time into one
 * value. Equality and hashing are written by hand so they agree with each other.
 */
package com.solroria.videoadvertising.vast.models

data class VastTrackerModel(
    var adId: String,
    var vastTrackable: VastCreative.VastTrackable,
    var vastImpressions: Array<VastImpression>,
    var vastErrors: Array<String>,
    var startTime: Double?
) {
    // Arrays are compared and hashed by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as VastTrackerModel

        if (adId != other.adId) return false
        // vastTrackable is compared with whatever equality its own class defines.
        if (vastTrackable != other.vastTrackable) return false
        if (!vastImpressions.contentEquals(other.vastImpressions)) return false
        if (!vastErrors.contentEquals(other.vastErrors)) return false
        // Two null start times count as equal.
        return startTime == other.startTime
    }

    override fun hashCode(): Int {
        var result = adId.hashCode()
        result = 31 * result + vastTrackable.hashCode()
        result = 31 * result + vastImpressions.contentHashCode()
        result = 31 * result + vastErrors.contentHashCode()
        // A null start time adds 0, which keeps equal models with null times on the same hash.
        result = 31 * result + (startTime?.hashCode() ?: 0)
        return result
    }
}
