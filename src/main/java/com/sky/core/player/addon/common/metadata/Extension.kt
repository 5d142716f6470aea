/*
 * Sealed family of ad extensions, each giving the parent a fixed private type tag; the
 * verification and FreeWheel variants carry mutable lists, and anything else maps to
 * UnSupportedExtension.
 */
package com.sky.core.player.addon.common.metadata

sealed class Extension(private val type: String) {

    data class AdVerificationExtension(
        val verificationList: MutableList<AdVerification> = mutableListOf()
    ) : Extension("AdVerifications")

    companion object

    data class FreewheelExtension(
        val creativeParameterList: MutableList<CreativeParameter> = mutableListOf(),
        var marketUnifiedAdIdParameter: MarketUnifiedAdIdParameter? = null
    ) : Extension("FreeWheel")

    class UnSupportedExtension : Extension("")
}
