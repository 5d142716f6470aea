package com.sky.core.player.sdk.common

/**
 * Why a playout request is made, passed on to the OVP; a session retried after it had played
 * asks with [VPF_RETRY] (video playback failure retry).
 */
enum class JourneyContext {
    VPF_RETRY,
}
