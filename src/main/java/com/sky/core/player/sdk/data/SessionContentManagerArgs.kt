/*
 * Groups a session's options, item and metadata with an onOvpError callback that receives
 * ErrorData, so they travel as one value.
 */
package com.sky.core.player.sdk.data

public data class SessionContentManagerArgs(
    val sessionOptions: com.sky.core.player.sdk.data.SessionOptions,
    val sessionItem: com.sky.core.player.sdk.data.SessionItem,
    val sessionMetadata: com.sky.core.player.sdk.data.SessionMetadata,
    val onOvpError: (Exception) -> Unit,
)
