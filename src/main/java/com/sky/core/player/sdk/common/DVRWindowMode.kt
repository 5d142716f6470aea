package com.sky.core.player.sdk.common

/**
 * Length of the seekable window asked for a live stream: the stream's default window, an
 * extended one, or the whole event.
 */
enum class DVRWindowMode {
    DEFAULT,
    EXTENDED,
    INFINITE,
}
