package com.sky.core.player.sdk.remoteconfiguration.cdncapinstructions

/**
 * Supplies the scheme and port for fetch URLs, HTTPS on 443 by default.
 */
data class CdnCapInstructionsServiceSettings(
    val port: Int = 443,
    val scheme: String = "https",
)
