/*
 * Sealed hierarchy of SSAI setups in which every MediaTailor subtype must supply a proxyEndpoint.
 */
package com.sky.core.player.addon.common.ads

sealed class SSAIConfiguration {

    sealed class MediaTailor(): SSAIConfiguration() {
        abstract val proxyEndpoint: String

        /**
         * enableDebug defaults to false, so callers may omit it.
         */
        data class AutomaticMediaTailor(
            override val proxyEndpoint: String,
            val enableVAMProxy: Boolean,
            val enableDebug: Boolean = false
        ): MediaTailor()

        sealed class ManualMediaTailor(): MediaTailor()
    }
}
