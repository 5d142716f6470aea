package com.sky.core.player.sdk.bookmark

/**
 * Represents an exception related to bookmark operations.
 *
 * @property msg A descriptive message for the exception.
 * @property cause An optional underlying cause for this exception.
 */
public data class BookmarkException(
    private val msg: String,
    override val cause: Throwable?
) : Exception(msg, cause)
