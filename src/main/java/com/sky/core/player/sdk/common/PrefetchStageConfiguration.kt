package com.sky.core.player.sdk.common

/** How far a prefetch goes: up to the ad request (STOP_AT_ADS) or including the ads. */
enum class PrefetchStageConfiguration {
    STOP_AT_ADS,
    INCLUDE_ADS,
}
