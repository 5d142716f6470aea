/*
 * Adds availability and provider details to AssetMetadata and bases equality, hashing and text
 * form on just those three values.
 */
package com.sky.core.player.addon.common.metadata

import java.util.Date

class VodMetadata(
    var availableSince: Date?,
    private var providerName: String?,
    private var providerId: String?
) : AssetMetadata() {
    /**
     * Alias that reads and writes the inherited name property.
     */
    var programmeName
        get() = name
        set(value) { name = value }

    /**
     * Programme name is not compared, so instances differing only in name count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VodMetadata) return false

        if (availableSince != other.availableSince) return false
        if (providerName != other.providerName) return false
        if (providerId != other.providerId) return false

        return true
    }

    /**
     * Hashes the same three fields as equals, using 0 for null, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = availableSince?.hashCode() ?: 0
        result = 31 * result + (providerName?.hashCode() ?: 0)
        result = 31 * result + (providerId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "VodMetadata(availableSince=$availableSince, providerName=$providerName, providerId=$providerId)"
}
