/*
 * Holds one ad verification entry with a validity check and value equality over its three mutable
 * fields.
 */
package com.sky.core.player.addon.common.ads

import com.sky.core.player.addon.common.internal.util.isValidUrl

class AdVerificationData(
    var vendor: String?,
    var javaScriptResourceUrl: String?,
    var verificationParams: String?,
) {

    /**
     * Valid only when vendor is non-null and non-empty and the script URL passes isValidUrl;
     * verificationParams is never checked.
     */
    fun isValid(): Boolean {
        return !vendor.isNullOrEmpty() && javaScriptResourceUrl.isValidUrl()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdVerificationData) return false

        if (vendor != other.vendor) return false
        if (javaScriptResourceUrl != other.javaScriptResourceUrl) return false
        if (verificationParams != other.verificationParams) return false

        return true
    }

    /**
     * Null fields hash as 0 through Kotlin's nullable hashCode, and since the fields are var,
     * later edits change the hash.
     */
    override fun hashCode(): Int {
        var result = vendor.hashCode()
        result = 31 * result + javaScriptResourceUrl.hashCode()
        result = 31 * result + verificationParams.hashCode()
        return result
    }

    override fun toString(): String {
        return "AdVerificationData(vendor=$vendor, javaScriptResourceUrl=$javaScriptResourceUrl, " +
            "verificationParams=$verificationParams)"
    }
}
