/*
 * Maps error status strings to the reason a PIN check failed.
 */
package com.sky.core.player.sdk.data

enum class PinOvpError(val reason: PinReason) {
    OVP_00019(PinReason.PIN_REQUIRED),
    OVP_00020(PinReason.PIN_INVALID),
    OVP_00101(PinReason.PIN_SERVICE_DOWN);

    companion object {
        /**
         * Matches the exact enum name, so null or unknown codes give null; for example "OVP_00020"
         * gives OVP_00020, whose reason is PIN_INVALID.
         */
        fun fromStatusCode(s: String?): PinOvpError? = entries.firstOrNull { it.name == s }
    }
}
