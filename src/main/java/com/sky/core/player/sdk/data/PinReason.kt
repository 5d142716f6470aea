package com.sky.core.player.sdk.data

/**
 * Why the OVP asked for a PIN (see PinOvpError).
 */
enum class PinReason {
    PIN_REQUIRED,
    PIN_INVALID,
    PIN_SERVICE_DOWN,
}
