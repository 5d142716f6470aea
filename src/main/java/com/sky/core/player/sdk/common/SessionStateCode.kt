/*
 * Which ad technology a session runs with (FreeWheel client-side ads or MediaTailor server-side
 * ads); its code goes into the session's error codes (ErrorCodeBuilder).
 */
package com.sky.core.player.sdk.common

enum class SessionStateCode {
    FW,
    MediaTailor;

    val code: String get() = name
}
