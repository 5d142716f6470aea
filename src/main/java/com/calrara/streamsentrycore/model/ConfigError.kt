package com.calrara.streamsentrycore.model

/**
 * A failure while setting up the stream SDK (player SDK start, DRM, sign-in library), with a
 * numeric [code], a short [title] and a [message] for the log or the user.
 */
data class ConfigError(
    val code: Int,
    val title: String,
    val message: String,
)
