/*
 * Models the ways loading a remote configuration document can fail as a closed set of throwables,
 * each carrying the source, an optional HTTP status, a cause and a path. Each subclass builds a
 * failover reason code by joining a fixed prefix with the HTTP status, or with a placeholder when
 * no status is known. Because the type is sealed, callers can match on every case exhaustively.
 */
package com.sky.core.player.sdk.remoteconfiguration.exception

import com.sky.core.player.sdk.remoteconfiguration.RemoteConfiguration

/**
 * Represents an error that can be thrown whilst trying to retrieve a [RemoteConfiguration] document.
 */
sealed class RemoteConfigurationException(
    private val source: RemoteConfiguration.Source,
    val httpStatusCode: Int? = null,
    cause: Throwable? = null,
    private val path: String? = null,
) : Throwable(cause) {

    /**
     * Indicates that an error was returned whilst attempting to open a remote configuration.
     */
    internal class Unknown(
        source: RemoteConfiguration.Source,
        httpStatusCode: Int?,
        cause: Throwable?,
        path: String?,
    ) : RemoteConfigurationException(source, httpStatusCode, cause, path) {
        /**
         * The code is rebuilt from the status on each read: status 503 gives "CFG99503", and a
         * null status gives "CFG99000".
         */
        override val failoverReasonCode: String
            get() = "CFG99${httpStatusCode ?: UNKNOWN_STATUS_CODE}"
    }

    /**
     * Indicates that the underlying [RemoteConfiguration] doc was invalid.
     */
    internal class Invalid(
        source: RemoteConfiguration.Source,
        httpStatusCode: Int?,
        cause: Throwable?,
        path: String?,
    ) : RemoteConfigurationException(source, httpStatusCode, cause, path) {
        /**
         * Invalid uses the same status-suffix rule as Unknown, so only the prefix tells the two
         * apart.
         */
        override val failoverReasonCode: String
            get() = "CFG03${httpStatusCode ?: UNKNOWN_STATUS_CODE}"
    }

    /**
     * Indicates that the underlying [RemoteConfiguration] doc was empty.
     */
    internal open class Empty(
        source: RemoteConfiguration.Source,
        httpStatusCode: Int?,
        cause: Throwable? = null,
        path: String?,
    ) : RemoteConfigurationException(source, httpStatusCode, cause, path) {
        /**
         * Empty is open, so a subclass inherits this code unless it overrides it.
         */
        override val failoverReasonCode: String
            get() = "CFG04${httpStatusCode ?: UNKNOWN_STATUS_CODE}"
    }

    /**
     * Indicates that another [RemoteConfiguration] fetch was in progress and there was no local cache.
     */
    internal class InFlight(source: RemoteConfiguration.Source) : RemoteConfigurationException(source) {
        /**
         * InFlight passes no status, so its code is a fixed string and is not built from
         * httpStatusCode.
         */
        override val failoverReasonCode: String
            get() = "CFG06000"
    }

    /**
     * The failover reason code associated to this error.
     */
    abstract val failoverReasonCode: String

    private companion object {
        /**
         * This keeps the suffix three characters long, the same length as a three-digit HTTP
         * status.
         */
        const val UNKNOWN_STATUS_CODE = "000"
    }
}
