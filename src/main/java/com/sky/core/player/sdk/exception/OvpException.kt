/*
 * Represents a failure from the OVP service. It formats one message for the Exception and can also
 * be converted into a fatal CommonPlayerError. The status code, description, and HTTP code are
 * each rendered by a helper that yields an empty string when its input is null.
 */
package com.sky.core.player.sdk.exception

import com.sky.core.player.addon.common.error.CommonPlayerError

data class OvpException(
    val statusCode: String?,
    val description: String? = null,
    val httpErrorCode: Int? = null
): Exception(getDetailedMessage(statusCode, description, httpErrorCode)), SessionError {
    override fun getErrorCode(): String = this.statusCode ?: "Unknown OVP Error"

    /**
     * The common error's message omits the status code. For example, description "Not found" with
     * HTTP 404 gives " - Not found (404)", and an empty string if both are null.
     */
    @JvmName("toCommon")
    internal fun toCommon(): CommonPlayerError =
        CommonPlayerError(
            code = getStringFromStatusCode(this.statusCode),
            message = getStringFromDescription(this.description) + getStringFromHttpErrorCode(this.httpErrorCode),
            isFatal = true,
        )

    companion object {
        // For example, status "404", description "Not found", and HTTP 404 give "404:OEC - Not
        // found (404)".
        private fun getDetailedMessage(statusCode: String?, description: String?, httpErrorCode: Int?): String =
            "${getStringFromStatusCode(statusCode)}${getStringFromDescription(description)}${getStringFromHttpErrorCode(httpErrorCode)}"

        private fun getStringFromDescription(description: String?): String =
            description?.run { " - $this" } ?: ""

        private fun getStringFromHttpErrorCode(httpErrorCode: Int?): String =
            httpErrorCode?.run { " ($this)" } ?: ""

        // Codes lacking "OVP_" gain an ":OEC" suffix, so "404" becomes "404:OEC". Codes such as
        // "OVP_1" pass through unchanged, and null becomes "Unknown OVP Error".
        private fun getStringFromStatusCode(statusCode: String?): String =
            statusCode?.run {
                this.takeIf {!this.contains("OVP_")}
                    ?.run { "$this:OEC"}
                    ?: this
            } ?: "Unknown OVP Error"
    }
}
