/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): a stored
 * (offline) DRM licence of one download.
 */
package com.comcast.helio.offline

/**
 * [keySetID]: the key set id the DRM system gave the stored licence; [keySystem]: the DRM system's
 * UUID as a string; [validFromMillis] / [expiresOnMillis]: epoch milliseconds, -1 when not given.
 */
data class OfflineLicense(
    val contentId: String,
    val keySetID: ByteArray,
    val keySystem: String,
    val validFromMillis: Long = -1L,
    val expiresOnMillis: Long = -1L,
) {
    /** Valid when now lies between the two dates (an absent date does not limit). */
    val isValid: Boolean
        get() {
            val now = System.currentTimeMillis()
            return (validFromMillis == -1L || now >= validFromMillis) && (expiresOnMillis == -1L || now < expiresOnMillis)
        }
}
