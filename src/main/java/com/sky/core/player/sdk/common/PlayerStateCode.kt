/*
 * The player's state when an error happened, as the session's error codes give it
 * (ErrorCodeBuilder maps the session state machine's states onto these).
 */
package com.sky.core.player.sdk.common

enum class PlayerStateCode {
    Null,
    Loading,
    Playing,
    Seeking,
    Paused,
    Buffering,
    Finished,
    Stopped;

    val code: String get() = name
}
