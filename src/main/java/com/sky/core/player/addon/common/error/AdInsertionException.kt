/*
 * Defines an exception for failed ad insertion. It carries a category from the nested Type enum
 * plus a message and optional cause, both handed to the base Exception. The category is private
 * and shows up only through toString.
 */
package com.sky.core.player.addon.common.error

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData

/**
 * [Exception] for defining ad data insertion errors described by [type].
 */
class AdInsertionException(
    private val type: Type,
    override val message: String?,
    @Suppress("UNUSED_PARAMETER") adData: AdData? = null,
    @Suppress("UNUSED_PARAMETER") adBreakData: AdBreakData? = null,
    override val cause: Throwable? = null,
) : Exception(message, cause) {

    /**
     * Prints the class name, category and message; for example, a NetworkError with message
     * "timeout" prints as AdInsertionException: NetworkError: timeout, and the cause is left out.
     */
    override fun toString(): String = "${AdInsertionException::class.simpleName}: $type: $message"

    enum class Type {
        /** To be used when ad addon fails to initialise */
        IntialisationError,

        /** To be used when ad data insertion fails due to a network issue */
        NetworkError,

        /** To be used when ad data insertion fails due to parsing issues */
        FailedToParseAdvert,

        /** To be used when ad addon succeeds but returns no adverts */
        NoAdvertsReturned,

        /** To be used when an unsupported media format breaks the ad insertion engines ability to insert ad content */
        IncorrectMediaFormat,
    }
}
