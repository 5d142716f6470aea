/*
 * Lists adaptive bitrate feature flags, each with a distinct power-of-two id, so a set of flags
 * packs into one integer bitmask.
 */
package com.sky.core.player.sdk.common

import java.util.EnumSet

enum class AdaptiveBitrateStrategyFeatureFlags (val id: Int) {
    VOD_PLAYBACK_RATE(1),

    DYNAMIC_BUFFER_SIZE(2),

    DYNAMIC_LIVE_PLAYBACK_RATE(4),

    PANIC_MODE(8),

    DYNAMIC_BOOKMARK(16),

    OPTIMISE_LIVE_BITRATE_SWITCHES(32),

    PARALLEL_CHUNK_DOWNLOAD(64);

    companion object {
        fun none(): EnumSet<AdaptiveBitrateStrategyFeatureFlags> {
            // Returns a new, empty, mutable set.
            return EnumSet.noneOf(AdaptiveBitrateStrategyFeatureFlags::class.java).clone()
        }

        fun EnumSet<AdaptiveBitrateStrategyFeatureFlags>.bitwise(): Int {
            // For example, {VOD_PLAYBACK_RATE, PANIC_MODE} folds to 1 or 8 = 9, and an empty set
            // gives 0.
            return this.fold(0) { acc, value -> acc or value.id }
        }
    }
}
