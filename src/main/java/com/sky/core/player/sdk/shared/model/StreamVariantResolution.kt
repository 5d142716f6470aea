/*
 * Defines how to look up stream variant details from a resolved stream URL and how to report
 * whether the DVR window is infinite.
 */
package com.sky.core.player.sdk.shared.model

/**
 * Interface that defines how a stream variant resolution should be represented.
 *
 */
interface StreamVariantResolution {

    /**
     * Given a resolved stream url, fetch stream [StreamVariantInfo]
     *
     */
    fun variantInfo(resolvedStreamUrl: String): StreamVariantInfo?

    /**
     * Determines if the DVR Window is infinite.
     *
     */
    fun isInfiniteDvrWindow(): Boolean

    /**
     * Resolution used when no stream variant applies.
     *
     */
    object None : StreamVariantResolution {

        /**
         * None is a stateless singleton that returns null variant info for every URL and always
         * reports a finite DVR window.
         */
        private val infiniteDvrWindow = false
        override fun variantInfo(resolvedStreamUrl: String): StreamVariantInfo? {
            return null
        }

        override fun isInfiniteDvrWindow(): Boolean {
            return infiniteDvrWindow
        }
    }
}
