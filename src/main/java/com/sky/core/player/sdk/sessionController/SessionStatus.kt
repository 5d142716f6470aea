/*
 * The status of a session as its listener hears it (SessionEventListener.sessionStatusChanged),
 * one per state of the session's state machine that the app sees.
 */
package com.sky.core.player.sdk.sessionController

enum class SessionStatus {
    WAITING_FOR_CONTENT,
    LOADING,
    PLAYING,
    PAUSED,
    SEEKING,
    REBUFFERING,
    FINISHED,
    KILLED,
    ERRORED,
}
