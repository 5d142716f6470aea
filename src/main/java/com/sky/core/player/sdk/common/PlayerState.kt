package com.sky.core.player.sdk.common

/**
 * State of the player as the SDK reports it to session listeners.
 */
enum class PlayerState {
    LOADING,
    PLAYING,
    PAUSED,
    SEEKING,
    REBUFFERING,
    STOPPED,
    FINISHED,
}
