package com.sky.core.player.sdk.remoteconfiguration.cdncapinstructions.exception

/**
 * Represents an error that can be thrown when fetching CDN CAP instructions.
 */
sealed class CdnCapInstructionsException(private val path: String) : Exception() {
    /**
     * Thrown when a [path] timed out.
     */
    class Timeout(path: String) : CdnCapInstructionsException(path)

    /**
     * Thrown when a [path] gives a response we don't understand.
     */
    class UnexpectedResponse(path: String) : CdnCapInstructionsException(path)

    /**
     * Thrown when a [path] returns a malformed response.
     */
    class Malformed(path: String) : CdnCapInstructionsException(path)
}
