/*
 * Pairs a session item with its options as one data-class value.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionOptions

internal data class SessionCapabilitiesArgs(
    val sessionItem: SessionItem,
    val sessionOptions: SessionOptions
)
